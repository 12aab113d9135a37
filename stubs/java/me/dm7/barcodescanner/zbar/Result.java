/*
 * Stand-in for the camera barcode-scanner library's decoded result: its format and its text.
 */
package me.dm7.barcodescanner.zbar;

public class Result {

    private final BarcodeFormat format;
    private final String contents;

    public Result(BarcodeFormat format, String contents) {
        this.format = format;
        this.contents = contents;
    }

    public BarcodeFormat getBarcodeFormat() {
        return format;
    }

    public String getContents() {
        return contents;
    }
}
