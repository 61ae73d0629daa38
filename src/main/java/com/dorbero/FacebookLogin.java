/*
 * Signs a guest in with Facebook. The button starts FacebookHelper's login, and the activity's
 * results are passed on so the SDK can report back through the IFacebookHelper methods here. The
 * token arrives through getAccessToken before onUserDetails, and onUserDetails sends the Facebook
 * id, name, email, token and birthday to RequestManager's login request. On success the id is
 * stored under "userid" and MainActivity is started before this screen finishes; a cancel, an
 * error or a refused login ends in a one-button alert.
 */
package com.dorbero;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.dorbero.helpers.FacebookHelper;
import com.dorbero.interfaces.IFacebookHelper;
import com.dorbero.network.RequestManager;
import com.dorbero.object.AlertBox;
import com.dorbero.object.Callback;
import com.dorbero.object.DefaultErrorMessage;

/**
 * The sign-in screen. Facebook's user details are sent to /login/login/; once the API accepts
 * them the Facebook id is kept as "userid" and MainActivity starts again.
 */
public class FacebookLogin extends Activity implements IFacebookHelper {

	private FacebookHelper mFbHelper;
	/**
	 * Starts empty and is filled by getAccessToken; FacebookHelper calls that before it starts the
	 * details request, so onUserDetails sends the token of the current sign-in.
	 */
	private String mToken = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facebook_login);
		mFbHelper = new FacebookHelper(this, this);

		findViewById(R.id.btnFacebook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFbHelper.login();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forward the helper's CallbackManager never sees the login result, and none
		// of the callbacks below would run.
		mFbHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCancel() {
		AlertBox.showAlertBoxWithOneButton(getString(R.string.title_activity_facebook_login),
				getString(R.string.cancelled), this);
	}

	@Override
	public void getAccessToken(String token) {
		mToken = token;
	}

	@Override
	public void onError(FacebookException e) {
		AlertBox.showAlertBoxWithOneButton(getString(R.string.error), e.getMessage(), this);
	}

	@Override
	public void onSuccess(LoginResult loginResult, Profile profile) {
	}

	@Override
	public void onUserDetails(String email, String name, final String id, String dob, String user_photo,
			String url, LoginResult loginResult) {
		new RequestManager(this).createRequestLogin(id, name, email, mToken, dob, "", new Callback() {

			@Override
			public void handleSuccess(Object... arg) {
				// commit writes at once, so the id is stored before the next activity starts.
				PreferenceManager.getDefaultSharedPreferences(FacebookLogin.this).edit()
						.putString("userid", id).commit();
				Intent intent = new Intent(FacebookLogin.this, MainActivity.class);
				// If a MainActivity is already in the task, CLEAR_TOP closes the activities above
				// it and starts it again; finish() still closes this screen when there is none.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}

			@Override
			public void handleFail(Object... arg) {
				// Same split as CouponDetail: only a lone DefaultErrorMessage gets its own text.
				if (arg.length == 1 && arg[0] instanceof DefaultErrorMessage) {
					AlertBox.showAlertBoxWithOneButton((DefaultErrorMessage) arg[0], FacebookLogin.this);
				} else {
					AlertBox.showAlertBoxWithOneButton(getString(R.string.error), getString(R.string.error),
							FacebookLogin.this);
				}
			}
		}, "");
	}

	@Override
	public void sharePostResponse(String postId, boolean errorCode) {
	}

}
