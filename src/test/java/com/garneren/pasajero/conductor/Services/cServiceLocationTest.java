/*
 * Checks that cServiceLocation turns a GPS fix into a GeoFire entry under Trabajando/Disponible
 * that a passenger's radius query can find. It also checks that destroying the service removes
 * that entry and stops it from reacting to later writes. The driver id, name and vehicle come from
 * the misesion preferences and the state from Common.esti, so both are set before the service
 * starts. read and search attach one-off listeners and drain the main looper, so their callbacks
 * have run by the time they return.
 */
package com.garneren.pasajero.conductor.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQueryEventListener;
import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Common.Common;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class cServiceLocationTest {
    private final DatabaseReference disponibles = FirebaseDatabase.getInstance().getReference("Trabajando").child("Disponible");

    @Test
    public void publishesTheDriverWhereThePassengersSearchFindsIt() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app.getSharedPreferences("misesion", 0).edit().putString(app.getString(R.string.id_conductor), "chofer1")
                .putString(app.getString(R.string.nombre_conductor), "Rosa").putString(app.getString(R.string.vehiculo_conductor), "Taxi").commit();
        Common.esti = "Disponible";
        ServiceController<cServiceLocation> service = Robolectric.buildService(cServiceLocation.class).create().startCommand(0, 1);

        // A fix with time and accuracy set is pushed through the shadow LocationManager; the idle
        // that follows delivers it along with the database write it triggers.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-12.0464);
        fix.setLongitude(-77.0428);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // l holds [lat, lng] in GeoFire's layout and g the geohash, checked by prefix only; estado
        // comes from Common.esti and tipo from vehiculo_conductor.
        DataSnapshot chofer = read(disponibles.child("chofer1"));
        assertEquals(Arrays.asList(-12.0464, -77.0428), chofer.child("l").getValue());
        assertTrue(chofer.child("g").getValue().toString().startsWith("6mc5qz50"));
        assertEquals("Disponible", chofer.child("estado").getValue());
        assertEquals("Taxi", chofer.child("tipo").getValue());

        // The passenger stands about 2.2 km south of the driver.
        assertEquals(Arrays.asList("chofer1"), search(-12.0664, -77.0428, 3));
        // Worked distance: 0.02 degrees of latitude is about 0.02 × 111 ≈ 2.2 km, so a 3 km radius
        // takes in the driver and a 2 km radius does not.
        assertEquals(Arrays.asList(), search(-12.0664, -77.0428, 2));

        service.destroy();
        // The idle after destroy lets the removal reach the database before the node is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(read(disponibles.child("chofer1")).exists());
        // The ended service no longer follows its node.
        disponibles.child("chofer1").child("l").setValue(Arrays.asList(1.0, 2.0));
        shadowOf(Looper.getMainLooper()).idle();
        // lati still holds the first fix, so the [1.0, 2.0] written above never reached the
        // destroyed service.
        assertEquals(-12.0464, service.get().lati, 0);
    }

    private DataSnapshot read(DatabaseReference ref) {
        // A one-element array lets the anonymous listener hand back the snapshot; it stays null if
        // the callback has not run by the end of the idle.
        DataSnapshot[] out = new DataSnapshot[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return out[0];
    }

    // As the passenger's MainActivity.findDriver asks GeoFire.
    private List<String> search(double lat, double lng, double radiusKm) {
        List<String> found = new ArrayList<>();
        // The listener is never removed and only onKeyEntered records anything, so the result is
        // the set of keys reported inside the radius during the idle below.
        new GeoFire(disponibles).queryAtLocation(new GeoLocation(lat, lng), radiusKm).addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                found.add(key);
            }

            @Override
            public void onKeyExited(String key) {
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
            }

            @Override
            public void onGeoQueryReady() {
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return found;
    }
}
