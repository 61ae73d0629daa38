/*
 * Shows the user's coupons in a list, loaded by a chain of web calls that getPromocode starts. A
 * Retrofit call fetches the promotion code; if one comes back, a JSON request fetches the promo
 * coupon through promoCallback. Either way couponArray is cleared and refreshTable then requests
 * the regular coupons, which couponsCallback parses and appends before building the adapter. All
 * callbacks share couponArray, mHud and isSuccess. getPromocode and refreshTable each open a new
 * progress dialog in mHud, and a 4-second timer dismisses it and warns if no success has been
 * recorded.
 */
package com.dorbero.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorbero.MainActivity;
import com.dorbero.R;
import com.dorbero.adapter.CouponsAdapter;
import com.dorbero.entities.PromotionCode;
import com.dorbero.network.RequestManager;
import com.dorbero.object.AlertBox;
import com.dorbero.object.Callback;
import com.dorbero.object.Coupon;
import com.dorbero.object.DefaultErrorMessage;
import com.dorbero.retrofit.CallbackRetrofit;
import com.dorbero.retrofit.WebServiceFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CouponsFragment extends Fragment  {

	private OnFragmentInteractionListener mListener;
	private View mView;
	MainActivity activity;
	/**
	 * Replaced by each new dialog, so callbacks and the timer always act on the most recently
	 * opened one.
	 */
	private ProgressDialog mHud;
	private ListView mListViewCoupon;
	/**
	 * Set by the promo and coupon success callbacks, and checked by the timeout in getPromocode.
	 * Nothing in this class sets it back to false.
	 */
	boolean isSuccess = false;
	/**
	 * The promo coupon, marked "1", goes in first and regular coupons, marked "0", are appended
	 * after it. The list is cleared only by promoCallback.handleSuccess or refreshWithoutPromo,
	 * before each reload.
	 */
	ArrayList<Coupon> couponArray = new ArrayList<Coupon>();
	CouponsAdapter couponsAdapter = null;
	public static final String couponTitleMessage = "couponTitleMessage";
	public static final String couponDetailsMessage = "couponDetailsMessage";
	public static final String couponExpiryMessage = "couponExpiryMessage";
	public static final String couponShareMessage = "couponShareMessage";
	public static final String couponIsRenewableMessage = "couponIsRenewable";
	public static final String couponIdMessage = "couponId";
	public static final String isPromo = "isPromo";
	public String referalCode;
	/**
	 * Receives the promo-coupon response and rebuilds couponArray with at most that one coupon,
	 * then always asks for the regular coupons. A payload without "promocode", or one that fails
	 * to parse, leaves the list empty before the reload.
	 */
	private Callback promoCallback = new Callback()
	{

		@Override
		public void handleSuccess(Object... arg) {
			isSuccess = true;
			if(CouponsFragment.this.isAdded())
			{
				couponArray.clear();
				try {
					if(new JSONObject(arg[0].toString()).has("promocode"))
					{
						// isRenewable is read as a string here. Boolean.valueOf gives true only
						// for "true" in any letter case; for example "yes" or "1" become false.
						boolean isRenewable = Boolean.valueOf(new JSONObject(arg[0].toString()).getString("isRenewable"));
						String expire = new JSONObject(arg[0].toString()).getString("expire");
						String id = new JSONObject(arg[0].toString()).getString("idCouponUser");
						String description = new JSONObject(arg[0].toString()).getString("description");
						String title = new JSONObject(arg[0].toString()).getString("promocode");
						
		    			
		    			couponArray.add(new Coupon(title, description, id, expire,isRenewable, refreshCallback, getActivity(),"1"));
					}
					
				} catch (JSONException e) {
				
					e.printStackTrace();
				}
				mHud.dismiss();
				refreshTable();
			}
				
		}

		// Even after an error, the regular coupons are still requested, so the list can fill
		// without the promo coupon.
		@Override
		public void handleFail(Object... arg) {
			if(CouponsFragment.this.isAdded())
			{
				mHud.hide();
				if(arg.length == 1 && arg[0] instanceof DefaultErrorMessage)
				{
					showError( ((DefaultErrorMessage)arg[0]));
				}
				else
				{
					showError(new DefaultErrorMessage(getString(R.string.error), getString(R.string.error)));
				}
				refreshTable();
			}
				
		}
		
	};
	/**
	 * Handed to every Coupon built here, so a coupon can ask the fragment to reload or report an
	 * error.
	 */
	private Callback refreshCallback = new Callback()
	{

		@Override
		public void handleSuccess(Object... arg) {
			
			// Only a call with no arguments triggers a reload. It starts over from the promo code,
			// whose answer clears the list before the coupons are added again.
			if(arg.length == 0 )
			{
				getPromocode();
			}
			
		}

		// Unlike the other callbacks, this one does not check isAdded before showing the error.
		@Override
		public void handleFail(Object... arg) {
			if(arg.length == 1 && arg[0] instanceof DefaultErrorMessage)
			{
				showError(((DefaultErrorMessage)arg[0]));
			}
			else
			{
				showError(new DefaultErrorMessage(getString(R.string.error), getString(R.string.error)));
			}
		}
		
	};
	/**
	 * Receives the regular-coupon response. Only a single JSONArray argument is parsed; any other
	 * success payload is ignored.
	 */
	private Callback couponsCallback = new Callback()
	{

		@Override
		public void handleSuccess(Object... arg) {
			
			// Success is recorded even when the payload is not a JSONArray, which stops the
			// timeout warning. An empty list leaves the list as it was, and closes the dialog too.
			isSuccess = true;
			mHud.dismiss();
			if (!CouponsFragment.this.isAdded()) {
				return;
			}
	        if(arg.length == 1 && arg[0] instanceof JSONArray)
	        {
	        	Log.i("frag", ((JSONArray)arg[0]).toString());
	        	generateCouponsArray(((JSONArray)arg[0]));
	        	
	        }
				
		}

		@Override
		public void handleFail(Object... arg) {
			mHud.dismiss();
			if (!CouponsFragment.this.isAdded()) {
				return;
			}
			if(arg.length == 1 && arg[0] instanceof DefaultErrorMessage)
			{
				showError((DefaultErrorMessage)arg[0]);
			}
			else
			{
				showError(new DefaultErrorMessage(getString(R.string.error), getString(R.string.error)));
			}
			
		}
		
	};
	
	public CouponsFragment() {
		// Required empty public constructor
	}

	
	/**
	 * Takes no arguments; the fragment loads everything itself once it resumes.
	 */
	public static CouponsFragment newInstance() {
		CouponsFragment fragment = new CouponsFragment();
	
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		mView = inflater.inflate(R.layout.fragment_coupons, container, false);
		 // Kept so updateCouponsUI can attach a new adapter; it stays null until the view has been
		 // created.
		 mListViewCoupon = (ListView) mView.findViewById(R.id.listViewCoupons);
		
		return mView;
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
			activity = (MainActivity) activity;
			// The host must implement OnFragmentInteractionListener; otherwise attaching fails
			// with a message naming the activity.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}
	/**
	 * couponsAdapter is created only when a non-empty coupon list arrives. Until then every resume
	 * starts the whole chain again; for example, an account with no coupons reloads on each return
	 * to the screen.
	 */
	@Override
	public void onResume() {
		if(couponsAdapter == null)
		{
			getPromocode();
		}
		
		super.onResume();
	}
	
	/**
	 * Starts a load: it opens the dialog, requests the promotion code and arms the 4-second
	 * timeout. It needs an attached activity, because getActivity and getString are called right
	 * away.
	 */
	public void getPromocode()
	{
		mHud = new ProgressDialog(getActivity());
		mHud.setMessage(getString(R.string.loading));
		mHud.show();
		// With no stored "userid", the request is sent with "0".
		String userid = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("userid", "0");
		WebServiceFactory.getInstance().getPromoCode(
				userid, new CallbackRetrofit<PromotionCode>() {

					@Override
					public void on200(PromotionCode value, Response response) {
						// When attached and a body came back, the referral is kept only if
						// present; the JSON route then brings the promo coupon to promoCallback,
						// which reloads the coupons.
						// No content, or a failure, loads the regular coupons alone.
						mHud.dismiss();
						if (CouponsFragment.this.isAdded() && value!=null) {
							if (value.getReferral() != null)
								referalCode = value.getReferral();

							new RequestManager(getActivity()).createRequestGetPromocode(promoCallback, userid);
						}

					}

					@Override
					public void onFailure(RetrofitError e) {
						refreshWithoutPromo();
					}

					@Override
					public void on409(RetrofitError e) {
						refreshWithoutPromo();
					}

					@Override
					public void on408(RetrofitError e) {
						refreshWithoutPromo();
					}

					@Override
					public void on404(RetrofitError e) {
						refreshWithoutPromo();
					}

					@Override
					public void on401(RetrofitError e) {
						refreshWithoutPromo();
					}

					@Override
					public void on204(PromotionCode value, Response response) {
						refreshWithoutPromo();
					}

					@Override
					public void on502(RetrofitError e) {
						refreshWithoutPromo();
					}

					@Override
					public void on501(RetrofitError e) {
						refreshWithoutPromo();
					}

					@Override
					public void on500(RetrofitError e) {
						refreshWithoutPromo();
					}


				});
		
		// The Handler posts to the looper of the calling thread. After 4000 ms it dismisses
		// whichever dialog mHud then holds, and warns only if no success was recorded and the
		// fragment is still attached.
		Handler handler = new Handler(); 
	    handler.postDelayed(new Runnable() { 
	         public void run() { 
	             if(mHud.isShowing())
	            	 mHud.dismiss();
	 			if(!isSuccess && isAdded())
	    		{
	    			AlertBox.showAlertBoxWithOneButton("Warning", "Please try again", getActivity());
	    		}
	         } 
	    }, 4000);
	}
	/**
	 * Without a promo coupon to show, the list holds the regular coupons alone.
	 */
	private void refreshWithoutPromo()
	{
		mHud.dismiss();
		if(CouponsFragment.this.isAdded())
		{
			couponArray.clear();
			refreshTable();
		}
	}
	/**
	 * Opens a new loading dialog and requests the regular coupons. couponsCallback then appends
	 * them to whatever couponArray already holds.
	 */
	private void refreshTable()
	{
		Log.i("coupon frag", "refresh");
		mHud = new ProgressDialog(getActivity());
		mHud.setMessage(getString(R.string.loading));
		mHud.show();
		new RequestManager(getActivity()).createRequestGetCoupons(couponsCallback);
		
		PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		

	}
	/**
	 * Each element is parsed on its own, so one bad element is skipped while the rest are kept.
	 * For example, with a promo coupon and three elements, one lacking "expire", the list ends up
	 * with three coupons. Regular coupons take their title from "title" and read isRenewable as a
	 * JSON boolean.
	 */
	private  void generateCouponsArray(JSONArray couponsJSONArray)
	{
		Log.e("YOLO", couponsJSONArray.toString());
		for(int i = 0 ; i<couponsJSONArray.length(); i++)
		{
			
				try {
					boolean isRenewable = couponsJSONArray.getJSONObject(i).getBoolean("isRenewable");
					String expire = couponsJSONArray.getJSONObject(i).getString("expire");
					String id = couponsJSONArray.getJSONObject(i).getString("idCouponUser");
					String description = couponsJSONArray.getJSONObject(i).getString("description");
					String title = couponsJSONArray.getJSONObject(i).getString("title");
					
	    			
	    			couponArray.add(new Coupon(title, description, id, expire,isRenewable, refreshCallback, getActivity(),"0"));
				} catch (JSONException e) {
				
					e.printStackTrace();
				}
			
		}
		// Only a non-empty list builds an adapter; an empty one leaves the list view and
		// couponsAdapter unchanged.
		if (couponArray != null && !couponArray.isEmpty()) {
			updateCouponsUI(couponArray);
		}

	}
		private void updateCouponsUI( ArrayList<Coupon> couponsArray) {

		if (mListViewCoupon != null) {

			// A new adapter is built on each update, and its callback is null. Rows still reach
			// refreshCallback through the Coupon objects themselves.
			couponsAdapter = new CouponsAdapter(getActivity(), couponsArray, null);
			mListViewCoupon.setAdapter(couponsAdapter);
			mHud.dismiss();
		}

		}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated to
	 * the activity.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}
	
	/**
	 * Posts the alert to the main looper, so callbacks that run on another thread can still show
	 * it. getActivity is read when this is called and again when the runnable runs.
	 */
	private void showError(final DefaultErrorMessage errormessage)
	{
		
		Handler mainHandler = new Handler(getActivity().getMainLooper());

		Runnable myRunnable = new Runnable() {
		    @Override
		    public void run() {
		       	
		    	AlertBox.showAlertBoxWithOneButton(errormessage, getActivity());
		    	
		    	
		    }
		};
		mainHandler.post(myRunnable);
	}
}
