// Stand-in for Google Play services maps (a renderer that can't be had here): only what the app calls.
// The stand-in is always there, so it reports success.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

}
