/*
 * Stand-in for the camera barcode-scanner library's scanner view. There is no camera here: the
 * view is a plain dark surface, and a decoded result is handed in through deliverResult, which
 * delivers it the way the library does: only while the camera runs and only in one of the set
 * formats, after which the camera pauses until startCamera() starts it again.
 */
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ZBarScannerView extends View {

    /** Receives one decoded result. */
    public interface ResultHandler {
        void handleResult(Result result);
    }

    /**
     * Empty by default, so nothing is delivered until setFormats is called; the library instead
     * treats unset formats as all formats.
     */
    private List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
    private ResultHandler resultHandler;
    private boolean running;

    public ZBarScannerView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setFormats(List<BarcodeFormat> formats) {
        this.formats = formats;
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * Only sets a flag, where the library's startCamera opens the device camera.
     */
    public void startCamera() {
        running = true;
    }

    public void stopCamera() {
        running = false;
    }

    /** Delivers a decoded result to the handler; returns whether it was delivered. */
    public boolean deliverResult(Result result) {
        if (!running || resultHandler == null || !formats.contains(result.getBarcodeFormat())) return false;
        running = false;
        resultHandler.handleResult(result);
        return true;
    }
}
