// Stand-in for Play services' LocationSettingsResponse (play-services-location), for this build.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Response;

public class LocationSettingsResponse extends Response<LocationSettingsResult> {
    public LocationSettingsResponse(LocationSettingsResult result) {
        super(result);
    }
}
