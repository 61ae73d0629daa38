// Stand-in for the Facebook SDK (a sign-in service that can't be had here): only what the app calls.
// Sign-in asks the Facebook app through an activity result of request 64206. Its answer comes back
// in the Intent: RESULT_CANCELED is a cancel, an "error_message" extra an error, and otherwise the
// "access_token" extra with the user's fields ("id", "name", "email", "birthday", ...) as extras.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {

    private static final int LOGIN_REQUEST_CODE = 64206;

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.LOGIN");
        intent.putExtra("scope", TextUtils.join(",", permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED || data == null) {
                    callback.onCancel();
                } else if (data.hasExtra("error_message")) {
                    callback.onError(new FacebookException(data.getStringExtra("error_message")));
                } else if (!data.hasExtra("access_token")) {
                    callback.onError(new FacebookException("No access token in the sign-in answer"));
                } else {
                    Bundle user = data.getExtras();
                    Profile.setCurrentProfile(new Profile(user.getString("id"), user.getString("name")));
                    callback.onSuccess(new LoginResult(new AccessToken(user.getString("access_token"), user)));
                }
            }
        });
    }

}
