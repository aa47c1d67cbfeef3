// Stand-in for Google Maps' MapsInitializer (play-services-maps), for this build: the stand-in
// map needs no renderer, so initialising always succeeds (ConnectionResult.SUCCESS).
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    public static synchronized int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
