/*
 * Robolectric tests of MainActivity started with no network: it opens on the home actions screen
 * with the home icon in its action bar, and its settings menu item is visible and handled without
 * leaving that screen.
 */
package au.com.sytario.bauer.reader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ReaderTestCase {

    @Test
    public void startsToTheHomeScreenWithTheIconOnTheActionBar() {
        // Offline, so the start stays on the home screen instead of running an update check.
        start(false);

        assertTrue(screen() instanceof MainActionsFragment);
        assertEquals("Last updated: never.", text(R.id.last_updated_text_view));
        ActionBar actionBar = activity.getSupportActionBar();
        // DISPLAY_SHOW_HOME is one bit in the display options mask, so it is tested with a bitwise
        // and rather than by equality.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME) != 0);
    }

    @Test
    public void settingsItemShowsAndIsConsumed() {
        start(false);
        Menu menu = new RoboMenu(activity);

        assertTrue(activity.onCreateOptionsMenu(menu));
        MenuItem settings = menu.findItem(R.id.action_settings);
        assertTrue(settings.isVisible());
        assertTrue(activity.onOptionsItemSelected(settings));
        assertTrue(screen() instanceof MainActionsFragment);
    }
}
