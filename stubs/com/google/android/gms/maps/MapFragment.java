// Stand-in for Google Play services maps (a renderer that can't be had here): only what the app calls.
package com.google.android.gms.maps;

import android.app.Fragment;

public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public GoogleMap getMap() {
        return map;
    }

}
