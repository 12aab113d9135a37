/*
 * Syncs the local product database with the server each time the fragment resumes.
 * CheckLatestApiTask fetches the server's latest date. Its result is handled on the UI thread: an
 * error or a null date is reported, a date equal to lastUpdate ends as up to date, and any other
 * date starts GetRecordsApiTask. That task's products are saved into ProductDatabase and the
 * server date is stored through UpdateUtils, which MainActionsFragment reads on its next resume.
 * reportError, onUpToDate and onUpdateFinished each hide the progress bar and relabel Cancel to
 * OK.
 */
package au.com.sytario.bauer.reader.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.com.sytario.bauer.reader.app.api.Api;
import au.com.sytario.bauer.reader.app.api.CheckLatestResponse;
import au.com.sytario.bauer.reader.app.api.GetRecordsRequest;
import au.com.sytario.bauer.reader.app.api.GetRecordsResponse;
import au.com.sytario.bauer.reader.app.api.tasks.CheckLatestApiTask;
import au.com.sytario.bauer.reader.app.api.tasks.GetRecordsApiTask;
import au.com.sytario.bauer.reader.app.api.tasks.SimpleRunnableArg;
import au.com.sytario.bauer.reader.app.database.ProductDatabase;

import java.util.Date;

public class UpdateFragment extends Fragment {

	// UI elements:
	private UpdateListener listener;
	Button cancelButton;
	TextView updateText;
	ProgressBar progressBar;

    /**
     * Null when the app has never updated. Because equals(null) is false, the first sync always
     * downloads records.
     */
    Date lastUpdate;

	// new instance constructor for creating fragment with arguments:
	public static UpdateFragment newInstance(Date lastUpdated) {
		UpdateFragment fragment = new UpdateFragment();
		Bundle args = new Bundle();
		args.putSerializable("last_update", lastUpdated);
		fragment.setArguments(args);
		return fragment;
	}
	
	public UpdateFragment() {
		// Required empty public constructor
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
            // Comes from the stored timestamp that MainActionsFragment passed to newInstance.
            lastUpdate = (Date) getArguments().getSerializable("last_update");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_update, container, false);
		if (root == null) return null;
		
		cancelButton = (Button) root.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving the screen detaches the fragment. Callbacks that arrive afterwards stop
				// at their getActivity() null checks.
				FragmentManager fm = getFragmentManager();
				if (fm != null) {
					fm.popBackStack();
				}
			}
		});
		
		updateText = (TextView) root.findViewById(R.id.updateTextView);
		progressBar = (ProgressBar) root.findViewById(R.id.progressBar);

		return root;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (UpdateListener) activity;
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

	final void onUpdateFinished() {
		updateText.setText("Update finished.");
		progressBar.setVisibility(View.INVISIBLE);
		// The button still pops the back stack, so OK and Cancel leave the same way.
		cancelButton.setText("OK");
	}

	final void onUpToDate() {
		updateText.setText("Update finished - up to date.");
		progressBar.setVisibility(View.INVISIBLE);
		cancelButton.setText("OK");
	}

	/**
	 * Can be called off the UI thread, so both the dialog and the view changes are posted with
	 * runOnUiThread. Like showErrorDialog, it does nothing once the fragment is detached.
	 */
	private void reportError(String msg) {
		// The dialog is posted first, then the row changes, and both are queued on the UI thread
		// in that order.
		showErrorDialog(msg);
		// Update UI:
		Activity activity = getActivity();
		if (activity == null) return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.INVISIBLE);
				updateText.setText("Update failed.");
				cancelButton.setText("OK");
			}
		});

	}

	@Override
	public void onResume() {
		// Because this runs on every resume, returning from the background starts a fresh check.
		super.onResume();

		// 1. update UI before sending.
		progressBar.setVisibility(View.VISIBLE);
		cancelButton.setText("Cancel");

		// Check the date of the latest record --> if different from
		// lastUpdateDate, then make get records call.

		Api.getInstance().execute(new CheckLatestApiTask(new SimpleRunnableArg<CheckLatestResponse>(){
			@Override
			public void onResult(final CheckLatestResponse latestResponse) {
				if (getActivity() == null) return;
				getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// An error reported by the task is checked before the response is used.
						if (getError() != null) {
							reportError(getError().getMessage());
						} else if (latestResponse.getDate() == null) {
							reportError("Server results were incorrect.");
						} else if (latestResponse.getDate().equals(lastUpdate)){
							onUpToDate();
						} else {
							updateText.setText("Downloading products...");
							// The request carries the stored date, or null when the app has never
							// updated.
							GetRecordsRequest request = new GetRecordsRequest(lastUpdate);
							Api.getInstance().execute(new GetRecordsApiTask(request, new SimpleRunnableArg<GetRecordsResponse>(){
								@Override
								public void onResult(final GetRecordsResponse response) {
									// Unlike the outer callback, this one is not posted to the UI
									// thread first. The database work runs on the calling thread,
									// and only onUpdateFinished is posted.
									if (getError() != null) {
										reportError(getError().getMessage());
									} else if (response != null && response.getProducts() != null){
										// Cancel may have detached the fragment by now. The records
										// are then dropped and the old date kept.
										final Activity activity = getActivity();
										if (activity == null) return;
										ProductDatabase db = ProductDatabase.getInstance(activity.getApplicationContext());
										System.err.println("products in db before = " + db.countProducts());
										System.err.println("get records --> " + response.getProducts().size());
										db.saveProducts(response.getProducts());
										// Stores the server's date rather than the device clock,
										// so the next check compares equal when nothing has
										// changed. The date is written only after saveProducts
										// returns.
										UpdateUtils.setLastUpdated(activity,latestResponse.getDate());
										System.err.println("products in db = " + db.countProducts());
										activity.runOnUiThread(new Runnable(){
											@Override
											public void run() {
												onUpdateFinished();
											}
										});
									} else {
										// A null response or a null product list is treated like a
										// malformed server result.
										reportError("Server results were incorrect.");
									}
								}
							}));
						}
					}
				});
			}
		}));

	}

    private void showErrorDialog(final String msg) {
        // The activity is captured once, so the dialog is built on the same activity that runs the
        // Runnable.
        final Activity activity = getActivity();
        if (activity != null){
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Error");
                    builder.setMessage(msg);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });
        }
    }
}
