/*
 * Shows a loading dialog when the fragment is created and asks the server for the user's referral
 * data, using the "userid" stored in default shared preferences. If the preferences show the
 * referral prompt has neither been opened nor used, and a user id is stored, it also opens a
 * dialog asking for a referral code. An entered code goes to sendPromocode, which has its own
 * loading dialog. Replies come back through two Callback fields: promocodeCallback stores the
 * "referral" value in MainActivity.refferal_code, and refferalCallback shows the reply text.
 * Failures reach showError, which posts the alert to the main thread.
 */
package com.dorbero.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbero.MainActivity;
import com.dorbero.R;
import com.dorbero.network.RequestManager;
import com.dorbero.object.AlertBox;
import com.dorbero.object.Callback;
import com.dorbero.object.DefaultErrorMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    private ProgressDialog mHud;

    /** The loading dialog of a sent referral code, apart from the fetch's in mHud. */
    private ProgressDialog mSendHud;


    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    public HomeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs in onCreate, after onAttach, so getActivity() is set for the dialogs and the
        // preferences. The fetch and the prompt check therefore happen once per fragment instance,
        // not on each resume.
        getPromocode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The hosting activity must implement the listener. If it does not, attaching fails
            // with a ClassCastException that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    
    public void usePromocode(){
       
    	// Setting "isopen" to "1" before the dialog shows keeps getPromocode from opening the
    	// prompt again, even if the user submits nothing. commit() writes the change
    	// synchronously.
    	SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("isopen", "1");
		editor.commit();
       
       final Dialog dialog = new Dialog(getActivity());
       dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
       // With cancel turned off, the back key and taps outside the dialog do not close it.
       dialog.setCancelable(false);
       Window window = dialog.getWindow();
       WindowManager.LayoutParams wlp = window.getAttributes();
       DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		int deviceWidth = displaymetrics.widthPixels;
       // Centers the dialog without the usual dim behind it, at the full device width and the
       // height of its content.
       wlp.gravity = Gravity.CENTER;
       wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
       window.setLayout(deviceWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
       dialog.setContentView(R.layout.custom_alert_dialog);
       TextView title = (TextView) dialog.getWindow().findViewById(R.id.dialog_msg);
       title.setText("Have a refferal code? \n Please enter here:");
       
       

       Button dialogButton = (Button) dialog.getWindow().findViewById(R.id.yes_btn);
       dialogButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
        	   // The dialog closes before the field is read, and the view can still be found
        	   // through its window. Empty or whitespace-only input sends no request.
        	   dialog.dismiss();
        	   String promo = "";
        	   EditText promocode = (EditText) dialog.getWindow().findViewById(R.id.txtPromocode);
        	   promo = promocode.getText().toString().trim();
        	   if(!promo.trim().equals(""))
        		   sendPromocode(promo);
           }
       });
       // This closes the fetch's loading dialog as soon as the prompt appears. The fetch keeps
       // running, and promocodeCallback dismisses the same dialog again when it answers.
       mHud.dismiss();
       dialog.show(); 
    }
    
    public void sendPromocode(String promocode){

    	// Each send creates a new dialog in mSendHud, so the fetch's mHud is left alone.
    	mSendHud = new ProgressDialog(getActivity());
        mSendHud.setMessage(getString(R.string.loading));
        mSendHud.show();
    	SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    	// If no id is stored, "0" is sent. The prompt that leads here only opens when an id is
    	// stored.
    	String userid = mPrefs.getString("userid", "0");
		new RequestManager(getActivity()).createRequestSendPromocode(refferalCallback, userid,promocode);
    }
    
    public void getPromocode() {
        mHud = new ProgressDialog(getActivity());
        mHud.setMessage(getString(R.string.loading));
        mHud.show();
    	 SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
         String userid = mPrefs.getString("userid", "0");
         // The request is asynchronous. The prompt check below uses only the preferences and does
         // not wait for the reply.
         new RequestManager(getActivity()).createRequestGetPromocode(promocodeCallback, userid);
         
        String isOpen = mPrefs.getString("isopen", "0");
        String isUsed = mPrefs.getString("isused", "0");
        // Example: with "userid" set to "42" and neither flag stored, both flags read "0", so the
        // prompt opens. After that, "isopen" is "1" and the prompt stays closed. Any "isused"
        // value other than "0" also keeps it closed.
        if(isOpen.equals("0") && isUsed.equals("0") && !userid.equals("0"))
        	usePromocode();
    }
    
    /**
     * Shows the reply's "data" string in an alert, or the failure. A reply without it only prints
     * the exception, and the loading dialog still closes.
     */
    private Callback refferalCallback = new Callback() {
    	@Override
    	public void handleSuccess(Object... arg) {
    		Log.i("frag", arg[0].toString());
    		try {
				if (isAdded())
					AlertBox.showAlertBoxWithOneButton("Alert",new JSONObject(arg[0].toString()).getString("data"),
							getActivity());
	    		} catch (JSONException e) {
					e.printStackTrace();
				}
			// The dialog closes after the parse attempt, whether it succeeded or not, and even
			// when the fragment is detached.
			mSendHud.dismiss();
    	};
    	
    	@Override
    	public void handleFail(Object... arg) {
			mSendHud.dismiss();
			if (isAdded())
				showError(arg.length == 1 && arg[0] instanceof DefaultErrorMessage ? (DefaultErrorMessage) arg[0]
						: new DefaultErrorMessage(getString(R.string.error), getString(R.string.error)));
    	}
    };
    
    /**
     * Stores the reply's "referral" string in the static MainActivity.refferal_code field. A reply
     * without it keeps the previous value and only prints the exception. The loading dialog closes
     * in every case.
     */
    private Callback promocodeCallback = new Callback() {
		@Override
		public void handleSuccess(Object... arg) {
	    	try {
				MainActivity.refferal_code = new JSONObject(arg[0].toString()).getString("referral");
	    		} catch (JSONException e) {
					e.printStackTrace();
				}
			Log.i("frag", arg[0].toString());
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
				showError(new DefaultErrorMessage(getString(R.string.error), getString(R.string.error)));
			}
		}
	};

    /**
     * The alert is posted to the main looper so it shows on the UI thread, whatever thread the
     * callback ran on. getActivity() must be non-null when this is called, so both callers check
     * isAdded first.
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
