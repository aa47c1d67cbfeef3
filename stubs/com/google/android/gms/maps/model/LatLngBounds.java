// Stand-in for Google Maps' LatLngBounds (play-services-maps), for this build: a latitude range
// and a longitude range that may cross the 180th meridian (west > east).
package com.google.android.gms.maps.model;

/**
 * Equality is by identity here, unlike Maps, where bounds with equal corners are equal.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (northeast.latitude < southwest.latitude) throw new IllegalArgumentException("southern latitude exceeds northern latitude");
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        double w = southwest.longitude, e = northeast.longitude;
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (w + (w <= e ? e : e + 360)) / 2);
    }

    static boolean containsLng(double w, double e, double x) {
        return w <= e ? w <= x && x <= e : w <= x || x <= e;
    }

    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY, north = Double.NEGATIVE_INFINITY, west = Double.NaN, east = Double.NaN;

        public Builder include(LatLng p) {
            south = Math.min(south, p.latitude);
            north = Math.max(north, p.latitude);
            double x = p.longitude;
            if (Double.isNaN(west)) {
                west = east = x;
            } else if (!containsLng(west, east, x)) {
                // widen on whichever side needs the shorter stretch
                if ((west - x + 360) % 360 < (x - east + 360) % 360) west = x; else east = x;
            }
            return this;
        }

        public LatLngBounds build() {
            if (Double.isNaN(west)) throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
