// Stand-in for Google Maps' CameraUpdate (play-services-maps), for this build: a camera move,
// worked out from the current camera and the map's size in dp when the map applies it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move {
        CameraPosition apply(CameraPosition from, float widthDp, float heightDp);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
