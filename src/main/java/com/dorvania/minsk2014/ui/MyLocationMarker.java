/*
 * Map marker with a person icon that follows a Location and keeps the last Location it was given.
 */
package com.dorvania.minsk2014.ui;

import android.content.Context;
import android.location.Location;

import com.dorvania.minsk2014.R;

import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class MyLocationMarker extends Marker {

    private Location mLocation;

    public MyLocationMarker(Context context, MapView mapView, Location location) {

        super(mapView);

        setIcon(context.getResources().getDrawable(R.drawable.person));
        setPosition(location);
    }

    /**
     * A null location is ignored, so the marker keeps its previous position and getLocation its
     * previous value; if the constructor gets null, getLocation stays null.
     */
    public void setPosition(Location location) {
        if(location != null) {
            mLocation = location;
            super.setPosition(new GeoPoint(location.getLatitude(), location.getLongitude()));
        }
    }

    public Location getLocation() {
        return mLocation;
    }
}
