/*
 * Shows a list of places as markers on a Google map and opens a place's details when its info
 * window is tapped. onViewCreated centres the camera on the first place, installs the info window
 * adapter and the click listener, and adds one marker per place, recording each marker id against
 * its Place in mPlacesMap. Both callbacks look up the tapped marker's id in that map. A marker
 * missing from it gets no details screen, and its info window shows the shared view as it was last
 * filled.
 */
package com.dorvania.minsk2014.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.activity.PlaceDetailsActivity;
import com.dorvania.minsk2014.api.entity.Place;
import com.dorvania.minsk2014.utils.ResourceUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlaceGoogleMapFragment extends MapFragment {

    private static final String PARAM_PLACE = "param_place";

    private Context mAppContext;
    /**
     * Keys are marker ids; onViewCreated clears the map and refills it each time it adds markers.
     */
    private Map<String, Place> mPlacesMap = new HashMap<>();

    private GoogleMap.InfoWindowAdapter mInfoWindowAdapter = new GoogleMap.InfoWindowAdapter() {

        // Inflated lazily once, then reused and refilled for every marker.
        private View mWindowView;

        @Override
        public View getInfoWindow(Marker marker) {
            if (mWindowView == null) {
                mWindowView = LayoutInflater.from(mAppContext).inflate(R.layout.info_window_place, null, false);
            }

            final ImageView placeLogo = (ImageView) mWindowView.findViewById(R.id.place_logo);
            if (mPlacesMap.containsKey(marker.getId())) {
                Place place = mPlacesMap.get(marker.getId());
                ((TextView) mWindowView.findViewById(R.id.title)).setText(place.name);
                ((TextView) mWindowView.findViewById(R.id.description)).setText(place.address);
                // The first image URL serves as the logo; with no images, url stays null and
                // Picasso shows only the category placeholder.
                String url = (place.imageUrls != null && !place.imageUrls.isEmpty()) ? place.imageUrls.get(0) : null;
                placeLogo.setVisibility(View.VISIBLE);
                Picasso.with(getActivity())
                        .load(url)
                        .fit()
                        .centerCrop()
                        .placeholder(ResourceUtils.getDefaultPlacePhoto(mAppContext.getResources(), place.category))
                        .into(placeLogo);
                mWindowView.findViewById(R.id.place_text_description_container).setVisibility(View.VISIBLE);
                mWindowView.findViewById(R.id.subway_container).setVisibility(View.GONE);
            }

            return mWindowView;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // getInfoWindow always returns a view, which replaces the whole window, so these
            // contents are never asked for.
            return null;
        }
    };

    private GoogleMap.OnInfoWindowClickListener mOnInfoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {

        @Override
        public void onInfoWindowClick(Marker marker) {
            if (mPlacesMap.containsKey(marker.getId())) {
                Place place = mPlacesMap.get(marker.getId());
                PlaceDetailsActivity.launch(getActivity(), place);
            }
        }
    };


    /**
     * The places travel as a Parcelable list under the same key that onViewCreated reads.
     */
    public static PlaceGoogleMapFragment newInstance(ArrayList<Place> defaultPlaces) {
        PlaceGoogleMapFragment fragment = new PlaceGoogleMapFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList(PARAM_PLACE, defaultPlaces);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The info window is inflated from this application context.
        mAppContext = activity.getApplicationContext();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ArrayList<Place> places = getArguments().getParcelableArrayList(PARAM_PLACE);

        // getMap returns null while the map is unavailable, and then no camera, listeners or
        // markers are set up.
        GoogleMap map = getMap();
        if (map != null) {
            map.setMyLocationEnabled(true);

            // At least one place is needed here, because an empty list throws on get(0).
            Place initialPlace = places.get(0);
            // Zoom level 12 frames the city around the first place.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(initialPlace.latLng, 12));

            //--- add markers
            map.setInfoWindowAdapter(mInfoWindowAdapter);
            map.setOnInfoWindowClickListener(mOnInfoWindowClickListener);

            mPlacesMap.clear();
            for (Place place : places) {
                Marker placeMarker = map.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(Place.getPlaceIconForCategory(mAppContext, place.category)))
                        .title(place.name)
                        .snippet(place.description)
                        .position(place.latLng));
                // addMarker's id becomes the key that both info window callbacks look up.
                mPlacesMap.put(placeMarker.getId(), place);
            }
        }
    }
}
