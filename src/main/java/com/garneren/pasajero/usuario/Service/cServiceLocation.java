/*
 * A foreground service, started through cBroadcastReciverLocation. onCreate registers fused
 * location updates with one shared callback. onStartCommand posts the ongoing notification and
 * sets serviceRunning. onDestroy clears the flag and unregisters the same callback. Each fix
 * merges only "g" and "l" into the order node.
 */
package com.garneren.pasajero.usuario.Service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.core.GeoHash;
import com.garneren.pasajero.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Foreground service that shares the passenger's position while an order is out: each fix goes to
 * the order, Pedidos/<uid>, as "l" [lat, lng] and the geohash "g" (the layout of the drivers'
 * positions). MainActivity and RateActivity stop it when the order is cancelled or done.
 */
public class cServiceLocation extends Service {
    public static boolean serviceRunning = false;
    public static final String CHANNEL_ID = "UbicacionPedido";
    private FusedLocationProviderClient client;
    /**
     * Kept in a final field so that removeLocationUpdates in onDestroy receives the same object
     * that was registered.
     */
    private final LocationCallback callback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location location = locationResult.getLastLocation();
            // The uid is read from the "misesion" prefs on every fix rather than once, so each
            // write goes to whoever is stored at that moment.
            String uid = getSharedPreferences("misesion", MODE_PRIVATE).getString(getString(R.string.uid_usuario), "");
            Map<String, Object> updates = new HashMap<>();
            updates.put("g", new GeoHash(new GeoLocation(location.getLatitude(), location.getLongitude())).getGeoHashString());
            updates.put("l", Arrays.asList(location.getLatitude(), location.getLongitude()));
            // updateChildren touches only g and l, so any other children of Pedidos/<uid> stay as
            // they were.
            FirebaseDatabase.getInstance().getReference("Pedidos").child(uid).updateChildren(updates);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        client = LocationServices.getFusedLocationProviderClient(this);
        // High accuracy, nominally every 10 s and never faster than 5 s, and only after the phone
        // has moved 20 m. The null looper delivers fixes on the calling thread's looper, which
        // here is the main thread.
        client.requestLocationUpdates(new LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10000).setFastestInterval(5000).setSmallestDisplacement(20f), callback, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceRunning = true;
        // Notification channels exist only from API 26. Creating a channel again with an id that
        // already exists is allowed, so repeated starts do no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Ubicacion del pedido", NotificationManager.IMPORTANCE_LOW));
        }
        // After startForegroundService, the service must call startForeground promptly or the
        // system ends the app. The notification id 2 identifies this ongoing notice.
        startForeground(2, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Pedido en curso")
                .setContentText("Compartiendo tu ubicacion con tu pedido")
                .setSmallIcon(R.drawable.logoe).build());
        // The system recreates the service after it is killed and may pass a null intent, which
        // this method never reads.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        serviceRunning = false;
        client.removeLocationUpdates(callback);
        super.onDestroy();
    }
}
