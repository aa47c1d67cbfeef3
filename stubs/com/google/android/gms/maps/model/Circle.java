// Stand-in for Google Maps' Circle (play-services-maps), for this build: a circle's state on the
// map that holds it (nothing is drawn); remove() takes it off that map.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Circle {
    private final Collection<Object> map;
    private final LatLng center;
    private double radius;
    private int fillColor;

    public Circle(CircleOptions o, Collection<Object> map) {
        if (o.getCenter() == null) throw new IllegalArgumentException("center must not be null");
        this.map = map;
        center = o.getCenter();
        radius = o.getRadius();
        fillColor = o.getFillColor();
        map.add(this);
    }

    public void remove() {
        map.remove(this);
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }
}
