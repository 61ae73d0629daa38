/*
 * Backs a list view of Coupon rows by letting each Coupon build its own row view. The adapter
 * passes along the inflater, context and callback it was given.
 */
package com.dorbero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dorbero.object.Callback;
import com.dorbero.object.Coupon;

import java.util.List;

/**
 * Reads rows straight from the list given at construction, so getView looks up positions in that
 * same list.
 */
public class CouponsAdapter extends ArrayAdapter<Coupon> {
	public static enum RowType {
		LIST_ITEM, HEADER_ITEM
	}

	private List<Coupon> mCouponsArray;
	private final LayoutInflater mInflater;
	private final Context mContext;
	private final Callback mCallback;
	public CouponsAdapter(Context context, List<Coupon> couponsArray,Callback callback) {
		super(context, 0, couponsArray);
		mCallback = callback;
		mCouponsArray = couponsArray;
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	
	@Override
	public int getViewTypeCount() {
		// Reports two view types, one for each RowType constant.
		return RowType.values().length;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Convert-view recycling is up to Coupon.getView, which receives the recycled view
		// unchanged. The layout id 0 given to super is never used here.
		return mCouponsArray.get(position).getView(convertView, mInflater, mContext,mCallback);
	}

	
}
