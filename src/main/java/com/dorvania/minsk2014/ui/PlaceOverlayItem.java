/*
 * Overlay item for a Place, titled with its name and described by its description at its latLng;
 * it keeps the Place for lookup.
 */
package com.dorvania.minsk2014.ui;

import android.content.Context;

import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.api.entity.Place;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

public class PlaceOverlayItem extends OverlayItem {

    private Place mPlace;

    public PlaceOverlayItem(Context context, Place place) {
        super(place.name, place.description, new GeoPoint(place.latLng.latitude, place.latLng.longitude));
        mPlace = place;
        int id = Place.getPlaceIconForCategory(context, place.category);
        // A category with no icon gives id 0, which falls back to the launcher icon.
        if(id == 0) {
            id = R.drawable.ic_launcher;
        }
        setMarker(context.getResources().getDrawable(id));

    }

    public Place getPlace() {
        return mPlace;
    }
}
