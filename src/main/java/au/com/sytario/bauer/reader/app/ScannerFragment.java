package au.com.sytario.bauer.reader.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.sytario.bauer.reader.app.api.Product;
import au.com.sytario.bauer.reader.app.database.ProductDatabase;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * Camera scanning screen. handleResult receives each decoded result, and the format list is fixed
 * in configureFormats.
 */
public class ScannerFragment extends Fragment implements ZBarScannerView.ResultHandler{

	private ZBarScannerView scannerView;
	private ScannerListener listener;
	
	public static ScannerFragment newInstance() {
		ScannerFragment fragment = new ScannerFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	
	public ScannerFragment() {
		// Required empty public constructor
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new scanner view is built each time the view is recreated, for example when the user
		// returns from the result screen. Formats must be set before it is returned.
		scannerView = new ZBarScannerView(getActivity());
		configureFormats();
		return scannerView;
	}
	
	private void configureFormats() {
		List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
		
		formats.add(BarcodeFormat.DATABAR);
		formats.add(BarcodeFormat.EAN13);
		formats.add(new BarcodeFormat(2, "EAN2"));
		formats.add(new BarcodeFormat(15,"COMPOSITE"));
		
		scannerView.setFormats(formats);
	}
	
	@Override
	public void handleResult(Result rawResult) {
		String contents = rawResult.getContents();
		// Contents shorter than 13 characters are dropped without a sound, a lookup or navigation.
		if (contents.length() < 13) {
			scannerView.startCamera();
			return;
		}
		Activity activity = getActivity();
		if (activity == null) {
			scannerView.startCamera();
			return;
		}
		
		// A 16-character DATABAR result loses its first two characters, leaving a 14-character
		// lookup key.
		if (rawResult.getBarcodeFormat() == BarcodeFormat.DATABAR 
				&& contents.length() == 16) {
			contents = contents.substring(2);
		}
		
		// Notify user through a ringtone sound if possible:
		Context appCtx = activity.getApplicationContext(); 
		// Without an application context the scan ends here, with no lookup and no call to
		// startCamera().
		if (appCtx == null) return;
		
		// A failure to play the sound is swallowed so the lookup still happens.
		try {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(appCtx, notification);
			r.play();
		} catch (Exception e) {
			// couldn't play sound.
		}
		
		FragmentManager fm = getFragmentManager();
		if (fm == null) return;
		
		ProductDatabase db = ProductDatabase.getInstance(getActivity().getApplicationContext());
		Product val = db.findProduct(contents);
		// found is taken before the placeholder Product is substituted. This lets the result
		// screen tell a miss from a hit.
		boolean found = (val != null);

		if (val == null) {
			val = new Product();
			val.setBarcode(contents);
		}
		
		Fragment fragment = ResultFragment.newInstance(val, found);
		// Pushed on the back stack so Done or Back returns to the scanner.
		fm.beginTransaction().replace(R.id.main_container, fragment)
				.addToBackStack("Result").commit();
		
		scannerView.startCamera();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The handler is set on every resume because onCreateView may have built a new scanner
		// view. This pairs with stopCamera() in onPause.
		scannerView.setResultHandler(this);
		scannerView.startCamera();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		scannerView.stopCamera();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (ScannerListener) activity;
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
