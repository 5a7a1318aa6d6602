/*
 * Overlay item for a subway station, using the subway id as a string for its uid, the name as
 * title, an empty snippet and the subway icon. It keeps the Subway for lookup.
 */
package com.dorvania.minsk2014.ui;

import android.content.Context;

import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.api.entity.Subway;

import org.osmdroid.views.overlay.OverlayItem;

public class MetroOverlayItem extends OverlayItem {

    private Subway mSubway;

    public MetroOverlayItem(Context context, Subway subway) {
        super(subway.id + "", subway.name, "", subway.getGeoPoint());
        mSubway = subway;
        setMarker(context.getResources().getDrawable(R.drawable.icon_subway));
    }

    public Subway getSubway() {
        return mSubway;
    }
}
