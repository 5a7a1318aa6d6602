// Stand-in for Google Maps' Marker (not served here): a marker kept on a GoogleMap stand-in, with
// an id unique on its map.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Offers no getters for its options, unlike the library's.
 */
public final class Marker {

    private final String mId;
    private final MarkerOptions mOptions;
    private final List<Marker> mMapMarkers;

    public Marker(String id, MarkerOptions options, List<Marker> mapMarkers) {
        mId = id;
        mOptions = options;
        mMapMarkers = mapMarkers;
    }

    public String getId() {
        return mId;
    }

    public void remove() {
        mMapMarkers.remove(this);
    }
}
