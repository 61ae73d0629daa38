/*
 * Backs a list view of Review rows by letting each Review build its own row view. The adapter
 * passes along the inflater, context and callback it was given.
 */
package com.dorbero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dorbero.object.Callback;
import com.dorbero.object.Review;

import java.util.List;

/**
 * Reads rows straight from the list given at construction, so getView looks up positions in that
 * same list.
 */
public class ReviewsAdapter  extends ArrayAdapter<Review> {
	public static enum RowType {
		LIST_ITEM, HEADER_ITEM
	}

	private List<Review> mReviewsArray;
	private final LayoutInflater mInflater;
	private final Context mContext;
	private final Callback mCallback;
	public ReviewsAdapter(Context context, List<Review> reviewsArray,Callback callback) {
		super(context, 0, reviewsArray);
		mCallback = callback;
		mReviewsArray = reviewsArray;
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
		// Convert-view recycling is up to Review.getView, which receives the recycled view
		// unchanged. The layout id 0 given to super is never used here.
		return mReviewsArray.get(position).getView(convertView, mInflater, mContext,mCallback);
	}

	
}
