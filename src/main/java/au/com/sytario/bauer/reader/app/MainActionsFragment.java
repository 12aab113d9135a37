/*
 * Runs the home screen: it shows when the local product database was last updated, how many
 * entries it holds and whether the device is online, and it opens the scanner or update screen in
 * main_container. Both screens are added to the back stack, so Back returns here and onResume runs
 * again. On each resume, if the device is online and no check has started in the last 20 seconds,
 * checkForUpdates opens the update screen by itself. The static lastCheckTime applies that
 * 20-second limit across every instance of the fragment, not just the one on screen.
 */
package au.com.sytario.bauer.reader.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import au.com.sytario.bauer.reader.app.database.ProductDatabase;

import java.util.Date;

public class MainActionsFragment extends Fragment {

    // UI elements:
    private MainActionsListener listener;
    private TextView connectionStatusText;
    private TextView lastUpdatedText;
    private Button scanButton;
    private Button checkUpdatesButton;

    /**
     * Static, so it outlives any single fragment instance. Null until the first check, so the
     * first online resume always starts a check.
     */
    private static Date lastCheckTime = null;

    // new instance constructor for creating fragment with arguments:
    public static MainActionsFragment newInstance() {
        MainActionsFragment fragment = new MainActionsFragment();
        Bundle args = new Bundle();
        args.putSerializable("last_checked", null);
        fragment.setArguments(args);
        return fragment;
    }

	public MainActionsFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_main_actions, container, false);
		// Without a root view there is nothing to wire, so the fragment shows no view.
		if (root == null) return null;

		scanButton = (Button) root.findViewById(R.id.scan_button);
		checkUpdatesButton = (Button) root.findViewById(R.id.button_check_for_updates);
        lastUpdatedText = (TextView) root.findViewById(R.id.last_updated_text_view);
        connectionStatusText = (TextView) root.findViewById(R.id.connection_status_textview);

        scanButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getFragmentManager();
				// The manager is null while the fragment is not attached, so the click does
				// nothing then.
				if (fm == null) return;
				Fragment fragment = ScannerFragment.newInstance();
				// The back stack entry means that finishing or leaving the scanner brings this
				// fragment back, which runs onResume again.
				fm.beginTransaction().replace(
					R.id.main_container, fragment).addToBackStack("Scanner").commit();
			}
		});

		checkUpdatesButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkForUpdates();
			}
		});

		return root;
	}

    final void checkForUpdates() {
        // The time is stamped before the manager check, so an attempt that cannot navigate still
        // counts toward the 20-second limit.
        lastCheckTime = new Date();
        FragmentManager fm = getFragmentManager();
        if (fm == null) return;

        // A null result, meaning no stored update, is passed through to UpdateFragment, where it
        // never equals the server date, so a full download follows.
        Date lastUpdated = UpdateUtils.getLastUpdated(getActivity());
        Fragment fragment = UpdateFragment.newInstance(lastUpdated);
        fm.beginTransaction().replace(
                R.id.main_container, fragment).addToBackStack("Updater").commit();
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The hosting activity must implement MainActionsListener, otherwise attaching fails
			// with a ClassCastException.
			listener = (MainActionsListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onResume() {
		super.onResume();

		Activity activity = getActivity();
		if (activity == null) return;
		Context appCtx = activity.getApplicationContext();
		if (appCtx == null) return;

		Date lastUpdated = UpdateUtils.getLastUpdated(getActivity());
		// UpdateUtils returns null when no timestamp is stored, including after a stored value of
		// 0.
		if (lastUpdated == null) {
            lastUpdatedText.setText("Last updated: never.");
        } else {
            ProductDatabase db = ProductDatabase.getInstance(appCtx);
            java.text.DateFormat df = android.text.format.DateFormat.getLongDateFormat(appCtx);
            java.text.DateFormat tf = android.text.format.DateFormat.getTimeFormat(appCtx);
            String lastUpdateDate = df.format(lastUpdated) + " at " + tf.format(lastUpdated);
            // Shows three lines, for example the long-format date plus " at " plus the time on the
            // second line, then "Including 1200 entries." when countProducts returns 1200.
            lastUpdatedText.setText("Database version:\n"+ lastUpdateDate + "\nIncluding " + db.countProducts() + " entries.");
        }

		if (UpdateUtils.isOnline(appCtx)) {
			connectionStatusText.setText("Connected to the Internet");
            Date now = new Date();
            // Example: a check at t=0 and a resume at 15 s gives 15000, so no check; a resume at
            // 25 s gives 25000 > 20000, so a new check starts. Exactly 20000 ms does not trigger
            // one.
            if (lastCheckTime == null || now.getTime() - lastCheckTime.getTime() > 20000) {
                checkForUpdates();
            }
        } else {
			connectionStatusText.setText("Internet Connection not available!");
        }
	}


}
