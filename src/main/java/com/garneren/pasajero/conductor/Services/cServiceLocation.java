/*
 * Runs as a foreground Android service that keeps publishing the driver's device location to
 * Firebase Realtime Database. onCreate reads the driver's profile values from the "misesion"
 * preferences and starts fused location updates, with an interval and a minimum distance that
 * depend on Common.esti; onStartCommand then moves the service to the foreground with a
 * notification. Each location fix overwrites Trabajando/Disponible/<uid_conductor> with a geohash,
 * the coordinates and the profile fields, and replaces a listener that copies the stored "l" pair
 * into lati/longi. onDestroy stops the updates, detaches that listener and deletes the node. The
 * fused client, the callback, the last location and esti are shared with other code through static
 * fields of Common.
 */
package com.garneren.pasajero.conductor.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.core.GeoHash;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Activities.MainActivityc;
import com.garneren.pasajero.conductor.Common.Common;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class cServiceLocation extends Service {
    public static final int ACCESS_LOCATION_PERMISSION_REQUEST = 101;
    DatabaseReference driverInformationsq;
    /**
     * Public static flag, set true in onStartCommand and false in onDestroy, so other classes can
     * check the service without binding to it.
     */
    public static Boolean serviceRunning = false;
    /**
     * The same id is used to create the channel and to build the notification; on API 26+ a
     * notification whose channel id has no matching channel is not shown.
     */
    public static final String CHANNEL_ID = "CrisCovRastreo";
    String uid_conductor,nombre,vehiculo,foto,tokenmio;
    /**
     * Last coordinates read back from the stored "l" child; both reset to 0.0 when that child is
     * absent.
     */
    double lati=0.0,longi=0.0;

    SharedPreferences pref;

    @Override
    public void onCreate() {
        super.onCreate();
        // Profile values are read only once per service instance, so preference changes made later
        // are not seen until the service is recreated.
        pref=getApplicationContext().getSharedPreferences("misesion", MODE_PRIVATE);
        nombre = pref.getString(getString(R.string.nombre_conductor),"");
        vehiculo = pref.getString(getString(R.string.vehiculo_conductor),"");
        uid_conductor =pref.getString(getString(R.string.id_conductor),"");
        foto = pref.getString(getString(R.string.fotografia_conductor),"");
        tokenmio=pref.getString( getString(R.string.tokenmio),"");

        // Reconnects the Realtime Database client if it was taken offline with goOffline, so the
        // writes below reach the server.
        FirebaseDatabase.getInstance().goOnline();

        // Updates are registered in onCreate, which runs once per instance, so repeated start
        // commands do not add more callbacks.
        localiza();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceRunning = true;

        // From API 26 a channel must exist before a foreground notification is posted; older
        // versions get a bare Notification instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent notificationIntent = new Intent(getBaseContext(), MainActivityc.class);
            PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            crearNotificacion();

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Estado libre(Buscando solicitudes..)")
                .setContentText("Mantengase en estado libre para recibir solicitudes de viajes")
                .setContentIntent(notificationPendingIntent)
                .setColor(Color.GREEN)
                .setSmallIcon(R.drawable.logoe).build();
        // Always using id 1 means a later start command replaces the same notification instead of
        // adding another.
        startForeground(1, notification);
        }
        else
        {
            Notification notification = new Notification();
            startForeground(1,notification);
        }
        // START_STICKY makes the system recreate the service after killing it, possibly with a
        // null intent; the intent is not read here, so that restart takes the same path.
        return START_STICKY;
    }
    public void crearNotificacion(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            createNotificationChannel();
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,"Foreground Service Channel",importance);
        }
    }
    /**
     * Registering a channel whose id already exists does not create a duplicate, so this can run
     * on every start command.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,"Foreground Service Channel",importance);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

      // Returning null means the service can only be started, never bound.
      return null;
    }


    //OBTENER LOCALIZACIÓN
    private void localiza() {
        Log.i("Location", "DentroLocaliza()");
        //Location
        final LocationRequest mLocationPedir = new LocationRequest();
        // Common.esti is read only when the request is built. For "Ocupado" a fix comes at most
        // every 12 s and only after 300 m of movement; any other state uses 35 s and 650 m.
        if (Common.esti.equals("Ocupado")) {
            mLocationPedir.setInterval(12000);
            mLocationPedir.setFastestInterval(12000);
            Log.d("amor","Service ocupado");
            mLocationPedir.setSmallestDisplacement(300f);//distancia de 300 metros
        }
        else {
            mLocationPedir.setInterval(35000);
            mLocationPedir.setFastestInterval(35000);
            mLocationPedir.setSmallestDisplacement(650f);//distancia de 650 metros
            Log.d("amor","Service libre");
        }
        mLocationPedir.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Kept in Common together with the callback so that onDestroy removes exactly the callback
        // registered here.
        Common.mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        Common.locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // One-time read of the whole Trabajando node; its only effect is to call
                // setMarker, which does not read the snapshot's contents.
                DatabaseReference refSS = FirebaseDatabase.getInstance().getReference("Trabajando");
                refSS.child("Disponible").child(uid_conductor);

                refSS.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        setMarker(dataSnapshot);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                    }
                });

                // getLastLocation returns the newest fix in the delivered batch.
                Location location = locationResult.getLastLocation();
                Common.mLastLocation = location;

                driverInformationsq = FirebaseDatabase.getInstance().getReference("Trabajando").child("Disponible").child(uid_conductor);


                final double latitudee = location.getLatitude();
                final double longitudee = location.getLongitude();

                // "g" (geohash) and "l" ([latitude, longitude]) follow the layout GeoFire uses for
                // its entries, so GeoFire queries over Disponible can find this driver.
                GeoHash geoHash = new GeoHash(new GeoLocation(latitudee, longitudee));
                Map<String, Object> updates = new HashMap<>();
                updates.put("g", "" + geoHash.getGeoHashString());
                updates.put("l", Arrays.asList(latitudee, longitudee));

                updates.put("conductor", nombre);
                updates.put("foto", foto);
                updates.put("estado", Common.esti);
                updates.put("tipo", vehiculo);
                updates.put("token", tokenmio);

                // setValue replaces the whole node, so any child not in this map is removed on
                // every fix.
                driverInformationsq.setValue(updates);
            }
        };
        // Passing a null Looper delivers callbacks on the calling thread's looper, here the main
        // thread, because onCreate runs there.
        Common.mFusedLocationClient.requestLocationUpdates(mLocationPedir, Common.locationCallback, null);
    }

    /**
     * Attaches a persistent listener on this driver's "l" child, replacing any listener attached
     * by an earlier call.
     */
    private void setMarker(DataSnapshot dataSnapshot) {
        DatabaseReference driverLocation = FirebaseDatabase.getInstance().getReference("Trabajando").child("Disponible").child(uid_conductor).child("l");

        // This runs once per location fix; each run replaces the previous persistent listener, and
        // onDestroy removes the last one.
        if (listenerl != null) driverLocation.removeEventListener(listenerl);
        listenerl = driverLocation.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    lati = (double) snapshot.child("0").getValue();
                    longi = (double) snapshot.child("1").getValue();
                }
                else
                {
                    lati = 0.0;
                    longi = 0.0;
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                System.out.println("Fallo la lectura: " + error.getCode());
            }
        });       // fin driver location

    }//fin set marker
    /**
     * Holds the one attached "l" listener so that the next setMarker call or onDestroy can detach
     * it.
     */
    ValueEventListener listenerl;


    @Override
    public void onDestroy() {

        serviceRunning = false;
        // Must be the same callback instance passed to requestLocationUpdates, or updates keep
        // arriving after the service is destroyed.
        Common.mFusedLocationClient.removeLocationUpdates(Common.locationCallback);
        if (listenerl != null) FirebaseDatabase.getInstance().getReference("Trabajando").child("Disponible").child(uid_conductor).child("l").removeEventListener(listenerl);

        // Deleting the node takes the driver out of the Disponible list once the service stops.
        FirebaseDatabase.getInstance().getReference("Trabajando").child("Disponible").child(uid_conductor).removeValue();

        super.onDestroy();
        Log.i("Location", "Service Destruido");
    }
}
