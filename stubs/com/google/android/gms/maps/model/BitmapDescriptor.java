// Stand-in for Google Maps' BitmapDescriptor (not served here): names a marker's icon resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
