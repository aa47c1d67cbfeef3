// Stand-in for Play services' LocationServices (play-services-location), for this build.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.PendingResult;

/**
 * Settings checks run at once against Android's own providers, not through Play services.
 */
public final class LocationServices {
    public static final Api API = new Api();
    public static final SettingsApi SettingsApi = (client, request) -> new PendingResult<>(SettingsClient.check(client.getContext(), request));

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
