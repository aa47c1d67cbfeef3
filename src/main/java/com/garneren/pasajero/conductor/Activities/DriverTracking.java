/*
 * Runs the driver's side of an accepted trip. When the trip extras arrive it saves them to the
 * "misesion" prefs, and it always reads the trip back from those prefs, so a reopened screen shows
 * the same trip. The stage is kept in posicion (2 on the way, 3 arrived), which is read from and
 * written to the prefs. The single btnllegue button moves it forward: first it announces the
 * arrival and swaps the travel countdown for the waiting one, then it ends the trip and passes the
 * route time and distance to TripDetail. Cancel notifies the passenger, frees both sides and
 * blanks the stored trip, while both countdown services report through one local broadcast
 * receiver that lives from onCreate to onDestroy.
 */
package com.garneren.pasajero.conductor.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.maps.android.PolyUtil;
import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Common.Common;
import com.garneren.pasajero.conductor.Services.CountdownEspera;
import com.garneren.pasajero.conductor.Services.CountdownTimerService;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The accepted trip, from pickup to drop-off. The "aceptado" push (or CustommerDespa) starts it
 * with the trip in its extras; they are kept in the "misesion" prefs, which MainActivityc's
 * reopening (posicionconductor 2: on the way to the pickup, 3: arrived) and TripDetail read.
 */
public class DriverTracking extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * The "misesion" prefs hold the current trip across restarts and are written again at each
     * stage change.
     */
    SharedPreferences pref;
    GoogleMap mMap;
    TextView txtcontador;
    Button btnllegue, btncancelar;
    /**
     * Trip data is loaded from the prefs in onCreate; customer is the passenger's push token,
     * taken from the extra or read from Tokens/<uid>.
     */
    String uid, nombre, telefono, customer, precio, direccion1, direccion2, id_conductor, key_google;
    /**
     * Filled only by the Directions reply for the pickup-to-destination route; it stays "" if the
     * driver finishes before that reply comes, and is passed to TripDetail as it is.
     */
    String tiempo_ruta = "", distancia_ruta = "";
    double lat, lng, lat2, lng2;
    /**
     * 2 while driving to the pickup and 3 after the driver taps arrived; it defaults to 2 when the
     * prefs hold no value.
     */
    int posicion;

    // Both countdown services send their time as "VALUE"; their onDestroy sends none.
    BroadcastReceiver contador = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String valor = intent.getStringExtra("VALUE");
            if (valor == null) return;
            txtcontador.setText(valor);
            // A literal text match turns off cancelling once a countdown reports that cancelling
            // is over; any other text only updates the label.
            if (valor.equals("Ya no puedes cancelar")) btncancelar.setEnabled(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_tracking);
        pref = getApplicationContext().getSharedPreferences("misesion", MODE_PRIVATE);
        Intent datos = getIntent();
        // The "lat" extra marks a fresh trip; without it (a reopened screen) the trip comes from
        // the prefs alone. commit writes synchronously, so the reads just below see the new
        // values.
        if (datos.getStringExtra("lat") != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(getString(R.string.latconductor), datos.getStringExtra("lat"));
            editor.putString(getString(R.string.lngconductor), datos.getStringExtra("lng"));
            editor.putString(getString(R.string.lat2conductor), datos.getStringExtra("lat2"));
            editor.putString(getString(R.string.lng2conductor), datos.getStringExtra("lng2"));
            editor.putString(getString(R.string.uid_pasajero), datos.getStringExtra("uid"));
            editor.putString(getString(R.string.nombre_pasajero), datos.getStringExtra("nombre"));
            editor.putString(getString(R.string.telefono_pasajero), datos.getStringExtra("telefono"));
            editor.putString(getString(R.string.precio), datos.getStringExtra("precio"));
            editor.putString(getString(R.string.direccion1), datos.getStringExtra("direccion1"));
            editor.putString(getString(R.string.direccion2), datos.getStringExtra("direccion2"));
            // Written only when the extra is present; otherwise the stored tiporecibido value is
            // left as it was.
            if (datos.getStringExtra("tipo") != null) {
                editor.putString(getString(R.string.tiporecibido), datos.getStringExtra("tipo"));
            }
            editor.commit();
        }
        // Coordinates are stored as strings; a missing key gives "0", so the map falls back to
        // 0,0.
        lat = Double.parseDouble(pref.getString(getString(R.string.latconductor), "0"));
        lng = Double.parseDouble(pref.getString(getString(R.string.lngconductor), "0"));
        lat2 = Double.parseDouble(pref.getString(getString(R.string.lat2conductor), "0"));
        lng2 = Double.parseDouble(pref.getString(getString(R.string.lng2conductor), "0"));
        uid = pref.getString(getString(R.string.uid_pasajero), "");
        nombre = pref.getString(getString(R.string.nombre_pasajero), "");
        telefono = pref.getString(getString(R.string.telefono_pasajero), "");
        precio = pref.getString(getString(R.string.precio), "");
        direccion1 = pref.getString(getString(R.string.direccion1), "");
        direccion2 = pref.getString(getString(R.string.direccion2), "");
        id_conductor = pref.getString(getString(R.string.id_conductor), "");
        key_google = pref.getString(getString(R.string.key), "");
        posicion = pref.getInt(getString(R.string.posicionconductor), 2);
        customer = datos.getStringExtra("customer");
        // Without the extra, the passenger's token is read once from Tokens/<uid>/token and stored
        // in customer when the reply comes.
        if (customer == null) {
            FirebaseDatabase.getInstance().getReference("Tokens").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    customer = String.valueOf(dataSnapshot.child("token").getValue());
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        }

        ((TextView) findViewById(R.id.txtnombre)).setText(nombre);
        ((TextView) findViewById(R.id.txtdireccion1)).setText(direccion1);
        ((TextView) findViewById(R.id.txtdireccion2)).setText(direccion2);
        ((TextView) findViewById(R.id.txtprecio)).setText(pref.getString(getString(R.string.moneda), "") + " " + precio);
        String foto = datos.getStringExtra("foto");
        if (!TextUtils.isEmpty(foto)) Picasso.get().load(foto).into((ImageView) findViewById(R.id.image_usu));
        txtcontador = findViewById(R.id.txtcontador);
        btnllegue = findViewById(R.id.btnllegue);
        btncancelar = findViewById(R.id.btncancelar);
        // A trip reopened past the arrival stage shows the finishing label at once.
        if (posicion != 2) btnllegue.setText("Finalizar viaje");

        // The driver is busy until TripDetail sets "Disponible" again, so no new request opens.
        Common.esti = "Ocupado";
        Common.cambio_estado(id_conductor, Common.esti);

        // One receiver listens to both services' actions, so the label follows whichever countdown
        // is running.
        IntentFilter filtro = new IntentFilter(CountdownTimerService.TIME_INFO);
        filtro.addAction(CountdownEspera.TIME_INFO);
        LocalBroadcastManager.getInstance(this).registerReceiver(contador, filtro);
        // The arrival time offered ("tiempo", minutes) is counted down until the driver arrives.
        String tiempo = datos.getStringExtra("tiempo");
        // Starts only on the way to the pickup, when a time was offered and no countdown is
        // already running, so reopening the screen does not restart the count; e.g. "5" becomes
        // Common.tiempo = 5.
        if (posicion == 2 && tiempo != null && !CountdownTimerService.servicecontador) {
            Common.tiempo = Integer.parseInt(tiempo);
            startService(new Intent(this, CountdownTimerService.class));
        }

        btnllegue.setOnClickListener(v -> {
            // Stage 2 to 3: tell the passenger, persist 3 so a reopen resumes at arrival, and swap
            // the travel countdown for the waiting countdown.
            if (posicion == 2) {
                enviar("LLEGO", "Tu conductor llegó");
                posicion = 3;
                pref.edit().putInt(getString(R.string.posicionconductor), 3).commit();
                stopService(new Intent(this, CountdownTimerService.class));
                startService(new Intent(this, CountdownEspera.class));
                btnllegue.setText("Finalizar viaje");
            } else {
                // Stage 3 ends the trip; both services are stopped because either one may be
                // running.
                enviar("DropOff", "Viaje finalizado");
                stopService(new Intent(this, CountdownEspera.class));
                stopService(new Intent(this, CountdownTimerService.class));
                Intent detalle = new Intent(this, TripDetail.class);
                detalle.putExtra("precio", precio);
                detalle.putExtra("time", tiempo_ruta);
                detalle.putExtra("distance", distancia_ruta);
                startActivity(detalle);
                finish();
            }
        });

        btncancelar.setOnClickListener(v -> {
            // Cancelling makes the passenger "libre" again and the driver "Disponible". It then
            // sets the stage to 1 and blanks every stored trip field, so reopening, which looks
            // for stage 2 or 3, does not resume this trip.
            enviar("conductorcancela", "El conductor canceló el viaje");
            stopService(new Intent(this, CountdownEspera.class));
            stopService(new Intent(this, CountdownTimerService.class));
            Common.cambio_estado_usuario(uid, "libre");
            Common.esti = "Disponible";
            Common.cambio_estado(id_conductor, Common.esti);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(getString(R.string.posicionconductor), 1);
            for (int clave : new int[]{R.string.latconductor, R.string.lngconductor, R.string.lat2conductor, R.string.lng2conductor,
                    R.string.uid_pasajero, R.string.nombre_pasajero, R.string.telefono_pasajero, R.string.precio,
                    R.string.direccion1, R.string.direccion2, R.string.tiporecibido}) {
                editor.putString(getString(clave), "");
            }
            editor.commit();
            // Clearing the task leaves ChoferHome as the only screen, so back does not return
            // here.
            startActivity(new Intent(this, ChoferHome.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        });

        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        findViewById(R.id.btnllamar).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telefono))));
        // The chat gets the passenger's uid and the token as held in customer at the moment of the
        // tap.
        findViewById(R.id.btnchat).setOnClickListener(v -> startActivity(new Intent(this, MessageActivityc.class)
                .putExtra("userid", uid).putExtra("tokensito", customer)));

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    /** Pushes a trip event to the passenger, with the data keys that the passenger's handler reads. */
    private void enviar(String titulo, String mensaje) {
        // Every trip event carries the same four keys; only title and message differ between
        // arrived, finished and cancelled.
        Map<String, String> content = new HashMap<>();
        content.put("title", titulo);
        content.put("message", mensaje);
        content.put("id_co", id_conductor);
        content.put("precio", precio);
        com.garneren.pasajero.usuario.Common.Common.notificar(customer, content);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Markers are placed at once; each route is drawn later, when its own Directions reply
        // comes back, in either order.
        LatLng recojo = new LatLng(lat, lng), destino = new LatLng(lat2, lng2);
        mMap.addMarker(new MarkerOptions().position(recojo).title(nombre).icon(BitmapDescriptorFactory.fromResource(R.drawable.markerusuario)));
        mMap.addMarker(new MarkerOptions().position(destino).title("Destino").icon(BitmapDescriptorFactory.fromResource(R.drawable.markercasa)));
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(recojo, 15));
        // The driver-to-pickup route needs a known fix and is skipped without one; the
        // pickup-to-destination route is always requested.
        if (Common.mLastLocation != null) {
            ruta(new LatLng(Common.mLastLocation.getLatitude(), Common.mLastLocation.getLongitude()), recojo, R.color.lineauno, false);
        }
        ruta(recojo, destino, R.color.lineados, true);
    }

    /** Draws the route between two points; the trip's own route also gives TripDetail its time and distance. */
    private void ruta(LatLng origen, LatLng destino, int color, boolean viaje) {
        String url = "https://maps.googleapis.com/maps/api/directions/json?mode=driving&transit_routing_preference=less_driving&origin="
                + origen.latitude + "," + origen.longitude + "&destination=" + destino.latitude + "," + destino.longitude + "&key=" + key_google;
        Common.getGoogleAPI().getPath(url).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // Only the first route is used; an empty routes array, a null body or a
                    // missing field throws into the catch, and nothing is drawn for that request.
                    JSONObject route = new JSONObject(response.body()).getJSONArray("routes").getJSONObject(0);
                    mMap.addPolyline(new PolylineOptions().addAll(PolyUtil.decode(route.getJSONObject("overview_polyline").getString("points")))
                            .width(9).color(getResources().getColor(color)));
                    if (viaje) {
                        // E.g. a leg of 754 s and 5230 m gives tiempo_ruta "13" (754 / 60 = 12.57,
                        // rounded) and distancia_ruta "5.23".
                        JSONObject leg = route.getJSONArray("legs").getJSONObject(0);
                        // The values are in seconds and metres.
                        tiempo_ruta = String.valueOf(Math.round(leg.getJSONObject("duration").getInt("value") / 60.0));
                        distancia_ruta = String.valueOf(leg.getJSONObject("distance").getInt("value") / 1000.0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate; started services keep running until a button stops
        // them, even after this screen closes.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(contador);
        super.onDestroy();
    }
}
