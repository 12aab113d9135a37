/*
 * Stand-in for the camera barcode-scanner library's barcode format: an id and a name.
 */
package me.dm7.barcodescanner.zbar;

/**
 * Unlike the library's class, this stub has no getters and no ALL_FORMATS list.
 */
public class BarcodeFormat {

    public static final BarcodeFormat EAN13 = new BarcodeFormat(13, "EAN13");
    public static final BarcodeFormat DATABAR = new BarcodeFormat(34, "DATABAR");

    private final int id;
    private final String name;

    public BarcodeFormat(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
