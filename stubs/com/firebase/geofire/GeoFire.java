// Stand-in for GeoFire, for this build: keeps each key's point under <ref>/<key> as "g" (its
// 10-character geohash) and "l" ([lat, lng]), in the database stand-in, and answers radius
// queries over those children (see GeoQuery).
package com.firebase.geofire;

import com.firebase.geofire.core.GeoHash;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class GeoFire {
    public interface CompletionListener {
        void onComplete(String key, DatabaseError error);
    }

    private final DatabaseReference ref;

    public GeoFire(DatabaseReference ref) {
        this.ref = ref;
    }

    public void setLocation(String key, GeoLocation location) {
        setLocation(key, location, null);
    }

    public void setLocation(String key, GeoLocation location, CompletionListener listener) {
        Map<String, Object> value = new HashMap<>();
        value.put("g", new GeoHash(location).getGeoHashString());
        value.put("l", Arrays.asList(location.latitude, location.longitude));
        ref.child(key).setValue(value).addOnCompleteListener(t -> {
            if (listener != null) listener.onComplete(key, null);
        });
    }

    public GeoQuery queryAtLocation(GeoLocation center, double radiusKm) {
        return new GeoQuery(ref, center, radiusKm);
    }
}
