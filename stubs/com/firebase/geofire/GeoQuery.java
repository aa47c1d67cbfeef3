// Stand-in for GeoFire's GeoQuery, for this build: while it has listeners it follows every child
// of the GeoFire location and reports the keys whose "l" point lies within the radius (great-
// circle distance): entered for each such key, then ready once; afterwards entered, exited and
// moved as the points change.
package com.firebase.geofire;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeoQuery {
    private final DatabaseReference ref;
    private final GeoLocation center;
    private final double radiusKm;
    private final List<GeoQueryEventListener> listeners = new ArrayList<>();
    private Map<String, GeoLocation> inside = new LinkedHashMap<>();
    private boolean ready;

    /**
     * GeoFire queries geohash ranges on each child's "g" value, but this stub listens to the whole
     * location and checks every child's "l" point, so any change below it reruns the full scan.
     */
    private final ValueEventListener data = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            Map<String, GeoLocation> now = new LinkedHashMap<>();
            for (DataSnapshot child : snapshot.getChildren()) {
                GeoLocation l = location(child.child("l").getValue());
                if (l != null && distanceKm(center, l) <= radiusKm) now.put(child.getKey(), l);
            }
            Map<String, GeoLocation> before = inside;
            inside = now;
            for (GeoQueryEventListener g : new ArrayList<>(listeners)) {
                for (String key : before.keySet()) if (!now.containsKey(key)) g.onKeyExited(key);
                for (Map.Entry<String, GeoLocation> e : now.entrySet()) {
                    GeoLocation old = before.get(e.getKey());
                    if (old == null) g.onKeyEntered(e.getKey(), e.getValue());
                    else if (old.latitude != e.getValue().latitude || old.longitude != e.getValue().longitude) {
                        g.onKeyMoved(e.getKey(), e.getValue());
                    }
                }
                if (!ready) g.onGeoQueryReady();
            }
            ready = true;
        }

        @Override
        public void onCancelled(DatabaseError error) {
            for (GeoQueryEventListener g : new ArrayList<>(listeners)) g.onGeoQueryError(error);
        }
    };

    GeoQuery(DatabaseReference ref, GeoLocation center, double radiusKm) {
        this.ref = ref;
        this.center = center;
        this.radiusKm = radiusKm;
    }

    public synchronized void addGeoQueryEventListener(GeoQueryEventListener listener) {
        listeners.add(listener);
        if (listeners.size() == 1) {
            inside = new LinkedHashMap<>();
            ready = false;
            ref.addValueEventListener(data);
        } else if (ready) {
            for (Map.Entry<String, GeoLocation> e : inside.entrySet()) listener.onKeyEntered(e.getKey(), e.getValue());
            listener.onGeoQueryReady();
        }
    }

    public synchronized void removeAllListeners() {
        listeners.clear();
        ref.removeEventListener(data);
    }

    private static GeoLocation location(Object l) {
        if (!(l instanceof List) || ((List<?>) l).size() < 2) return null;
        List<?> p = (List<?>) l;
        return p.get(0) instanceof Number && p.get(1) instanceof Number
                ? new GeoLocation(((Number) p.get(0)).doubleValue(), ((Number) p.get(1)).doubleValue()) : null;
    }

    static double distanceKm(GeoLocation a, GeoLocation b) {
        double dLat = Math.toRadians(b.latitude - a.latitude), dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
