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

/**
 * Camera scanning screen. Method a receives each decoded result, and the format list is fixed in
 * configureFormats.
 */
public class ScannerFragment extends Fragment implements a.a.a.b.d{

	private a.a.a.b.c scannerView;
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
		scannerView = new a.a.a.b.c(getActivity());
		configureFormats();
		return scannerView;
	}
	
	private void configureFormats() {
		List<a.a.a.b.a_2> formats = new ArrayList<a.a.a.b.a_2>();
		
		formats.add(a.a.a.b.a_2.j);
		formats.add(a.a.a.b.a_2.g);
		formats.add(new a.a.a.b.a_2(2, "EAN2"));
		formats.add(new a.a.a.b.a_2(15,"COMPOSITE"));
		
		scannerView.setFormats(formats);
	}
	
	@Override
	public void a(a.a.a.b.b rawResult) {
		String contents = rawResult.b();
		// Contents shorter than 13 characters are dropped without a sound, a lookup or navigation.
		if (contents.length() < 13) {
			scannerView.b();
			return;
		}
		Activity activity = getActivity();
		if (activity == null) {
			scannerView.b();
			return;
		}
		
		// A 16-character result of format j loses its first two characters, leaving a 14-character
		// lookup key.
		if (rawResult.a() == a.a.a.b.a_2.j 
				&& contents.length() == 16) {
			contents = contents.substring(2);
		}
		
		// Notify user through a ringtone sound if possible:
		Context appCtx = activity.getApplicationContext(); 
		// Without an application context the scan ends here, with no lookup and no call to b().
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
		
		scannerView.b();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The handler is set on every resume because onCreateView may have built a new scanner
		// view. This pairs with c() in onPause.
		scannerView.setResultHandler(this);
		scannerView.b();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		scannerView.c();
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
