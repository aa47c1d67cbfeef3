package com.garneren.pasajero.usuario.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.garneren.pasajero.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.FirebaseDatabase;
import com.google.maps.directions.RouteServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityRouteTest {

    @Test
    public void pricesARouteAtTheDistanceBetweenItsEnds() throws Exception {
        RouteServer.start();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("misesion", 0).edit().putString(app.getString(R.string.key), "clave-de-prueba")
                .putString(app.getString(R.string.uid_usuario), "pasajero1").commit();
        FirebaseDatabase.getInstance().getReference("Usuarios").child("pasajero1").child("calificacion").setValue("5");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        LatLng from = new LatLng(-12.0464, -77.0428), to = new LatLng(-12.1211, -77.0297);
        MainActivity.distancia_marcado = 0;
        activity.getPrice(from, to);
        for (int i = 0; i < 100 && MainActivity.distancia_marcado == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        double dLat = Math.toRadians(to.latitude - from.latitude), dLng = Math.toRadians(to.longitude - from.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(from.latitude)) * Math.cos(Math.toRadians(to.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        double km = 2 * 6371 * Math.asin(Math.sqrt(h));
        assertEquals(km, MainActivity.distancia_marcado, 0.05);
    }
}
