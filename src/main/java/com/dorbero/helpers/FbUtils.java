package com.dorbero.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a page in the installed app when possible, otherwise in the browser.
 */
public class FbUtils {
	
	/**
	 * Check facebook app installed or not and then open page.
	 *
	 *
	 * @param context the context
	 * @param id the id
	 */
	public static void openPageByFacebookIntent(Context context, String id) {
		Intent intent = null;

		try {
			// This throws if the app is not installed, so the catch falls back to the web URL.
			context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + id));
		} catch (Exception e) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + id));
		}
		
		if (intent != null) {
			// Starting an activity from a non-activity context requires a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

}
