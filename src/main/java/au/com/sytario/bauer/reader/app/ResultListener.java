/*
 * Empty marker type that an activity must implement to host ResultFragment.
 */
package au.com.sytario.bauer.reader.app;

public interface ResultListener {}
