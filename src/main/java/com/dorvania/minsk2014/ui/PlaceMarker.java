/*
 * Wraps a Place as an osmdroid map marker, with its name as title, its address as snippet and its
 * category icon, placed at its geo point. It keeps the Place so the shared info window can read it
 * back.
 */
package com.dorvania.minsk2014.ui;

import android.content.Context;

import com.dorvania.minsk2014.api.entity.Place;

import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.views.MapView;

public class PlaceMarker extends Marker {

    private Place mPlace;

    public PlaceMarker(Context context, MapView mapView, Place place, PlaceMarkerInfoWindow infoWindow) {
        super(mapView);
        mPlace = place;
        setTitle(place.name);
        setSnippet(place.address);
        setIcon(context.getResources().getDrawable(Place.getPlaceIconForCategory(context, place.category)));
        setPosition(place.getGeoPoint());
        setInfoWindow(infoWindow);
    }

    public Place getPlace() {
        return mPlace;
    }
}
