// Stand-in for Play services' SettingsClient (play-services-location), for this build: the
// settings fit a request when Android's location providers it needs are on (GPS for high
// accuracy, GPS or network otherwise); if not, the answer is RESOLUTION_REQUIRED with the
// system's location settings screen as the resolution.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final Context context;

    public SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationSettingsResult r = check(context, request);
        return r.getStatus().isSuccess() ? Tasks.forResult(new LocationSettingsResponse(r)) : Tasks.forException(new ResolvableApiException(r.getStatus()));
    }

    static LocationSettingsResult check(Context context, LocationSettingsRequest request) {
        LocationManager m = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = m.isProviderEnabled(LocationManager.GPS_PROVIDER), network = m.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        for (LocationRequest r : request.requests) {
            if (r.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY ? !gps : !gps && !network) {
                PendingIntent settings = PendingIntent.getActivity(context, 0, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
                return new LocationSettingsResult(new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "location settings off", settings));
            }
        }
        return new LocationSettingsResult(Status.RESULT_SUCCESS);
    }
}
