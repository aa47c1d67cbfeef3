// Stand-in for Google Maps' Marker (play-services-maps), for this build: a marker's state on the
// map that holds it (nothing is drawn); remove() takes it off that map.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Object> map;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private boolean infoWindowShown;

    public Marker(MarkerOptions o, Collection<Object> map) {
        if (o.getPosition() == null) throw new IllegalArgumentException("no position is specified");
        this.map = map;
        position = o.getPosition();
        title = o.getTitle();
        icon = o.getIcon() != null ? o.getIcon() : BitmapDescriptorFactory.defaultMarker();
        map.add(this);
    }

    public void remove() {
        map.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) throw new IllegalArgumentException("latlng cannot be null");
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    // The window shows the title, so a marker without one has none.
    public void showInfoWindow() {
        infoWindowShown = title != null && map.contains(this);
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }
}
