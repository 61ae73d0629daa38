/*
 * Builds one row of the reviews list for a site. It inflates a cell_reviews view or reuses the one
 * given, and sets a click listener that opens the site's URL with ACTION_VIEW. It then starts a
 * download of the logo bytes, which are decoded into the row's ImageView when they arrive; a
 * failed download is only logged. Every row's download goes through one static AsyncHttpClient.
 */
package com.dorbero.object;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.dorbero.R;

import org.apache.http.Header;

/**
 * A review site row: the site's logo, loaded from imageUrl. A tap hands the site's URL to
 * whatever app handles ACTION_VIEW.
 */
public class Review {

	/**
	 * Created once and shared by every Review instance.
	 */
	private static final AsyncHttpClient IMAGE_CLIENT = new AsyncHttpClient();

	private String url;
	private String imageUrl;
	private Activity mActivity;

	public Review(String url, String imageUrl, Callback callback, Activity activity) {
		this.url = url;
		this.imageUrl = imageUrl;
		this.mActivity = activity;
	}

	public View getView(View convertView, LayoutInflater inflater, Context context, Callback callback) {

		return getViewSwitch(convertView, inflater, context);

	}

	/**
	 * Reads url at click time from this Review, so the row opens the site it was last built for.
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mActivity.startActivity(intent);
		}

	};

	private View getViewSwitch(View convertView, LayoutInflater inflater, Context context) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cell_reviews, null);
		}
		// A recycled row gets this site's listener, not the one of the row it showed before.
		convertView.setOnClickListener(onclick);

		final ImageView logo = (ImageView) convertView.findViewById(R.id.logo_review);
		// Each call to getView starts a new download, even for a site shown before; nothing is
		// cached here.
		IMAGE_CLIENT.get(imageUrl, new BinaryHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				// decodeByteArray gives null for bytes that are not an image, and the view is then
				// left without a bitmap.
				logo.setImageBitmap(BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
				Log.e("Review", "logo not loaded from " + imageUrl);
			}
		});

		return convertView;
	}

}
