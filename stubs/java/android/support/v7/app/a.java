/*
 * Stand-in for the support library's action bar: it hands each call on to the framework's
 * ActionBar of the activity.
 */
package android.support.v7.app;

import android.app.ActionBar;

public class a {

    private final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** Shows or hides the home icon. */
    public void a(boolean show) {
        actionBar.setDisplayShowHomeEnabled(show);
    }

    /** Sets the home icon. */
    public void a(int resId) {
        actionBar.setIcon(resId);
    }
}
