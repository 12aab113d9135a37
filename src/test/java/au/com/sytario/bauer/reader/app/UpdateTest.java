/*
 * Update checks run against a local ReaderService over HTTP. Each test writes a tab-separated
 * catalogue and points the app at the service through the reader.service.url property. It then
 * starts the activity online and waits for a message on the update screen. The tests cover a full
 * first download, later downloads of changed rows only, and failures shown in a dialog. They also
 * cover the offline start, the 20-second limit on automatic checks, and a relay that redirects
 * calls and holds them to test cancelled downloads.
 */
package au.com.sytario.bauer.reader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import au.com.sytario.bauer.reader.app.database.ProductDatabase;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import readerservice.ReaderService;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends ReaderTestCase {

    /**
     * Columns follow the order ReaderService reads them in; the changed column must stay last.
     */
    private static final String HEADER = "barcode\ttitle\tprice\tnz_price\tissue\tactive\tchanged";
    private static final String COOKING = "9300000000011\tHome Cooking\t8.95\t9.95\tMarch 2014\t1\t2014-03-01 09:00:00";
    private static final String WHEELS = "9300000000028\tWheels\t9.50\t10.50\tApril 2014\t1\t2014-03-05 10:30:00";
    /**
     * GARDEN has the latest changed value of the three rows, so a full download records that value
     * as the last-updated time.
     */
    private static final String GARDEN = "01234567890128\tGarden Monthly\t7.95\t8.95\tMay 2014\t1\t2014-03-09 14:15:00";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Path catalogue;
    private ReaderService service;

    @Before
    public void startService() throws Exception {
        catalogue = folder.newFile("catalogue.tsv").toPath();
        writeCatalogue(COOKING, WHEELS, GARDEN);
        // Port 0 lets the system pick a free port, which baseUrl reports. The property is set
        // before any start, so the first check goes to this service.
        service = new ReaderService(0, catalogue);
        System.setProperty("reader.service.url", service.baseUrl());
    }

    @After
    public void stopService() {
        // Stops whichever service the field holds at the end, including a replacement made during
        // the test, and clears the property so it does not outlive the test.
        service.stop();
        System.clearProperty("reader.service.url");
    }

    private void writeCatalogue(String... rows) throws Exception {
        // With no rows the file holds only the header line and a newline.
        Files.writeString(catalogue, HEADER + "\n" + String.join("\n", rows) + "\n");
    }

    private void awaitUpdate(String message) throws InterruptedException {
        // Polled because the update ends off the main thread. The cancel button reading OK is
        // checked as well, since every ended update here shows it.
        idleUntil(() -> screen() instanceof UpdateFragment && message.equals(text(R.id.updateTextView)));
        assertEquals("OK", text(R.id.cancel_button));
    }

    private ProductDatabase database() {
        return ProductDatabase.getInstance(activity.getApplicationContext());
    }

    @Test
    public void firstCheckDownloadsEveryProductAndShowsTheDatabaseVersion() throws Exception {
        start(true);
        awaitUpdate("Update finished.");

        // The recorded time is GARDEN's changed value, the latest in the catalogue, parsed in the
        // default time zone as the app's value is compared with it.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2014-03-09 14:15:00"),
                UpdateUtils.getLastUpdated(activity));
        assertEquals("Home Cooking", database().findProduct("9300000000011").getTitle());
        click(R.id.cancel_button);
        assertTrue(screen() instanceof MainActionsFragment);
        // Back home, the screen shows the database version, and its last line counts the three
        // saved entries.
        String version = text(R.id.last_updated_text_view);
        assertTrue(version, version.startsWith("Database version:\n"));
        assertTrue(version, version.endsWith("\nIncluding 3 entries."));
    }

    @Test
    public void laterChecksDownloadOnlyWhatChanged() throws Exception {
        start(true);
        awaitUpdate("Update finished.");
        click(R.id.cancel_button);

        // The catalogue has not changed since the first download, so this check reports that the
        // data is up to date.
        click(R.id.button_check_for_updates);
        awaitUpdate("Update finished - up to date.");
        click(R.id.cancel_button);

        // Garden's title changes without a newer change time, so it is not downloaded again.
        writeCatalogue(COOKING.replace("8.95\t9.95", "9.45\t9.95").replace("2014-03-01 09:00:00", "2014-04-01 08:00:00"),
                WHEELS.replace("\t1\t2014-03-05 10:30:00", "\t0\t2014-04-01 08:00:00"),
                GARDEN.replace("Garden Monthly", "Garden Weekly"));
        // Cooking gets a new price with a later changed value and is saved again. Wheels turns
        // inactive with a later changed value and is removed.
        click(R.id.button_check_for_updates);
        awaitUpdate("Update finished.");

        assertEquals("9.45", database().findProduct("9300000000011").getPrice());
        assertNull(database().findProduct("9300000000028"));
        assertEquals("Garden Monthly", database().findProduct("01234567890128").getTitle());
        // Two left, Cooking and Garden, after Wheels was removed.
        assertEquals(2, database().countProducts());
    }

    @Test
    public void failedChecksReportAnErrorAndReturnHome() throws Exception {
        // With the service stopped before start, the first check's connection is refused, and the
        // dialog shows that error's message.
        service.stop();
        start(true);
        awaitUpdate("Update failed.");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.contains("refused"));
        click(R.id.cancel_button);
        assertTrue(screen() instanceof MainActionsFragment);

        // The replacement listens on a new port, so the property must be set again. Keeping it in
        // the field lets stopService stop it.
        service = new ReaderService(0, catalogue);
        System.setProperty("reader.service.url", service.baseUrl());
        // An empty catalogue makes checklatest answer {}, which the app reports as incorrect
        // results and does not record as an update.
        writeCatalogue();
        click(R.id.button_check_for_updates);
        awaitUpdate("Update failed.");
        assertEquals("Server results were incorrect.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Neither failed check stored a last-updated time.
        assertNull(UpdateUtils.getLastUpdated(activity));
    }

    @Test
    public void offlineStartsNoCheck() {
        start(false);

        assertEquals("Internet Connection not available!", text(R.id.connection_status_textview));
        assertTrue(screen() instanceof MainActionsFragment);
    }

    @Test
    public void onlineChecksByItselfAtMostOnceIn20Seconds() throws Exception {
        start(true);
        awaitUpdate("Update finished.");
        click(R.id.cancel_button);
        assertEquals("Connected to the Internet", text(R.id.connection_status_textview));
        // A resume just after a check does not start another one, so the home screen stays.
        controller.pause().resume();
        idle();
        assertTrue(screen() instanceof MainActionsFragment);

        // Moving the last check back 25 seconds, past the 20-second limit, makes the next resume
        // start a check.
        setStatic(MainActionsFragment.class, "lastCheckTime", new Date(System.currentTimeMillis() - 25000));
        controller.pause().resume();
        idle();
        assertTrue(screen() instanceof UpdateFragment);
    }

    /**
     * Sits in front of the reader services: answers their paths under /old with a relative
     * redirect, and forwards each call, in turn, to the next base URL that the test puts in targets.
     */
    private static HttpServer relay(BlockingQueue<String> targets) throws IOException {
        // Bound to loopback on a port the system picks, with the default backlog.
        HttpServer relay = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        relay.createContext("/old/", exchange -> {
            // substring(4) strips the leading /old, so /old/api/records becomes the relative
            // Location /api/records, which the app must resolve against the relay.
            exchange.getResponseHeaders().set("Location", exchange.getRequestURI().getPath().substring(4));
            // 307 asks the client to repeat the same method and body at the new location; -1 means
            // the reply has no body.
            exchange.sendResponseHeaders(307, -1);
            exchange.close();
        });
        relay.createContext("/api/", exchange -> {
            String target;
            try {
                // take blocks until the test puts a target, which is how a call is held until the
                // test releases it.
                target = targets.take();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // The request's path and query are appended to the target base, so the same call
            // reaches that service.
            HttpURLConnection call = (HttpURLConnection) new URL(target + exchange.getRequestURI()).openConnection();
            // setDoOutput with a write makes the forwarded call a POST that carries the original
            // body, even an empty one; the service answers either method.
            call.setDoOutput(true);
            call.getOutputStream().write(exchange.getRequestBody().readAllBytes());
            // If the target has stopped, this throws. The handler then ends without a reply, and
            // the app's call fails.
            byte[] reply = call.getInputStream().readAllBytes();
            exchange.sendResponseHeaders(call.getResponseCode(), reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        relay.start();
        return relay;
    }

    @Test
    public void relativeRedirectsAreFollowedAndDownloadsEndingAfterCancelAreDropped() throws Exception {
        // Uncaught exceptions from any thread are collected instead of ending the run. A download
        // that ends after Cancel and crashes its thread then shows up in the final assert.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        BlockingQueue<String> targets = new LinkedBlockingQueue<>();
        HttpServer relay = relay(targets);
        System.setProperty("reader.service.url", "http://localhost:" + relay.getAddress().getPort() + "/old");
        try {
            // The first check goes through and its download is held until after Cancel.
            targets.put(service.baseUrl());
            start(true);
            idleUntil(() -> "Downloading products...".equals(text(R.id.updateTextView)));
            click(R.id.cancel_button);
            // Each check makes two calls, checklatest then records. This second target releases
            // the held records call only after Cancel, so its download ends after the update
            // screen is closed.
            targets.put(service.baseUrl());

            // The next download fails after Cancel: its service has stopped.
            targets.put(service.baseUrl());
            click(R.id.button_check_for_updates);
            idleUntil(() -> "Downloading products...".equals(text(R.id.updateTextView)));
            click(R.id.cancel_button);
            // The URL is kept before stop so the held call is released to a service that no longer
            // answers.
            String stopped = service.baseUrl();
            service.stop();
            targets.put(stopped);

            service = new ReaderService(0, catalogue);
            // Two targets, one for each call this check makes.
            targets.put(service.baseUrl());
            targets.put(service.baseUrl());
            click(R.id.button_check_for_updates);
            awaitUpdate("Update finished.");
            // Nothing was kept from the dropped downloads, so this one brings every product.
            assertEquals(3, database().countProducts());
            // No thread died because of the dropped downloads.
            assertEquals("[]", crashes.toString());
        } finally {
            // Restored in finally, so a failure here cannot leave the collecting handler or the
            // relay running into later tests.
            Thread.setDefaultUncaughtExceptionHandler(handler);
            relay.stop(0);
        }
    }
}
