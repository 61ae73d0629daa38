// Stand-in for the Facebook SDK (a sign-in service that can't be had here): only what the app calls.
// The token keeps the user's fields that came back with it, for GraphRequest to answer from.
package com.facebook;

import android.os.Bundle;

public class AccessToken {

    private final String token;
    final Bundle user;

    public AccessToken(String token, Bundle user) {
        this.token = token;
        this.user = user;
    }

    public String getToken() {
        return token;
    }

}
