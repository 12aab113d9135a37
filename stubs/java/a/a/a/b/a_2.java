/*
 * Stand-in for the camera barcode-scanner library's barcode format: an id and a name.
 */
package a.a.a.b;

public class a_2 {

    /** EAN-13. */
    public static final a_2 g = new a_2(13, "EAN13");
    /** GS1 DataBar. */
    public static final a_2 j = new a_2(34, "DATABAR");

    private final int id;
    private final String name;

    public a_2(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
