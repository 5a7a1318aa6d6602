/*
 * One info window serves both place and subway markers, and onOpen checks the marker type to fill
 * the same inflated view for either. For a PlaceMarker it shows name, address and a photo, and a
 * click opens the place details screen. For any other marker, which it treats as a MetroMarker, it
 * shows only the station name.
 */
package com.dorvania.minsk2014.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.activity.PlaceDetailsActivity;
import com.dorvania.minsk2014.api.entity.Place;
import com.dorvania.minsk2014.api.entity.Subway;
import com.dorvania.minsk2014.utils.ResourceUtils;
import com.squareup.picasso.Picasso;

import org.osmdroid.bonuspack.overlays.InfoWindow;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.views.MapView;

public class PlaceMarkerInfoWindow extends InfoWindow {

    private Activity mActivity;
    public PlaceMarkerInfoWindow(Activity activity, MapView mapView) {
        super(R.layout.info_window_place, mapView);
        mActivity = activity;
    }

    @Override
    public void onOpen(Object o) {
        final Marker marker = (Marker) o;
        ImageView imageView = (ImageView) mView.findViewById(R.id.place_logo);
        // The view is reused between marker types, so each branch sets its own click listener and
        // the visibility of the image, description and subway containers.
        if(marker instanceof PlaceMarker) {
            final Place place = ((PlaceMarker) marker).getPlace();
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlaceDetailsActivity.launch(mActivity, place);
                }
            });
            ((TextView)mView.findViewById(R.id.title)).setText(place.name);
            ((TextView)mView.findViewById(R.id.description)).setText(place.address);
            // Only the first image URL is used; with no images the url stays null and the category
            // placeholder is what shows.
            String imageUrl = null;
            if(place.imageUrls != null && !place.imageUrls.isEmpty()) {
                imageUrl = place.imageUrls.get(0);
            }
            imageView.setVisibility(View.VISIBLE);
            Picasso.with(mActivity).load(imageUrl)
                    .fit()
                    .centerCrop()
                    .placeholder(ResourceUtils.getDefaultPlacePhoto(mActivity.getResources(), place.category))
                    .into(imageView);
            mView.findViewById(R.id.place_text_description_container).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.subway_container).setVisibility(View.GONE);
        } else {

            // Cleared so a subway window never keeps a click listener left over from a previous
            // place.
            mView.setOnClickListener(null);

            Subway subway = ((MetroMarker) marker).getSubway();
            ((TextView) mView.findViewById(R.id.subway_name)).setText(subway.name);
            mView.findViewById(R.id.subway_container).setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            mView.findViewById(R.id.place_text_description_container).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClose() {

    }
}
