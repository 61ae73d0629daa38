/*
 * Shows a stamp card: it loads a stamp count and three messages from a server, fills six stamp
 * images, adds a stamp from a scanned code and redeems stamps against a merchant code. onResume
 * calls refreshStamps, which shows the progress dialog and asks RequestManager for the card;
 * stampsCallback hands the reply to updateNumberStamps, which redraws the card and wires the use
 * button. A scan comes back through onActivityResult, is parsed as JSON into a Stamp and sent as
 * an add request, and success reloads the card. Redemption runs through two dialogs: the first
 * stores a count in mUseNumber, the second collects a code, and dialogClicked sends both through
 * callRequestUseStamps.
 */
package com.dorbero.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.dorbero.R;
import com.dorbero.entities.Stamp;
import com.dorbero.helpers.Utils;
import com.dorbero.network.RequestManager;
import com.dorbero.object.AlertBox;
import com.dorbero.object.Callback;
import com.dorbero.object.DefaultErrorMessage;

import java.io.StringReader;

/**
 * The host activity must implement OnFragmentInteractionListener; onAttach rejects any other host.
 */
public class StampsFragment extends Fragment {
	/**
	 * Both request codes reach the same branch in onActivityResult; launchScanner starts the
	 * scanner with this one.
	 */
	private static final int ZBAR_SCANNER_REQUEST = 0;
	private static final int ZBAR_QR_SCANNER_REQUEST = 1;

	private OnFragmentInteractionListener mListener;
	/**
	 * The count arrives as text and updateNumberStamps parses it with Integer.parseInt, so a
	 * non-numeric value throws there.
	 */
	private String mNumberStamps = null;
	private ProgressDialog mHud;
	private AlertDialog mAlertDialog;

	private EditText mInputCodeCoupon;

	/**
	 * Set by callRequestUseStamps and read and cleared by showStampsUsed for its dialog title.
	 */
	private String mNumberStampsUsed;
	/**
	 * Holds the count typed in the first dialog until the merchant code dialog's OK reaches
	 * dialogClicked.
	 */
	private String mUseNumber;
	Button button_get_stamps;
	TextView txtTos;

	/**
	 * Set at the end of updateNumberStamps; refresh() reloads only while this is still false.
	 */
	boolean isLoaded = false;
	private final int VIN_SCAN_ID = 13;

	/**
	 * Set on each successful card load, before the isAdded check, so it also flips for a reply
	 * that arrives after detach.
	 */
	boolean isSuccess = false;

	private DialogInterface.OnClickListener onclikCancel = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			onclickCancel();
		}
	};

	private DialogInterface.OnClickListener onclikOk = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			dialogClicked();
		}
	};

	/**
	 * Expects a single String reply. "success" reloads the card and shows a toast; any other
	 * string becomes the message of an error dialog; other argument shapes are ignored. The
	 * isAdded check matters because the reply can come after the fragment has left its activity.
	 */
	private Callback useStampsCallback = new Callback() {
		@Override
		public void handleSuccess(Object... arg) {
			if (isAdded()) {
				if (arg.length == 1 && arg[0] instanceof String) {
					if (((String) arg[0]).equals("success")) {
						refreshStamps();
						Toast.makeText(getActivity(), "Stamps has been used", Toast.LENGTH_SHORT).show();
					} else {
						showError(new DefaultErrorMessage("Error", (String) arg[0]));
					}
				}
			}
		}

		@Override
		public void handleFail(Object... arg) {
			if (isAdded()) {
				showError(new DefaultErrorMessage("Error", "Something went wrong while trying to process your order."));
			}
		}
	};

	/**
	 * Expects five arguments: count, three messages and terms text. The first four are
	 * type-checked, while the fifth is cast to String directly. An empty or null terms text falls
	 * back to a fixed label.
	 */
	private Callback stampsCallback = new Callback() {
		@Override
		public void handleSuccess(Object... arg) {
			isSuccess = true;
			if (isAdded()) {
				mHud.hide();
				if ((arg.length == 5 && arg[0] instanceof String && arg[1] instanceof String && arg[2] instanceof String && arg[3] instanceof String)) {
					updateNumberStamps((String) arg[0], (String) arg[1], (String) arg[2], (String) arg[3]);
					String tos = ((String) arg[4]);
					if (!Utils.isEmptyOrNull(tos)) {
						txtTos.setText(tos);
					} else {
						txtTos.setText("Terms And Condition*");
					}
					mHud.hide();

				} else {
					Log.e("StampsFragment", "Error in the args");
				mHud.hide();

				}
			}

		}

		// Shows the server's DefaultErrorMessage when exactly one is passed; otherwise the generic
		// error string fills both title and message.
		@Override
		public void handleFail(Object... arg) {
			if (isAdded()) {
				mHud.hide();
				if (arg.length == 1 && arg[0] instanceof DefaultErrorMessage) {
					showError(((DefaultErrorMessage) arg[0]));

				} else {
					showError(new DefaultErrorMessage(getString(R.string.error), getString(R.string.error)));
				}

			}
		}
	};

	public static StampsFragment newInstance() {
		StampsFragment fragment = new StampsFragment();
		return fragment;
	}

	public StampsFragment() {
	}

	/**
	 * The progress dialog is built here because refreshStamps, reached from onResume, needs it to
	 * exist.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_stamps, container, false);
		mHud = new ProgressDialog(getActivity());

		button_get_stamps = (Button) view.findViewById(R.id.button_get_stamps);
		txtTos = (TextView) view.findViewById(R.id.txtTos);

		return view;

	}

	/**
	 * Runs on every resume, including the return from the scanner activity, so the card is
	 * reloaded then as well.
	 */
	@Override
	public void onResume() {
		refreshStamps();
		super.onResume();
	}

	/**
	 * For outside callers; does nothing once the first load has been applied.
	 */
	public void refresh() {
		if (!isLoaded) {
			refreshStamps();
		}
	}

	/**
	 * Dismisses the progress dialog so its window does not outlive the fragment.
	 */
	@Override
	public void onDestroy() {
		if (mHud != null) {
			mHud.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * The scanner returns its text under SCAN_RESULT, expected to be JSON describing a Stamp with
	 * a code and a stamp id.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case ZBAR_QR_SCANNER_REQUEST:
		case ZBAR_SCANNER_REQUEST:
			if (resultCode == Activity.RESULT_OK) {
				String jsonData = data.getStringExtra("SCAN_RESULT");

				String code = "", idStamp = "";

				try {

					Gson gson = new Gson();
					// The regex matches one backslash, so every backslash is stripped; text like
					// {\"code\":\"7\"} becomes plain JSON.
					if (jsonData.contains("\\")) {
						jsonData = jsonData.replaceAll("\\\\", "");
					}
					JsonReader reader = new JsonReader(new StringReader(jsonData));
					// Lenient mode lets Gson accept loosely formed JSON such as unquoted names.
					reader.setLenient(true);
					Stamp stamp = gson.fromJson(reader, Stamp.class);

					if (stamp != null) {
						code = stamp.getCode();
						idStamp = stamp.getIdStamp();
					}

					// Breaking out of the switch skips the add request without any message to the
					// user.
					if (idStamp == null || code == null) {
						break;
					}

				} catch (Throwable e) {
					// Any parse failure, including a Gson syntax error, ends here with a toast and
					// no request.
					e.printStackTrace();
					Toast.makeText(getActivity(), "Seems invalid stamp", Toast.LENGTH_SHORT).show();
					break;
				}

				// A successful add reloads the card, which redraws the stamp images.
				new RequestManager(getActivity()).createRequestAddStamps(idStamp, code, new Callback() {

					@Override
					public void handleSuccess(Object... arg) {
						if (isAdded()) {
							Toast.makeText(getActivity(), "Added Successfully", Toast.LENGTH_SHORT).show();
							refreshStamps();
						}
					}

					@Override
					public void handleFail(Object... arg) {
						if (isAdded()) {
							Toast.makeText(getActivity(), "Could not add to your stamps,Please try again.",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

			} else if (resultCode == Activity.RESULT_CANCELED && data != null) {
				data.getStringExtra("ERROR_INFO");
				// A cancel that carries an intent gets a retry toast; a cancel with null data
				// passes silently.
				Toast.makeText(getActivity(), "Please try again.", Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	/**
	 * Guarded by isAdded because it is also called from network callbacks, and getString and
	 * getActivity need an attached fragment.
	 */
	private void refreshStamps() {
		if (isAdded()) {
			mHud.setMessage(getString(R.string.loading));
			mHud.show();
			new RequestManager(getActivity()).createRequestGetStamps(stampsCallback);
		}
	}

	/**
	 * Checks the system camera feature before the scanner activity is started.
	 */
	public boolean isCameraAvailable() {
		return getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	public void launchScanner() {
		if (isCameraAvailable()) {
			Intent intent = new Intent(getActivity(), ZBarScannerActivity.class);
			startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
		} else {
			Toast.makeText(getActivity(), "Rear Facing Camera Unavailable", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The scan button is wired here, after onCreateView has found it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		button_get_stamps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				launchScanner();
			}
		});
	}

	/**
	 * Looks up its views through getActivity(), so the fragment's layout must already be part of
	 * the activity's view tree. A count of "0" hides the use button.
	 */
	private void updateNumberStamps(String number, String firstMessage, String SecondMessage, String lastMessage) {

		mNumberStamps = number;

		if (mNumberStamps.equals("0")) {
			getActivity().findViewById(R.id.button_use_stamps).setVisibility(View.INVISIBLE);
		} else {
			getActivity().findViewById(R.id.button_use_stamps).setVisibility(View.VISIBLE);
		}

		final TextView textView1 = (TextView) getActivity().findViewById(R.id.detail1);
		textView1.setText(firstMessage);

		ViewTreeObserver observer1 = textView1.getViewTreeObserver();
		observer1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// After layout, the view's height divided by its line height gives the lines that
				// fit; a height of 100 px with 24 px lines gives 4, and text past that is
				// ellipsized. The listener removes itself so this runs once per update.
				int numLines = textView1.getHeight() / textView1.getLineHeight();
				textView1.setMaxLines(numLines);
				ViewTreeObserver obs = textView1.getViewTreeObserver();
				obs.removeGlobalOnLayoutListener(this);
				textView1.setEllipsize(TextUtils.TruncateAt.END);
			}
		});

		final TextView textView2 = (TextView) getActivity().findViewById(R.id.detail2);
		textView2.setText(SecondMessage);

		ViewTreeObserver observer2 = textView2.getViewTreeObserver();
		observer2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				int numLines = textView2.getHeight() / textView2.getLineHeight();
				textView2.setMaxLines(numLines);
				ViewTreeObserver obs = textView2.getViewTreeObserver();
				obs.removeGlobalOnLayoutListener(this);
				textView2.setEllipsize(TextUtils.TruncateAt.END);
			}
		});

		final TextView textView3 = (TextView) getActivity().findViewById(R.id.detail3);
		textView3.setText(lastMessage);

		ViewTreeObserver observer3 = textView3.getViewTreeObserver();
		observer3.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				int numLines = textView3.getHeight() / textView3.getLineHeight();
				textView3.setMaxLines(numLines);
				ViewTreeObserver obs = textView3.getViewTreeObserver();
				obs.removeGlobalOnLayoutListener(this);
				textView3.setEllipsize(TextUtils.TruncateAt.END);
			}
		});

		ImageView stamp1 = (ImageView) getActivity().findViewById(R.id.stamp1);
		ImageView stamp2 = (ImageView) getActivity().findViewById(R.id.stamp2);
		ImageView stamp3 = (ImageView) getActivity().findViewById(R.id.stamp3);
		ImageView stamp4 = (ImageView) getActivity().findViewById(R.id.stamp4);
		ImageView stamp5 = (ImageView) getActivity().findViewById(R.id.stamp5);
		ImageView stamp6 = (ImageView) getActivity().findViewById(R.id.stamp6);

		// A count of n fills the first n images and blanks the rest: 3 fills stamp1 to stamp3 and
		// blanks stamp4 to stamp6, while any count above 6 fills all six.
		final int numberOfStamps = Integer.parseInt(mNumberStamps);

		if (numberOfStamps > 0)
			stamp1.setImageResource(R.drawable.filled_stamp);
		else
			stamp1.setImageResource(R.drawable.blanck_stamp);

		if (numberOfStamps > 1)
			stamp2.setImageResource(R.drawable.filled_stamp);
		else
			stamp2.setImageResource(R.drawable.blanck_stamp);

		if (numberOfStamps > 2)
			stamp3.setImageResource(R.drawable.filled_stamp);
		else
			stamp3.setImageResource(R.drawable.blanck_stamp);

		if (numberOfStamps > 3)
			stamp4.setImageResource(R.drawable.filled_stamp);
		else
			stamp4.setImageResource(R.drawable.blanck_stamp);

		if (numberOfStamps > 4)
			stamp5.setImageResource(R.drawable.filled_stamp);
		else
			stamp5.setImageResource(R.drawable.blanck_stamp);

		if (numberOfStamps > 5)
			stamp6.setImageResource(R.drawable.filled_stamp);
		else
			stamp6.setImageResource(R.drawable.blanck_stamp);

		mHud.hide();

		Button button = (Button) getActivity().findViewById(R.id.button_use_stamps);

		// Setting the listener again on each refresh replaces the one from the previous load.
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
				final EditText mInputCodeCoupon = new EditText(getActivity());

				// A numeric keyboard limits the input to digits.
				mInputCodeCoupon.setInputType(InputType.TYPE_CLASS_NUMBER);
				mInputCodeCoupon.setLayoutParams(new LinearLayout.LayoutParams(40, 20));

				mInputCodeCoupon.requestFocus();
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

				adb.setView(mInputCodeCoupon);
				adb.setTitle(getString(R.string.stamps));
				adb.setMessage(getString(R.string.how_many_stamps));

				adb.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String number = mInputCodeCoupon.getText().toString();
						// Only the exact text "0" is skipped; an empty entry still goes on to
						// onUseStamps.
						if (!number.equals("0")) {
							onUseStamps(number);
						}

					}
				});

				adb.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				adb.show();

			}
		});

		// Marks the first load done, so refresh() skips further reloads.
		isLoaded = true;

	}

	/**
	 * Keeps the code input in a field so dialogClicked can read it once OK is pressed, and keeps
	 * the built dialog in mAlertDialog for onclickCancel.
	 */
	public void onUseStamps(String number) {
		mUseNumber = number;
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		mInputCodeCoupon = new EditText(getActivity());

		mInputCodeCoupon.setInputType(InputType.TYPE_CLASS_NUMBER);
		mInputCodeCoupon.setLayoutParams(new LinearLayout.LayoutParams(40, 20));

		mInputCodeCoupon.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

		adb.setView(mInputCodeCoupon);
		// The title repeats the count chosen in the first dialog, such as "3 stamps".
		adb.setTitle(number + " stamps");
		adb.setMessage(getString(R.string.coupon_message));

		adb.setPositiveButton(getString(R.string.ok), onclikOk);
		adb.setNegativeButton(getString(R.string.cancel), onclikCancel);
		mAlertDialog = adb.create();
		adb.show();

	}

	/**
	 * Hides the soft keyboard using the activity's root window token before closing the dialog.
	 */
	private void onclickCancel() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getRootView().getWindowToken(), 0);
		mAlertDialog.dismiss();

	}

	/** The API checks the merchant code; a wrong one comes back as its error. */
	private void dialogClicked() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getRootView().getWindowToken(), 0);

		callRequestUseStamps(mUseNumber, mInputCodeCoupon.getText().toString());

	}

	/**
	 * Records the count so showStampsUsed can put it in its title; the reply is handled by
	 * useStampsCallback.
	 */
	private void callRequestUseStamps(String number, String merchantCode) {
		mNumberStampsUsed = number;
		new RequestManager(getActivity()).createRequestUseStamps(number, merchantCode, useStampsCallback);
	}

	/**
	 * Shows a dialog that cannot be cancelled, titled with the redeemed count, for 15000 ms. A
	 * countdown rewrites the message each second, so with 12000 ms left it shows 12 sec. The count
	 * is cleared right after the title is built, then the card reloads.
	 */
	private void showStampsUsed() {

		final String message = getString(R.string.success_stamp);

		final AlertDialog diag = new AlertDialog.Builder(getActivity()).setTitle(mNumberStampsUsed + "  " + getString(R.string.stamps_success)).setMessage(message).setCancelable(false)
				.create();

		mNumberStampsUsed = null;

		diag.show();

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				diag.dismiss();
			}
		}, 15000);

		new CountDownTimer(15000, 1000) {
			public void onTick(long millisUntilFinished) {
				diag.setMessage(message + getString(R.string.time_remaining) + "  " + (millisUntilFinished / 1000) + " sec.");
			}

			public void onFinish() {
			}
		}.start();

		refreshStamps();
	}

	/**
	 * Posts to the main looper so a failure reported off the main thread can still show its
	 * dialog.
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

	/**
	 * Passes the URI to the host activity when one is attached.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	/**
	 * Casting here fails fast with a message naming the required interface.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	/**
	 * Drops the host reference so it is not held after detach.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * Implemented by the host activity to receive URIs from onButtonPressed.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

}
