// Stand-in for Google Maps' BitmapDescriptorFactory (play-services-maps), for this build.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Works uninitialised; Maps' factory throws until maps are initialised.
 */
public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0);
    }

    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor(null, 0);
    }
}
