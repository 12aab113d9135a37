/*
 * Stand-in for the camera barcode-scanner library's scanner view. There is no camera here: the
 * view is a plain dark surface, and a decoded result is handed in through a(b), which delivers it
 * the way the library does: only while the camera runs and only in one of the set formats, after
 * which the camera pauses until b() starts it again.
 */
package a.a.a.b;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class c extends View {

    private List<a_2> formats = new ArrayList<a_2>();
    private d resultHandler;
    private boolean running;

    public c(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setFormats(List<a_2> formats) {
        this.formats = formats;
    }

    public void setResultHandler(d resultHandler) {
        this.resultHandler = resultHandler;
    }

    /** Starts the camera. */
    public void b() {
        running = true;
    }

    /** Stops the camera. */
    public void c() {
        running = false;
    }

    /** Delivers a decoded result to the handler; returns whether it was delivered. */
    public boolean a(b result) {
        if (!running || resultHandler == null || !formats.contains(result.a())) return false;
        running = false;
        resultHandler.a(result);
        return true;
    }
}
