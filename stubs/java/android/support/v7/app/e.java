/*
 * Stand-in for the support library's action-bar activity, which is served only as an AAR that
 * Maven cannot put on a class path. It is a plain framework Activity whose f() hands out its
 * action bar.
 */
package android.support.v7.app;

import android.app.Activity;

public class e extends Activity {

    public a f() {
        return new a(getActionBar());
    }
}
