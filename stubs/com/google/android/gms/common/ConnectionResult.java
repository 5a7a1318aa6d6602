// Stand-in for Google Play services' ConnectionResult (Play services are not served here): the
// result handed to a failed connection's listener.
package com.google.android.gms.common;

/**
 * Carries no error code, unlike the library's class.
 */
public class ConnectionResult {
}
