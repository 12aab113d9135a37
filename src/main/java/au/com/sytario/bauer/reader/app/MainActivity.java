/*
 * Hosts every screen in main_container and implements all four listener interfaces, so each
 * fragment's onAttach cast succeeds. On first launch it puts the home screen in the container, and
 * after that it leaves existing fragments alone.
 */
package au.com.sytario.bauer.reader.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import au.com.sytario.bauer.reader.app.database.ProductDatabase;

public class MainActivity extends android.support.v7.app.AppCompatActivity
implements MainActionsListener, ResultListener, ScannerListener, UpdateListener{

    private ProductDatabase database;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.actionbar_space_between_icon_and_title);
        setContentView(R.layout.activity_main);

        FragmentManager fragmentManager = getFragmentManager();
		Fragment container = fragmentManager.findFragmentById(R.id.main_container);

        // After recreation, for example on rotation, the FragmentManager restores the fragment
        // that was showing. Installing the home screen only when the container is empty keeps that
        // restored screen.
        if (container == null) {
            MainActionsFragment mainActionsFragment = MainActionsFragment.newInstance();
            fragmentManager.beginTransaction().replace(
                    R.id.main_container, mainActionsFragment)
                    .commit();
        }

        database = ProductDatabase.getInstance(getApplicationContext());

	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the menu inflated from R.menu.main visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything. Returning true marks it
            // handled so it is not passed to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
