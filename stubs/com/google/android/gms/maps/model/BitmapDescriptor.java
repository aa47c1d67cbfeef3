// Stand-in for Google Maps' BitmapDescriptor (play-services-maps), for this build: the image a
// marker shows, kept as a bitmap or a drawable resource id (none of them: the default pin).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;
    final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
