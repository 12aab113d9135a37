/*
 * Empty marker type that an activity must implement to host MainActionsFragment.
 */
package au.com.sytario.bauer.reader.app;

public interface MainActionsListener {}
