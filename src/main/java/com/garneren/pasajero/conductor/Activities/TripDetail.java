/*
 * Shows the summary of a trip the driver has just finished and closes it out. onCreate loads the
 * trip from the "misesion" preferences and starts one-time Firebase reads for the base fare and
 * the driver's coupon total. Once the map is ready, settingInformation fills in the fare and
 * commission, computes the new balance in saldito_final and marks the destination. The close
 * button works only after a rating is chosen and saldito_final is set. It then writes history,
 * rating, balance and status to Firebase, clears the trip preferences and returns to ChoferHome.
 */
package com.garneren.pasajero.conductor.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Common.Common;
import com.garneren.pasajero.conductor.Model.Historial;
import com.garneren.pasajero.conductor.Model.Rate;
import com.garneren.pasajero.conductor.Services.cBroadcastReciverLocation;
import com.garneren.pasajero.conductor.Services.cServiceLocation;
import com.garneren.pasajero.conductor.utils.MobUtils;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class TripDetail extends FragmentActivity implements OnMapReadyCallback {
    Context ctx;
    int comision;
    private GoogleMap mMap;
    String moneda,vehiculotipo,tarifa_base,nombre_conductor,taribase2,uid_conductor,recojoprecio,recojofotografia,recojodireccion2,tiposervicio,contador_viaje;
    String recojouidpasajero,recojocupon,recojocodigocupon,recojonombrecliente,recojodireccion1,lati,longi,lati2, recarga,usuti,longi2,zonahorario,tipo;
    FirebaseDatabase db;
    DatabaseReference usuariosRef,choferRef,rateDetailRef;
    private Context context;
    SharedPreferences pref; 
    /**
     * restasaldo holds this trip's commission amount. suma_codigo stays null until the Chofer
     * coupon read returns, and while it is null the close step leaves the "cupon" child unwritten.
     */
    Double restasaldo,lat,lng,lng2,lat2,suma_codigo;

    TextView txtBaseFare,txtFee, txtmensajegratis, txtTime, txtDistance, txtEstimatedPayout, txtDate, txtFrom, txtTo, nombreparacalificar;
    MaterialRatingBar ratingBar;
    /**
     * Stays 0 until the rating bar reports a change, and the close button refuses to finish while
     * it is 0.
     */
    double ratingStars = 0;
    Button btncerrar;
    /**
     * Null until settingInformation runs from onMapReady, so its null state tells the close button
     * the balance is not ready yet.
     */
    String saldito_final;
    DatabaseReference mDatabase,mDatabase2,historia_taxi, bbdd,bbddga;
    Marker markerDestination;
    FirebaseStorage firebaseStorage;
    StorageReference storageReference;
    TextView txtgananciapordescuento, txtsaldoactual, txtsaldototaldescuento,txtdescuentaso, txtdescuento;
    View mostrar_ganancia_descuento;
    /**
     * cup is this trip's coupon value, or 0 when none is stored. saldoactual starts as the stored
     * balance and is reduced in place by the commission.
     */
    double cup, saldoactual;
    int cant_viaje;
 
    cBroadcastReciverLocation broadcastReceiverLocation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Requested before super.onCreate so the activity is created with an unrestricted
        // orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_detail);
        instancia();
        ctx=this;
        nombreparacalificar =findViewById(R.id.nombreparacalificar);
        // The trip data is read from these preferences. commit writes synchronously, so step value
        // 4 is on disk before any later reads; the close button resets it to 1.
        pref = getApplicationContext().getSharedPreferences("misesion", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(getString(R.string.posicionconductor), 4);
        editor.commit();
        comision=pref.getInt(getString(R.string.comision),0);
        moneda=pref.getString(getString(R.string.moneda),"");
        nombre_conductor=pref.getString(getString(R.string.nombre_conductor),"");
        uid_conductor=pref.getString(getString(R.string.id_conductor),"");
        recojoprecio=pref.getString(getString(R.string.precio),"");
        recojocupon=pref.getString(getString(R.string.cupon),"");
        // An empty coupon string counts as 0, so the coupon sum below adds nothing.
        cup = recojocupon.equals("") ? 0 : Double.parseDouble(recojocupon);
        recojocodigocupon=pref.getString(getString(R.string.codigocupon),"");
        recojofotografia=pref.getString(getString(R.string.fotografia_conductor),"");
        recojodireccion1=pref.getString(getString(R.string.direccion1),"");
        recojodireccion2=pref.getString(getString(R.string.direccion2),"");
        vehiculotipo=pref.getString(getString(R.string.vehiculo_conductor),"");
        tipo=pref.getString(getString(R.string.tiporecibido),"");
        recojonombrecliente=pref.getString(getString(R.string.nombre_pasajero),"");
        nombreparacalificar.setText("Califica a "+recojonombrecliente+" como pasajero");
        recojouidpasajero=pref.getString(getString(R.string.uid_pasajero),"");
        zonahorario=pref.getString(getString(R.string.zona_horaria),"");

        recarga=pref.getString(getString(R.string.comision_conductor),"");
        lati=pref.getString(getString(R.string.latconductor),"");
        longi=pref.getString(getString(R.string.lngconductor),"");
        lati2=pref.getString(getString(R.string.lat2conductor),"");
        longi2=pref.getString(getString(R.string.lng2conductor),"");

        lat=Double.parseDouble(lati);
        lng=Double.parseDouble(longi);
        // With no stored destination, lat2 and lng2 stay null, and the history entry then records
        // a null end point.
        lat2=lati2.equals("") ? null : Double.parseDouble(lati2);
        lng2=longi2.equals("") ? null : Double.parseDouble(longi2);
        contador_viaje=pref.getString(getString(R.string.viaje_conductor),"");
        // This trip count is incremented on close and saved back as a string under the same key.
        cant_viaje= Integer.parseInt(contador_viaje);
        tiposervicio=pref.getString(getString(R.string.serviciotipo),"");

        mDatabase = FirebaseDatabase.getInstance().getReference();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);



        db = FirebaseDatabase.getInstance();
        rateDetailRef = db.getReference("Calificacion_usuario");
        usuariosRef=db.getReference("Usuarios");

        choferRef=db.getReference("Chofer");
        // The driver's coupon total as stored, plus this trip's coupon
        choferRef.child(uid_conductor).child("cupon").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing stored value counts as 0. For example, a stored "3" and a cup of 2
                // give 5.0.
                suma_codigo = (dataSnapshot.getValue() == null ? 0 : Double.parseDouble(dataSnapshot.getValue().toString())) + cup;
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        firebaseStorage=FirebaseStorage.getInstance();
        storageReference=firebaseStorage.getReference();
        txtdescuentaso=findViewById(R.id.descuentaso);
        ratingBar=findViewById(R.id.ratingBar);
        historia_taxi=db.getReference("Historial");
        ratingBar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(MaterialRatingBar ratingBar, float rating) {
                ratingStars=rating;
            }
        });
        txtgananciapordescuento=findViewById(R.id.txtgananciadescuento);
        txtBaseFare=findViewById(R.id.txtBaseFare);
        // Base fare of the driver's service type in the fare settings
        db.getReference("Servicios").orderByChild("Nombre").equalTo(vehiculotipo).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot ds: dataSnapshot.getChildren()){
                    // If several services share the name, the last one read wins.
                    // settingInformation writes the same base-fare text again from taribase2.
                    taribase2 = String.valueOf(ds.child("precio_base").getValue());
                    // The regex removes a trailing ".0" or ".00", so text ending "5.0" becomes
                    // "5", while "5.50" is left as it is.
                    txtBaseFare.setText((moneda + " " + taribase2).replaceAll("\\.0+$", ""));
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        txtsaldoactual=findViewById(R.id.txtsaldoactual);
        txtsaldototaldescuento=findViewById(R.id.txtsaldototaldescuento);
        txtdescuento=findViewById(R.id.txtdescuento);
        mostrar_ganancia_descuento=findViewById(R.id.mostrar_ganancia_descuento);


        txtDate = findViewById(R.id.txtDate);
        txtFee = findViewById(R.id.txtFee);
        txtTime = findViewById(R.id.txtTime);
        txtDistance = findViewById(R.id.txtDistance);
        txtEstimatedPayout = findViewById(R.id.txtEstimatedPayout);
        txtFrom = findViewById(R.id.txtFrom);
        txtTo = findViewById(R.id.txtTo);
        txtmensajegratis=findViewById(R.id.txtmensajegratis);

        btncerrar=findViewById(R.id.btncerrar);
        btncerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These checks run in order. A missing rating is reported first, then a balance
                // still waiting for the map.
                if (ratingStars==0){
                    Toast.makeText(TripDetail.this, "Porfavor califique el servicio del pasajero", Toast.LENGTH_SHORT).show();
                    return;
                }else if (saldito_final == null){
                    // The balance is computed once the map is ready
                    Toast.makeText(TripDetail.this, "Cargando.. ", Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    // Marks the passenger's order "concluido" and removes the pending request
                    // stored under the received type.
                    FirebaseDatabase.getInstance().getReference("Pedidos").child(recojouidpasajero).child("estado").setValue("concluido");
                    FirebaseDatabase.getInstance().getReference().child("Solicitudes").child(tipo).child(recojouidpasajero).removeValue();
                    Historial historial = new Historial();
                    historial.setCoordenadas_inicio(Arrays.asList(lat, lng));
                    historial.setCoordenadas_fin(Arrays.asList(lat2, lng2));
                    historial.setPasajero(recojonombrecliente);
                    historial.setPrecio(recojoprecio);
                    // The driver-side history stores commission "0", while historia_cliente stores
                    // "1" for the passenger side.
                    historial.setComision("0");
                    historial.setFoto(recojofotografia);
                    historial.setInicio(String.valueOf(recojodireccion1));
                    historial.setFecha(MobUtils.obtenerFechaActual(zonahorario));
                    historial.setFin(String.valueOf(recojodireccion2));
                    // Seconds since the epoch, narrowed to int to match the setter.
                    historial.setTimestamp((int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
                    historial.setConductor(String.valueOf(nombre_conductor));
                    // push gives each trip a new unique key under the driver, so earlier entries
                    // are kept. Both listeners are empty, so the outcome is not acted on.
                    historia_taxi.child(uid_conductor).push().setValue(historial).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                        }
                    });



                    cant_viaje=cant_viaje+1;
                    // The static flag is cleared before the location service is stopped.
                    cServiceLocation.serviceRunning = false;
                    stopService(new Intent(TripDetail.this,cServiceLocation.class));
                    // Rating is skipped when no passenger id was stored, since the rating path is
                    // keyed by that id.
                    if (!recojouidpasajero.equals(""))
                    {
                        submitRateDetails(recojouidpasajero);
                    }
                    // updateChildren changes only these children of the driver node and leaves the
                    // other fields in place.
                    Map<String, Object> Updates = new HashMap<>();
                    Updates.put("recarga", saldito_final);
                    Updates.put("viaje", cant_viaje);
                    if (suma_codigo != null) Updates.put("cupon", suma_codigo);

                    FirebaseDatabase.getInstance().getReference("Chofer").child(uid_conductor).updateChildren(Updates)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful())
                                    {
                                        SharedPreferences.Editor editor = pref.edit();
                                        // The local balance is updated only after Firebase
                                        // confirms the write, so the next trip's recarga matches
                                        // what the server holds.
                                        editor.putString(getString(R.string.comision_conductor), saldito_final);
                                        editor.commit();
                                        Toast.makeText(TripDetail.this, "Gracias", Toast.LENGTH_SHORT).show();
                                    }
                                    else
                                    {
                                        Toast.makeText(TripDetail.this, "Cargando.. ", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });


                    // Sets the passenger back to "libre", writes the passenger-side history, then
                    // marks the driver "Disponible".
                    Common.cambio_estado_usuario(recojouidpasajero, "libre");
                    historia_cliente();
                    Common.esti="Disponible";
                    Common.cambio_estado(uid_conductor,Common.esti);
                    // Clears every per-trip key and keeps the updated trip count. This runs right
                    // away, while the Firebase writes above may still be pending.
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt(getString(R.string.posicionconductor), 1);
                    editor.putString(getString(R.string.id), "");
                    editor.putString(getString(R.string.latconductor), "");
                    editor.putString(getString(R.string.lngconductor), "");
                    editor.putString(getString(R.string.lat2conductor), "");
                    editor.putString(getString(R.string.lng2conductor), "");
                    editor.putString(getString(R.string.precio), "");
                    editor.putString(getString(R.string.tiporecibido), "");
                    editor.putString(getString(R.string.cupon), "");
                    editor.putString(getString(R.string.codigocupon), "");
                    editor.putString(getString(R.string.nombre_pasajero), "");
                    editor.putString(getString(R.string.serviciotipo), "");
                    editor.putString(getString(R.string.telefono_pasajero), "");
                    editor.putString(getString(R.string.address), "");
                    editor.putString(getString(R.string.viaje_conductor),""+cant_viaje);
                    editor.commit();
                    Intent chofer = new Intent(TripDetail.this, ChoferHome.class);
                    startActivity(chofer);
                    finish();
                }
            }
        });

        // Borra los chats enviados por el conductor
        bbdd = FirebaseDatabase.getInstance().getReference("Chats");
        bbdd.orderByChild("sender").equalTo(uid_conductor).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot ds: dataSnapshot.getChildren()){
                    String key = ds.getKey();
                    // Each matching chat is removed through its own write, addressed by key under
                    // the root "Chats" node.
                    FirebaseDatabase.getInstance().getReference("Chats").child(key).removeValue();
                }

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }

    /**
     * Pushes this trip's star value as a string, such as "4.0", under the passenger's rating list.
     * Once that write completes, it averages the whole list and stores the result as
     * "calificacion" on the passenger's Usuarios node.
     */
    private void submitRateDetails(final String usuarioid) {

        Rate rate = new Rate();
        rate.setRates(String.valueOf(ratingStars));
        rateDetailRef.child(usuarioid).push().setValue(rate).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // addValueEventListener fires with the current list and again on every later
                // change, so the average is recomputed each time the list changes.
                rateDetailRef.child(usuarioid).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        double ratingSum = 0.0;
                        int ratingcont=0;
                        for (DataSnapshot postSnapShot : dataSnapshot.getChildren())
                        {
                            Rate item = postSnapShot.getValue(Rate.class);
                            // Commas are turned into dots so values saved under a comma-decimal
                            // locale still parse.
                            ratingSum += Double.parseDouble(item.getRates().replace(",", "."));
                            ratingcont++;
                        }

                        // For example, ratings "4.0", "5.0" and "3,5" give 12.5 / 3 = 4.1666…,
                        // which the "#.##" pattern formats as "4.17".
                        double finalrating= ratingSum / ratingcont;
                        DecimalFormat df = new DecimalFormat("#.##");

                        // DecimalFormat follows the device locale, so a comma separator is
                        // replaced to keep a dot in the stored string.
                        String promedio = df.format(finalrating).replace(",", ".");

                        Map<String,Object> calificacion= new HashMap<>();

                        calificacion.put("calificacion",promedio);

                        usuariosRef.child(recojouidpasajero).updateChildren(calificacion)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                            }
                        });
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(TripDetail.this, "Rate failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Writes each field of a fresh push entry under the passenger's Historial with separate
     * setValue calls. The timestamp is in seconds and kept as a long.
     */
    private void historia_cliente() {
        long timestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        DatabaseReference his = FirebaseDatabase.getInstance().getReference("Usuarios").child(recojouidpasajero).child("Historial").push();
        his.child("fecha").setValue(MobUtils.obtenerFechaActual(zonahorario));
        his.child("conductor").setValue(nombre_conductor);
        his.child("foto").setValue(recojofotografia);
        his.child("inicio").setValue(recojodireccion1);
        his.child("fin").setValue(recojodireccion2);
        his.child("comision").setValue("1");
        his.child("precio").setValue(recojoprecio);
        his.child("timestamp").setValue(timestamp);
        his.child("pasajero").setValue(recojonombrecliente);
        // Coordinates are saved as "lat,lng" strings. With an empty destination, coord_fin becomes
        // just ",".
        his.child("coord_inicio").setValue(lati+","+longi);
        his.child("coord_fin").setValue(lati2+","+longi2);
    }





    @Override
    public void onMapReady(GoogleMap googleMap) {
        // settingInformation runs only here because it places a marker on mMap, so the balance
        // cannot be computed before the map is ready.
        mMap = googleMap;

        settingInformation();

    }

    private void instancia(){
        context=this;

    }


    private void settingInformation() {
        if (getIntent() != null) {
            // The stored price takes priority, and the intent extra "precio" is used only when the
            // preference is empty.
            if (recojoprecio.equals("")) {
                recojoprecio = getIntent().getStringExtra("precio");
            }

            txtDate.setText(MobUtils.obtenerFechaActual(zonahorario));
            txtFee.setText((moneda + " " + recojoprecio).replaceAll("\\.0+$", ""));
            txtEstimatedPayout.setText((moneda + " " + recojoprecio).replaceAll("\\.0+$", ""));


            // The stored balance string recarga must parse as a number here.
            saldoactual = Double.parseDouble(recarga);
            // Commission is a percentage of the price. A price of "12,50" becomes 12.50, and with
            // comision 10 this gives 1.25.
            restasaldo = (Double.parseDouble(recojoprecio.replace(",",".")) * comision)/100;

            txtdescuento.setText((moneda + " " + restasaldo).replaceAll("\\.0+$", ""));
            txtsaldoactual.setText((moneda + " " + saldoactual).replaceAll("\\.0+$", ""));
            txtdescuentaso.setText("Comisión por este viaje "+comision+"%");

            // Also lowers saldoactual by the commission. A balance of 20 minus 1.25 gives "18.75",
            // and the comma from a comma locale is replaced with a dot.
            saldito_final = String.format("%.2f", saldoactual -= restasaldo).replace(",", ".");
            // This strips any ".00", so a balance of "18.00" is shown as "18".
            txtsaldototaldescuento.setText((moneda + " " + saldito_final).replace(".00", ""));



            // Time and distance come only from the intent extras, not from the preferences.
            txtTime.setText(String.format("%s min", getIntent().getStringExtra("time")));
            txtDistance.setText(String.format("%s km", getIntent().getStringExtra("distance")));

            txtFrom.setText(recojodireccion1);
            txtTo.setText(recojodireccion2);

            // The marker and camera move happen only when a destination latitude was stored.
            if (!lati2.equals("")) {
                LatLng destinyLocation = new LatLng(Double.parseDouble(lati2),Double.parseDouble(longi2));

                // Only the vehicle type "Mototaxi" gets the mototaxi icon, and every other type
                // gets the particular icon. Both branches set the same base-fare text.
                if (vehiculotipo.equals("Mototaxi"))
                {
                    txtBaseFare.setText((moneda + " " + taribase2).replaceAll("\\.0+$", ""));

                    markerDestination = mMap.addMarker(new MarkerOptions().position(destinyLocation)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.mototaxi))
                            .title(getString(R.string.destinofinal)));
                    markerDestination.showInfoWindow();

                }else {

                    txtBaseFare.setText((moneda + " " + taribase2).replaceAll("\\.0+$", ""));

                    markerDestination = mMap.addMarker(new MarkerOptions().position(destinyLocation)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.particular))
                            .title(getString(R.string.destinofinal)));
                    markerDestination.showInfoWindow();

                }

                // Zoom level 16 centres the camera closely on the destination.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(destinyLocation, 16));

            }

        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back only shows the message. The close button is the only way
        // out of this screen in the shown code.
        Toast.makeText(this, getString(R.string.presionaparafinalizar), Toast.LENGTH_SHORT).show();
    }
}
