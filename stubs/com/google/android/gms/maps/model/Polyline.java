// Stand-in for Google Maps' Polyline (play-services-maps), for this build: a line's points on
// the map that holds it (nothing is drawn); remove() takes it off that map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final Collection<Object> map;
    private List<LatLng> points;

    public Polyline(PolylineOptions o, Collection<Object> map) {
        this.map = map;
        points = new ArrayList<>(o.getPoints());
        map.add(this);
    }

    public void remove() {
        map.remove(this);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }
}
