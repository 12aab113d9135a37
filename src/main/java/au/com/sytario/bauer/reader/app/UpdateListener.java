/*
 * Empty marker type that an activity must implement to host UpdateFragment.
 */
package au.com.sytario.bauer.reader.app;

public interface UpdateListener {}
