// Stand-in for Play services' LocationCallback (play-services-location), for this build.
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
