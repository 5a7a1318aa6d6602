// Stand-in for Google Maps' MapFragment (the Maps renderer is not served here): a fragment with a
// plain view whose GoogleMap stand-in keeps markers and draws nothing.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Never null; the library's returns null before the map is ready.
     */
    public final GoogleMap getMap() {
        return mMap;
    }
}
