/*
 * Empty marker type that an activity must implement to host ScannerFragment.
 */
package au.com.sytario.bauer.reader.app;

public interface ScannerListener {}
