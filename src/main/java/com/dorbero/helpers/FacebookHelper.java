/*
 * Wraps the Facebook SDK sign-in for one activity. The constructor registers a login callback with
 * LoginManager through this helper's own CallbackManager. login() starts a sign-in that asks for
 * the profile, the email and the birthday. The activity must pass its results to onActivityResult
 * here for the outcome to arrive. On success the listener gets onSuccess, then the token, then
 * onUserDetails once an asynchronous Graph "me" request completes; a cancel or an error is passed
 * straight on.
 */
package com.dorbero.helpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dorbero.interfaces.IFacebookHelper;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Starts a Facebook sign-in for the activity and reports its outcome to the IFacebookHelper.
 * The activity passes its results on through onActivityResult.
 */
public class FacebookHelper {

	private final Activity mActivity;
	private final IFacebookHelper mListener;
	/**
	 * Created per helper; only results fed to this manager through onActivityResult reach the
	 * callback registered in the constructor.
	 */
	private final CallbackManager mCallbackManager = CallbackManager.Factory.create();

	public FacebookHelper(Activity activity, IFacebookHelper listener) {
		mActivity = activity;
		mListener = listener;
		LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				mListener.onSuccess(loginResult, Profile.getCurrentProfile());
				// The token is handed over before the details request starts, so the listener
				// already holds it when onUserDetails runs.
				mListener.getAccessToken(loginResult.getAccessToken().getToken());
				requestUserDetails(loginResult);
			}

			@Override
			public void onCancel() {
				mListener.onCancel();
			}

			@Override
			public void onError(FacebookException error) {
				mListener.onError(error);
			}
		});
	}

	public void login() {
		LoginManager.getInstance().logInWithReadPermissions(mActivity,
				Arrays.asList("public_profile", "email", "user_birthday"));
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	private void requestUserDetails(final LoginResult loginResult) {
		GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject user, GraphResponse response) {
						// optString gives an empty string for a field that is absent, such as an
						// email the user did not share, so the listener gets "" rather than null.
						mListener.onUserDetails(user.optString("email"), user.optString("name"), user.optString("id"),
								user.optString("birthday"), user.optString("picture"), user.optString("link"),
								loginResult);
					}
				});
		Bundle parameters = new Bundle();
		// Limits the answer to these fields; each field read in onCompleted is listed here.
		parameters.putString("fields", "id,name,email,birthday,picture,link");
		request.setParameters(parameters);
		request.executeAsync();
	}

}
