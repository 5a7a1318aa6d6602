// Stand-in for Google Play services' GoogleApiClient (not served here): only its connection
// failure listener, which the older client's listener type accepts.
package com.google.android.gms.common.api;

import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * Declares no client methods, unlike the library's type.
 */
public interface GoogleApiClient {

    interface OnConnectionFailedListener extends GooglePlayServicesClient.OnConnectionFailedListener {
    }
}
