/*
 * Stand-in for the camera barcode-scanner library's result handler.
 */
package a.a.a.b;

public interface d {

    /** Receives one decoded result. */
    void a(b result);
}
