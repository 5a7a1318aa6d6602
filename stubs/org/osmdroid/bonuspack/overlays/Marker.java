// Stand-in for osmbonuspack's Marker (osmbonuspack is not served here): an overlay on osmdroid's
// MapView that draws its icon with the bottom centre at its position and opens its info window
// when the icon is tapped.
package org.osmdroid.bonuspack.overlays;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class Marker extends Overlay {

    private Drawable mIcon;
    private GeoPoint mPosition;
    private String mTitle;
    private String mSnippet;
    private InfoWindow mInfoWindow;
    private final Rect mBounds = new Rect();

    public Marker(MapView mapView) {
        super(mapView.getContext());
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public void setPosition(GeoPoint position) {
        mPosition = position;
    }

    public void setInfoWindow(InfoWindow infoWindow) {
        mInfoWindow = infoWindow;
    }

    private boolean updateBounds(MapView mapView) {
        // Without an icon nothing is drawn or hit here; the library's marker starts with a default
        // icon.
        if (mIcon == null || mPosition == null) {
            return false;
        }
        Point point = mapView.getProjection().toPixels(mPosition, null);
        int width = Math.max(mIcon.getIntrinsicWidth(), 1);
        int height = Math.max(mIcon.getIntrinsicHeight(), 1);
        mBounds.set(point.x - width / 2, point.y - height, point.x + width / 2, point.y);
        return true;
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (!shadow && updateBounds(mapView)) {
            mIcon.setBounds(mBounds);
            mIcon.draw(canvas);
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        boolean hit = updateBounds(mapView) && mBounds.contains((int) event.getX(), (int) event.getY());
        if (hit && mInfoWindow != null) {
            mInfoWindow.open(this, mPosition, 0, -mBounds.height());
        }
        return hit;
    }
}
