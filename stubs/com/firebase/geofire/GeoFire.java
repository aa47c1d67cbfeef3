// Stand-in for GeoFire, for this build: answers radius queries over the children of its location
// in the database stand-in, each holding its point as "l" ([lat, lng]) (see GeoQuery).
package com.firebase.geofire;

import com.google.firebase.database.DatabaseReference;

public class GeoFire {
    private final DatabaseReference ref;

    public GeoFire(DatabaseReference ref) {
        this.ref = ref;
    }

    public GeoQuery queryAtLocation(GeoLocation center, double radiusKm) {
        return new GeoQuery(ref, center, radiusKm);
    }
}
