/*
 * Barcode scans on the scanner screen, with two products saved before the app starts. Each test
 * opens the scanner from the offline home screen and hands decoded results to the stub scanner
 * view. It then reads the result screen's nine text views. The tests cover a found product, Done
 * and Back, and barcodes that are dropped, trimmed or not found.
 */
package au.com.sytario.bauer.reader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.com.sytario.bauer.reader.app.database.ProductDatabase;

import java.util.Arrays;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanTest extends ReaderTestCase {

    @Before
    public void fillDatabase() {
        // Saved before start so the database already holds them; starting offline means no update
        // check can change them.
        ProductDatabase.getInstance(RuntimeEnvironment.getApplication()).saveProducts(Arrays.asList(
                product("9300000000011", "Home Cooking", "8.95", "1"),
                product("01234567890128", "Garden Monthly", "8.95", "1")));
        start(false);
        click(R.id.scan_button);
    }

    /** Hands a decoded result to the scanner view, which delivers it as the library does. */
    private void scan(BarcodeFormat format, String contents) {
        // deliverResult gives false unless the camera is running and the format is among those
        // set, so this assert also proves the scanner was ready.
        assertTrue(((ZBarScannerView) screen().getView()).deliverResult(new Result(format, contents)));
        idle();
    }

    private void assertRows(String... rows) {
        int[] ids = {R.id.barcode_info, R.id.title_title, R.id.title_info, R.id.price_title, R.id.price_info,
                R.id.nz_price_title, R.id.nz_price_info, R.id.issue_title, R.id.issue_info};
        // rows needs at least nine entries in the order of ids, each title view followed by its
        // value.
        for (int i = 0; i < ids.length; i++) {
            assertEquals(rows[i], text(ids[i]));
        }
    }

    @Test
    public void scannedBarcodeShowsItsProduct() {
        assertTrue(screen() instanceof ScannerFragment);
        scan(BarcodeFormat.EAN13, "9300000000011");

        assertTrue(screen() instanceof ResultFragment);
        assertRows("9300000000011", "Title:", "Home Cooking", "AU Price:", "8.95", "NZ Price:", "9.95",
                "Issue:", "March 2014");
    }

    @Test
    public void doneReturnsToTheScannerAndBackToTheHomeScreen() {
        scan(BarcodeFormat.EAN13, "9300000000011");
        click(R.id.result_done_button);
        assertTrue(screen() instanceof ScannerFragment);

        // Back, as Activity.onBackPressed handles it; Robolectric's shadow of it only finishes.
        assertTrue(activity.getFragmentManager().popBackStackImmediate());
        assertTrue(screen() instanceof MainActionsFragment);
    }

    @Test
    public void resultsAreDroppedTrimmedOrNotFound() {
        // Thirteen characters are one short of the saved barcode: the handler takes the result but
        // no result screen opens.
        scan(BarcodeFormat.EAN13, "930000000001");
        assertTrue(screen() instanceof ScannerFragment);

        // The DATABAR text loses its leading 01, giving 01234567890128, which matches Garden
        // Monthly.
        scan(BarcodeFormat.DATABAR, "0101234567890128");
        assertRows("01234567890128", "Title:", "Garden Monthly", "AU Price:", "8.95", "NZ Price:", "9.95",
                "Issue:", "March 2014");
        click(R.id.result_done_button);

        scan(BarcodeFormat.EAN13, "9300000000099");
        // An unknown barcode still opens the result screen: Not Found sits in the title value and
        // every other row is empty.
        assertRows("9300000000099", "Result:", "Not Found.", "", "", "", "", "", "");
    }
}
