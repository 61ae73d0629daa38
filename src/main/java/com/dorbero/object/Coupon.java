/*
 * Holds one coupon's data and renders it as a list row. Tapping the row opens the CouponDetail
 * screen and passes every field as a string Intent extra. getView delegates to getViewSwitch,
 * which reuses or inflates the cell_coupons layout and fills in the title and description. The
 * activity given to the constructor is the one used to start the detail screen.
 */
package com.dorbero.object;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorbero.CouponDetail;
import com.dorbero.R;

public class Coupon {
	
	private String title;
	private String description;
	private String id;
	private String expire;
	private boolean isRenewable;
	private String isPromo;
	private Activity mActivity;
	private View mView;
	private Callback callback;

	public Coupon(String title, String description, String id, String expire, boolean isRenewable, Callback callback, Activity activity, String isPromo) {
		this.title = title;
		this.description = description;
		this.id = id;
		this.expire = expire;
		this.isRenewable = isRenewable;
		this.mActivity=activity;
		this.callback=callback;
		this.isPromo=isPromo;
	}
	
	/**
	 * The context and callback arguments are ignored; the listener and the activity come from the
	 * constructor instead.
	 */
	public View getView(View convertView, LayoutInflater inflater, Context context,	Callback callback) {
		
		return getViewSwitch(convertView, inflater, context);
		
	}
	
	private View.OnClickListener onclick= new View.OnClickListener(){

		@Override
		public void onClick(View arg0) {
			startDetailActivity();
		}
		
	};
private View getViewSwitch(View convertView, LayoutInflater inflater, Context context) {
		
		// A row is inflated only when there is no view to recycle; either way it gets this
		// coupon's click listener.
		if (convertView == null) {
			convertView = inflater.inflate( R.layout.cell_coupons,null);
		}
		convertView.setOnClickListener(onclick);
		// Records the last row view this coupon was bound to.
		mView=convertView;
		
		TextView title = (TextView) convertView.findViewById(R.id.title_coupon_cell);
		title.setText(this.title);

		TextView description = (TextView) convertView.findViewById(R.id.description_coupon_cell);
		description.setText(this.description);
		
		return convertView;
	}

private void startDetailActivity() {
	
	Intent intent=new Intent(mActivity,CouponDetail.class);
	intent.putExtra("couponTitleMessage", title);
	intent.putExtra("couponDetailsMessage", description);
	intent.putExtra("couponExpiryMessage", expire);
	// The flag is sent as the text "true" or "false" rather than as a boolean extra, so the
	// receiver must read it as a string.
	intent.putExtra("couponIsRenewable", isRenewable?"true":"false");
	intent.putExtra("couponId", id);
	intent.putExtra("isPromo", isPromo);
	mActivity.startActivity(intent);
	
}


}
