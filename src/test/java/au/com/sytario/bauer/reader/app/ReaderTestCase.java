/*
 * Base for the app's Robolectric tests. Before each test it resets the statics. start then builds
 * the activity, and the helpers read the shown fragment and view text and click views. Each click
 * runs the main looper afterwards, so work posted by the click ends before the next assertion.
 * idleUntil serves work finished on other threads, which a single idle cannot wait for.
 */
package au.com.sytario.bauer.reader.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import au.com.sytario.bauer.reader.app.api.Product;
import au.com.sytario.bauer.reader.app.database.ProductDatabase;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts MainActivity as the app is started, after clearing the statics that outlive a test: the
 * database singleton and the update throttle.
 */
public abstract class ReaderTestCase {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void clearStatics() throws Exception {
        // Cleared so that no instance built in an earlier test is reused in this one.
        setStatic(ProductDatabase.class, "instance", null);
        // Reset so the update throttle of one test cannot hold back the next test's first check.
        setStatic(MainActionsFragment.class, "lastCheckTime", null);
    }

    /**
     * setAccessible lets private fields be written. A null target works only because the field is
     * static. A wrong name throws NoSuchFieldException and fails the test.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A product as the service sends it, with fixed NZ price and issue. */
    protected static Product product(String barcode, String title, String price, String active) {
        Product product = new Product();
        product.setBarcode(barcode);
        product.setTitle(title);
        product.setPrice(price);
        product.setNz_price("9.95");
        product.setIssue("March 2014");
        product.setActive(active);
        return product;
    }

    /**
     * With online false the shadow connectivity manager reports no active network before the
     * activity is built; with true, Robolectric's default network is left in place. setup() runs
     * create, start and resume, and idle then runs what those posted to the main looper.
     */
    protected void start(boolean online) {
        if (!online) {
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(null);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    protected Fragment screen() {
        return activity.getFragmentManager().findFragmentById(R.id.main_container);
    }

    protected String text(int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not in the current layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The loop sleeps between idles because the condition can wait on other threads, such as
        // HTTP calls. After ten seconds the final assert fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
