/*
 * Info window for subway markers that copies the marker's title into its title view on open and
 * does nothing on close. It casts the opened object, so it must be attached to MetroMarker
 * instances.
 */
package com.dorvania.minsk2014.ui;

import android.widget.TextView;

import com.dorvania.minsk2014.R;

import org.osmdroid.bonuspack.overlays.InfoWindow;
import org.osmdroid.views.MapView;

public class MetroMarkerInfoWindow extends InfoWindow {

    public MetroMarkerInfoWindow(MapView mapView) {
        super(R.layout.info_window_metro, mapView);
    }

    @Override
    public void onOpen(Object o) {
        MetroMarker marker = (MetroMarker) o;
        TextView title = (TextView)mView.findViewById(R.id.title);
        title.setText(marker.getTitle());
    }

    @Override
    public void onClose() {

    }
}
