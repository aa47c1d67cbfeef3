// Stand-in for GeoFire's GeoHash, for this build: the standard base-32 geohash of a point
// (longitude and latitude bits interleaved, longitude first), 10 characters.
package com.firebase.geofire.core;

import com.firebase.geofire.GeoLocation;

public class GeoHash {
    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";
    private final String geoHash;

    /**
     * Coordinates are not checked in this stub, unlike GeoFire, which throws
     * IllegalArgumentException for a latitude or longitude out of range.
     */
    public GeoHash(GeoLocation location) {
        double[] lat = {-90, 90}, lng = {-180, 180};
        StringBuilder b = new StringBuilder();
        boolean even = true;
        int bits = 0, ch = 0;
        while (b.length() < 10) {
            double[] range = even ? lng : lat;
            double value = even ? location.longitude : location.latitude;
            double mid = (range[0] + range[1]) / 2;
            ch <<= 1;
            if (value >= mid) {
                ch |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            if (++bits == 5) {
                b.append(BASE32.charAt(ch));
                bits = 0;
                ch = 0;
            }
        }
        geoHash = b.toString();
    }

    public String getGeoHashString() {
        return geoHash;
    }
}
