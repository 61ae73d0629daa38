/*
 * Shows one- or two-button alert dialogs for an activity. The one-button overloads funnel into
 * showAlertBoxWithOneButtonAndAction. That method and the two-button one build the dialog inside a
 * Runnable posted to a Handler on the activity's main looper, so they can be called from any
 * thread. The dialog appears only when the main thread runs that Runnable, which happens after the
 * method has returned.
 */
package com.dorbero.object;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

public class AlertBox {
	
	/**
	 * showAlertBoxWithOneButton
	 */
	public static void showAlertBoxWithOneButton(DefaultErrorMessage errorObject, Activity activity){
		// Passes on the error object's title and description only; its error code plays no part in
		// the dialog.
		showAlertBoxWithOneButton(errorObject.getTitle(), errorObject.getDescription(), activity);
	}
	
	/**
	 * showAlertBoxWithOneButton
	 */
	public static void showAlertBoxWithOneButton(String title, String message, Activity activity){
		// The empty body means a tap does nothing beyond the dismissal AlertDialog already
		// performs for its buttons.
		DialogInterface.OnClickListener DIClick = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				
			}
		};
		// The button is labelled with the platform string android.R.string.yes.
		showAlertBoxWithOneButtonAndAction(title, message, activity.getString(android.R.string.yes), DIClick, activity);

	}
	
	/** showAlertBoxWithOneButtonAndAction And Action
	 * 
	 * @param title
	 * @param message
	 * @param activity
	 */
	public static void showAlertBoxWithOneButtonAndAction(final String title,final String message,final String textButton, final DialogInterface.OnClickListener DIClick, final Activity activity){
		// Convert to Main THread
		Handler mainHandler = new Handler(activity.getMainLooper());

		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(title).setMessage(message)
						.setPositiveButton(textButton,DIClick).show();
			}
		};
		// post returns at once, so the caller cannot assume the dialog is already on screen.
		mainHandler.post(myRunnable);

	}
	
	/** showAlertBoxWithTwoButtonAndAction And Action
	 * 
	 * @param title
	 * @param message
	 * @param textButtonYes
	 * @param clickYes
	 * @param textButtonNo
	 * @param clickNo
	 * @param activity
	 */
	public static void showAlertBoxWithTwoButtonsAndActions(final String title,final String message,final String textButtonYes, final DialogInterface.OnClickListener clickYes,final String textButtonNo, final DialogInterface.OnClickListener clickNo, final Activity activity) {

		Handler mainHandler = new Handler(activity.getMainLooper());

		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
				dialog.setTitle(title).setMessage(message)
						.setPositiveButton(textButtonYes,clickYes )
						.setNegativeButton(textButtonNo, clickNo)
						.show();

			}
		};
		// Uses the same main-thread posting as the one-button variant; here a negative button is
		// added beside the positive one.
		mainHandler.post(myRunnable);
		
	}
}
