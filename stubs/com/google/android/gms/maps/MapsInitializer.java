// Stand-in for Google Play services maps (a renderer that can't be had here): only what the app calls.
// Nothing needs setting up, as nothing is drawn.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {

    public static int initialize(Context context) {
        return 0;
    }

}
