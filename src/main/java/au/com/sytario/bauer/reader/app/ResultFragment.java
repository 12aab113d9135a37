/*
 * Shows the outcome of one barcode lookup. newInstance copies the Product's fields and the found
 * flag into the arguments Bundle, onCreate reads them back into fields, and onCreateView fills
 * four label/value rows from them. When found is false, only the barcode and "Not Found." appear
 * and the other rows are blanked. Done pops the back stack, returning to the scanner that pushed
 * this screen.
 */
package au.com.sytario.bauer.reader.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import au.com.sytario.bauer.reader.app.api.Product;

public class ResultFragment extends Fragment {

	private String barcode;
	private String title;
	private String price;
	private String nzPrice;
	private String issue;
	/**
	 * Defaults to false, so if no arguments are present the view takes the not-found layout.
	 */
	private boolean found = false;
	private ResultListener listener;
	
	// new instance constructor for creating fragment with arguments:
	public static ResultFragment newInstance(Product result, boolean found) {
		ResultFragment fragment = new ResultFragment();
		Bundle args = new Bundle();
		// result must not be null. On a miss the scanner passes a Product that has only its
		// barcode set.
		args.putString("barcode", result.getBarcode());
		args.putString("title", result.getTitle());
		args.putString("price", result.getPrice());
		args.putString("nz_price", result.getNz_price());
		args.putString("issue", result.getIssue());
		args.putBoolean("found", found);
		fragment.setArguments(args);
		return fragment;
	}
	
	// Fragment lifecycle overrides
	
	public ResultFragment() {
		// Required empty public constructor
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Arguments are kept by the framework across recreation, so these fields are refilled each
		// time onCreate runs.
		if (getArguments() != null) {
			barcode = getArguments().getString("barcode");
			title = getArguments().getString("title");
			issue = getArguments().getString("issue");
			price = getArguments().getString("price");
			nzPrice = getArguments().getString("nz_price");
			found = getArguments().getBoolean("found");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_result, container, false);
		if (root == null) return null;
		
		TextView barcodeInfo = (TextView) root.findViewById(R.id.barcode_info);
		barcodeInfo.setText(barcode);
		
		TextView titleInfo = (TextView) root.findViewById(R.id.title_info);
		TextView titleTitle = (TextView) root.findViewById(R.id.title_title);
		// Each of the four rows follows the same pattern: label and value when found, otherwise
		// text replaced.
		if (found) {
			titleTitle.setText("Title:");
			titleInfo.setText(title);
		} else {
			titleTitle.setText("Result:");			
			titleInfo.setText("Not Found.");
		}
		
		TextView priceInfo = (TextView) root.findViewById(R.id.price_info);
		TextView priceTitle = (TextView) root.findViewById(R.id.price_title);
		if (found) {
			priceTitle.setText("AU Price:");
			priceInfo.setText(price);
		} else {
            // Empty text hides the row's content without changing view visibility.
            priceTitle.setText("");			
			priceInfo.setText("");
		}
		
		TextView nzPriceInfo = (TextView) root.findViewById(R.id.nz_price_info);
		TextView nzPriceTitle = (TextView) root.findViewById(R.id.nz_price_title);
		if (found) {
			nzPriceTitle.setText("NZ Price:");
			nzPriceInfo.setText(nzPrice);
		} else {
			nzPriceTitle.setText("");			
			nzPriceInfo.setText("");
		}
		
		TextView issueInfo = (TextView) root.findViewById(R.id.issue_info);
		TextView issueTitle = (TextView) root.findViewById(R.id.issue_title);
		if (found) {
			issueTitle.setText("Issue:");
			issueInfo.setText(issue);
		} else {
			issueTitle.setText("");			
			issueInfo.setText("");
		}

		Button done = (Button) root.findViewById(R.id.result_done_button);
		done.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getFragmentManager();
				if (fm != null) {
					// Removes this screen and shows the previous back stack entry, which is the
					// scanner.
					fm.popBackStack();
				}
			}
		});
		
		return root;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The hosting activity must implement ResultListener, otherwise attaching fails.
			listener = (ResultListener) activity;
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
}
