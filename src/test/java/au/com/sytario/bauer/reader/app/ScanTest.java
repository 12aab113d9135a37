package au.com.sytario.bauer.reader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import a.a.a.b.a_2;
import a.a.a.b.b;
import a.a.a.b.c;

import au.com.sytario.bauer.reader.app.database.ProductDatabase;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanTest extends ReaderTestCase {

    @Before
    public void fillDatabase() {
        ProductDatabase.getInstance(RuntimeEnvironment.getApplication()).saveProducts(Arrays.asList(
                product("9300000000011", "Home Cooking", "8.95", "1"),
                product("01234567890128", "Garden Monthly", "8.95", "1")));
        start(false);
        click(R.id.scan_button);
    }

    /** Hands a decoded result to the scanner view, which delivers it as the library does. */
    private void scan(a_2 format, String contents) {
        assertTrue(((c) screen().getView()).a(new b(format, contents)));
        idle();
    }

    private void assertRows(String... rows) {
        int[] ids = {R.id.barcode_info, R.id.title_title, R.id.title_info, R.id.price_title, R.id.price_info,
                R.id.nz_price_title, R.id.nz_price_info, R.id.issue_title, R.id.issue_info};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(rows[i], text(ids[i]));
        }
    }

    @Test
    public void scannedBarcodeShowsItsProduct() {
        assertTrue(screen() instanceof ScannerFragment);
        scan(a_2.g, "9300000000011");

        assertTrue(screen() instanceof ResultFragment);
        assertRows("9300000000011", "Title:", "Home Cooking", "AU Price:", "8.95", "NZ Price:", "9.95",
                "Issue:", "March 2014");
    }

    @Test
    public void doneReturnsToTheScannerAndBackToTheHomeScreen() {
        scan(a_2.g, "9300000000011");
        click(R.id.result_done_button);
        assertTrue(screen() instanceof ScannerFragment);

        // Back, as Activity.onBackPressed handles it; Robolectric's shadow of it only finishes.
        assertTrue(activity.getFragmentManager().popBackStackImmediate());
        assertTrue(screen() instanceof MainActionsFragment);
    }

    @Test
    public void resultsAreDroppedTrimmedOrNotFound() {
        scan(a_2.g, "930000000001");
        assertTrue(screen() instanceof ScannerFragment);

        scan(a_2.j, "0101234567890128");
        assertRows("01234567890128", "Title:", "Garden Monthly", "AU Price:", "8.95", "NZ Price:", "9.95",
                "Issue:", "March 2014");
        click(R.id.result_done_button);

        scan(a_2.g, "9300000000099");
        assertRows("9300000000099", "Result:", "Not Found.", "", "", "", "", "", "");
    }
}
