/*
 * Requests the user's promo code each time the screen resumes, sending the stored "userid" ("0" if
 * absent) through RequestManager behind a loading dialog. promocodeCallback fills the title and
 * description views from the reply's "promocode" and "description" fields. If "promocode" is
 * missing, it shows the not-found text and hides the separator instead. Failures close the dialog
 * and post an alert on the main thread.
 */
package com.dorbero.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbero.R;
import com.dorbero.network.RequestManager;
import com.dorbero.object.AlertBox;
import com.dorbero.object.Callback;
import com.dorbero.object.DefaultErrorMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoCodeFragment extends Fragment {

	private OnFragmentInteractionListener mListener;

	private ProgressDialog mHud;

	private View view;

	public static PromoCodeFragment newInstance() {
		PromoCodeFragment fragment = new PromoCodeFragment();
		return fragment;
	}

	public PromoCodeFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in a field so that promocodeCallback can find its text views
		// later.
		view = inflater.inflate(R.layout.fragment_promocode, container, false);
		return view;
	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onResume() {
		// The fetch runs on every resume, so coming back to the screen reloads the code, with a
		// new dialog each time.
		getPromocode();
		super.onResume();
	}

	public void getPromocode() {
		mHud = new ProgressDialog(getActivity());
		mHud.setMessage(getString(R.string.loading));
		mHud.show();
		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		String userid = mPrefs.getString("userid", "0");
		new RequestManager(getActivity()).createRequestGetPromocode(
				promocodeCallback, userid);

	}

	private Callback promocodeCallback = new Callback() {
		@Override
		public void handleSuccess(Object... arg) {
			
				try {
					// The reply is parsed again for each field. If "description" is missing, the
					// title is already set when the exception is printed, and the description
					// stays unchanged.
					if(new JSONObject(arg[0].toString()).has("promocode")){
						((TextView) view.findViewById(R.id.txtPromoTitle))
						.setText(new JSONObject(arg[0].toString()).getString("promocode"));
						((TextView) view.findViewById(R.id.txtPromoDescription))
						.setText(new JSONObject(arg[0].toString()).getString("description"));
					}
					else {
						((TextView) view.findViewById(R.id.txtnotfound)).setVisibility(View.VISIBLE);
						((ImageView) view.findViewById(R.id.imgSep)).setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			
			Log.i("frag", arg[0].toString());
			// The dialog closes after the parse attempt either way, even if the fragment is
			// detached.
			mHud.dismiss();
		};

		@Override
		public void handleFail(Object... arg) {
			// The dialog is dismissed before the attached check, so it closes even after the user
			// has left the screen.
			mHud.dismiss();
			if (!isAdded()) {
				return;
			}
			if (arg.length == 1 && arg[0] instanceof DefaultErrorMessage) {
				DefaultErrorMessage errormessage = (DefaultErrorMessage) arg[0];
				showError(errormessage);
			} else {
				showError(new DefaultErrorMessage(getString(R.string.error),
						getString(R.string.error)));
			}
		}
	};

	/**
	 * The alert is posted to the main looper so it shows on the UI thread. The caller has already
	 * confirmed the fragment is attached.
	 */
	private void showError(final DefaultErrorMessage errormessage) {
		Handler mainHandler = new Handler(getActivity().getMainLooper());
		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {
				AlertBox.showAlertBoxWithOneButton(errormessage, getActivity());
			}
		};
		mainHandler.post(myRunnable);
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

}
