/*
 * Wraps a Subway as an osmdroid map marker, titled with the station name and placed at its geo
 * point with the subway icon. It keeps the Subway for later reads and uses the place info window,
 * which also handles subway markers.
 */
package com.dorvania.minsk2014.ui;

import android.content.Context;

import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.api.entity.Subway;

import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.views.MapView;

public class MetroMarker extends Marker {

    private Subway mSubway;

    public MetroMarker(Context context, MapView mapView, Subway subway, PlaceMarkerInfoWindow infoWindow) {
        super(mapView);
        mSubway = subway;
        setTitle(subway.name);
        setIcon(context.getResources().getDrawable(R.drawable.icon_subway));
        setPosition(subway.getGeoPoint());
        setInfoWindow(infoWindow);
    }

    public Subway getSubway() {
        return mSubway;
    }
}
