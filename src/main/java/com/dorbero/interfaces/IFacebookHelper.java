/*
 * Callbacks that an implementer receives from a Facebook login and sharing flow: cancel, error or
 * success events, the access token, the user's profile details, and the result of sharing a post.
 */
package com.dorbero.interfaces;

import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

public interface IFacebookHelper {

  void onCancel();
  void getAccessToken(String token);
  void onError(FacebookException e);
  void onSuccess(LoginResult loginResult, Profile profile);
  void onUserDetails(String email, String name, String id,
      String dob, String user_photo, String url, LoginResult loginResult);
  void sharePostResponse(String postId, boolean errorCode);
  
}
