// Stand-in for Google Maps' UiSettings (play-services-maps), for this build: the map's control
// switches, kept as state (no controls are drawn).
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean myLocationButton = true, compass = true, zoomControls;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }
}
