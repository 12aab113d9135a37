/*
 * Stand-in for the camera barcode-scanner library's decoded result: its format and its text.
 */
package a.a.a.b;

public class b {

    private final a_2 format;
    private final String contents;

    public b(a_2 format, String contents) {
        this.format = format;
        this.contents = contents;
    }

    /** The format the barcode was decoded as. */
    public a_2 a() {
        return format;
    }

    /** The decoded text. */
    public String b() {
        return contents;
    }
}
