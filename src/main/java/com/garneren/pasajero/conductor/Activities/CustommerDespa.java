/*
 * Presents an incoming trip offer, plays a sound and counts down until the driver swipes to accept
 * or decline, or time runs out. Offer data arrives as Intent extras, a Google Directions request
 * fills the distance, time and address views, and a Firebase listener keeps the passenger's
 * "estado" in status. Accepting needs enough balance and a status of "libre"; it then notifies
 * both recipient tokens through gano, records the trip in preferences and opens DriverTracking.
 * Declining or timing out sends "Cancelado" through cancelBooking. The countdown lives in the
 * static Common.countDownTimer, which is cancelled on accept, decline and onDestroy.
 */
package com.garneren.pasajero.conductor.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ebanx.swipebtn.OnStateChangeListener;
import com.ebanx.swipebtn.SwipeButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Common.Common;
import com.garneren.pasajero.conductor.Constans.TipoUberApplication;
import com.garneren.pasajero.conductor.Model.DataMessage;
import com.garneren.pasajero.conductor.Model.FCMResponse;
import com.garneren.pasajero.conductor.Model.Token;
import com.garneren.pasajero.conductor.Remote.IFCMService;
import com.garneren.pasajero.conductor.Remote.IGoogleAPI;
import com.garneren.pasajero.conductor.Services.FloatingWidgetService;
import com.garneren.pasajero.conductor.Services.Service_audio;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustommerDespa extends AppCompatActivity {




    String key_google;
    String nombre_conductor;
    String id_conductor;
    String foto_conductor;

    /**
     * Commission percentage from preferences, 0 when absent; together with the trip price it gives
     * the fee that the balance must exceed.
     */
    int comision;

    /**
     * Driver balance kept as a string and parsed with Double.parseDouble only when the driver
     * swipes to accept.
     */
    String comision_conductor;

    /**
     * Recipient token used in place of customercentral when the Intent has no "customer2" extra.
     */
    String tokens_despachador;


    TextView txtTime, txtAddress, txtDistance, txtnombre, txtdireccion2, txtpreciaso, txtmetodo;

    Context ctx;

    TextView txtCountDown;
    IGoogleAPI mService;
    IFCMService mFCMService;

    SwipeButton btnAccept, btnCancel;


    /**
     * Passenger "estado" from Firebase; it stays null until the first read answers.
     */
    String status;

    /**
     * end_address of the route leg, set only in getDirection's callback and forwarded as
     * "direccion1" to DriverTracking.
     */
    String address;

        SharedPreferences pref;

    /**
     * customerId and customercentral are wrapped in Token and used as the two message recipients
     * for every send.
     */
    String customerId,customercentral ,uid_pasajero, lat, lng ,nombre, precio, direccion2, telefono ,instruccion,lat2, lng2 ;
    /**
     * usuti is the Firebase root node, "Usuarios" or "Usuarios_telefonicos", chosen from
     * serviciotipo.
     */
    String cupon, codigo, emisora, bateria, conversacion , serviciotipo, usuti , metodo;
    String tipo_vehiculo;
    DatabaseReference mDatabase;
    DatabaseReference mDatabase2;
    private DatabaseReference mDatabase3;
    String soliestado;
    ValueEventListener escuchaEstado;
    /**
     * Price used for the balance check; a precio of exactly "0.00" is replaced by 8.
     */
    double pepe;
    /**
     * Offer lifetime in seconds, read from preferences, 0 when absent.
     */
    int duracion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        Window window = getWindow();
        // These flags let the offer appear over the lock screen, wake the display and keep it on
        // while the offer is showing.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_custommer_despa);

        ctx = this;

        pref = getApplicationContext().getSharedPreferences("misesion", MODE_PRIVATE);
        key_google = pref.getString(getString(R.string.key), "");
        nombre_conductor = pref.getString(getString(R.string.nombre_conductor), "");
        tokens_despachador = pref.getString(getString(R.string.tokens_despachador), "");
        id_conductor = pref.getString(getString(R.string.id_conductor), "");
        foto_conductor = pref.getString(getString(R.string.fotografia_conductor), "");

        comision =  pref.getInt(getString(R.string.comision), 0);

        comision_conductor = pref.getString(getString(R.string.comision_conductor), "");

        tipo_vehiculo = pref.getString(getString(R.string.vehiculo_conductor), "");
        duracion = pref.getInt(getString(R.string.duracion), 0);


        mService = Common.getGoogleAPI();
        mFCMService = Common.getFCMService();


        txtnombre = findViewById(R.id.txtnombre);
        txtmetodo = findViewById(R.id.txtmetodo);
        txtdireccion2 = findViewById(R.id.txtdireccion2);
        txtpreciaso = findViewById(R.id.txtpreciaso);
        txtAddress = findViewById(R.id.txtAddress);
        txtDistance = findViewById(R.id.txtDistance);
        txtTime = findViewById(R.id.txtTime);
        txtCountDown = findViewById(R.id.txt_count_down);
        btnAccept = findViewById(R.id.btnAccept);
        btnCancel = findViewById(R.id.btnDecline);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase2 = FirebaseDatabase.getInstance().getReference();

        btnCancel.setOnStateChangeListener(new OnStateChangeListener() {
            @Override
            public void onStateChange(boolean active) {

                stopService(new Intent(getApplicationContext(), Service_audio.class));

                Common.countDownTimer.cancel();

                // Any swipe state change declines. The cancel messages go out when at least one
                // recipient is non-empty; customercentral is non-empty whenever the Intent or
                // tokens_despachador supplied a value.
                if (!TextUtils.isEmpty(customerId) || !TextUtils.isEmpty(customercentral)) {
                    cancelBooking(customerId ,customercentral);
                }


            }
        });

        btnAccept.setOnStateChangeListener(new OnStateChangeListener() {
            @Override
            public void onStateChange(boolean active) {


                            // Only the exact string "0.00" is replaced; "0" or "0.0" parse to 0
                            // and give a fee of 0.
                            if(precio.equals("0.00")) {
                                 pepe = 8;
                            }else {
                                 pepe =  Double.parseDouble(precio);
                            }


                // Worked case: precio "25.00" with comision 10 gives a fee of 25 * 10 / 100.0 =
                // 2.5, so a comision_conductor of "3" passes and "2" does not; with precio "0.00"
                // the fee is 8 * 10 / 100.0 = 0.8.
                if (Double.parseDouble(comision_conductor) > ((pepe * comision) / 100.0)) {

                                stopService(new Intent(getApplicationContext(), Service_audio.class));


                            // status is filled asynchronously; before its first answer the
                            // passenger's state is read once and the swipe handled again with it
                            if (status == null) {
                                final OnStateChangeListener aceptar = this;
                                mDatabase.child(usuti).child(uid_pasajero).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        status = String.valueOf(dataSnapshot.child("estado").getValue());
                                        aceptar.onStateChange(active);
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                    }
                                });
                                return;
                            }
                            // Any other value, including "null" from String.valueOf when the
                            // single read finds no "estado", is handled as a trip taken by another
                            // driver.
                            if("libre".equals(status)) {

                                gano(customerId ,customercentral);

                                // posicionconductor 2 and the node name in serviciotipo are
                                // committed before DriverTracking starts.
                                final SharedPreferences.Editor editor2 = pref.edit();
                                editor2.putInt(getString(R.string.posicionconductor), 2);
                                editor2.putString(getString(R.string.serviciotipo), usuti);
                                editor2.commit();

                                Intent intent = new Intent(CustommerDespa.this, DriverTracking.class);
                                intent.putExtra("lat", lat);
                                intent.putExtra("lng", lng);
                                intent.putExtra("uid", uid_pasajero);
                                intent.putExtra("lat2", lat2);
                                intent.putExtra("lng2", lng2);
                                intent.putExtra("nombre", nombre);
                                intent.putExtra("telefono", telefono);
                                intent.putExtra("customer", customercentral);
                                intent.putExtra("instruccion", instruccion);
                                intent.putExtra("metodo", metodo);
                                intent.putExtra("sert", serviciotipo);
                                intent.putExtra("tiempo", "5");
                                intent.putExtra("precio", precio);
                                intent.putExtra("foto", "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/icono-del-despachador-en-estilo-plano-82485861.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
                                intent.putExtra("direccion1", address);
                                intent.putExtra("direccion2", direccion2);
                                // NEW_TASK with CLEAR_TASK empties the task, so leaving
                                // DriverTracking does not return to this offer.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                Common.countDownTimer.cancel();
                                startActivity(intent);
                                finish();

                            }else{


                                Toast.makeText(CustommerDespa.this, "Viaje aceptado por otro conductor", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(CustommerDespa.this, ChoferHome.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Common.countDownTimer.cancel();
                                startActivity(intent);
                                finish();
                            }


                }else{

                             // Below the fee the offer stays open and the countdown keeps running.
                             Toast toast = Toast.makeText(CustommerDespa.this, "Saldo insuficiente", Toast.LENGTH_LONG);
                             toast.setGravity(Gravity.CENTER, 0, 0);
                             toast.show();


                }


            }
        });


        if (getIntent() != null){
            uid_pasajero = getIntent().getStringExtra("uid");
            lat = getIntent().getStringExtra("lat");
            lng = getIntent().getStringExtra("lng");

            lat2 = getIntent().getStringExtra("lat2");
            lng2 = getIntent().getStringExtra("lng2");


            precio = getIntent().getStringExtra("precio");
            nombre = getIntent().getStringExtra("nombre");
            direccion2 = getIntent().getStringExtra("direccion2");

            telefono = getIntent().getStringExtra("telefono");

            instruccion = getIntent().getStringExtra("instruccion");


            customerId = getIntent().getStringExtra("customer");
            customercentral = getIntent().getStringExtra("customer2");

            Log.e("ContentValues", "uidservicio1: " + nombre );
            Log.e("ContentValues", "uidservicio2: " + telefono );
            Log.e("ContentValues", "uidservicio3: " + serviciotipo );
            // Without a "customer2" extra the stored dispatcher token becomes the second
            // recipient.
            if (customercentral == null){

                customercentral = tokens_despachador;

            }


            cupon = getIntent().getStringExtra("cupon");
            codigo = getIntent().getStringExtra("codigo");
            emisora = getIntent().getStringExtra("emisora");
            bateria = getIntent().getStringExtra("bateria");
            conversacion = getIntent().getStringExtra("conversacion");
            serviciotipo = getIntent().getStringExtra("serviciotipo");

            metodo = getIntent().getStringExtra("metodo");

            // The directions request starts before usuti and the status listener are set up; its
            // callback fills the views later.
            getDirection(lat, lng);



            // "UA" selects "Usuarios" and any other value selects "Usuarios_telefonicos"; gano
            // branches on "UT" instead.
            if (serviciotipo.equals("UA")){

                usuti =  "Usuarios";

            }else{
                usuti =  "Usuarios_telefonicos";

            }

            // Ongoing listener, until onDestroy, that keeps status current; it is what the accept
            // handler checks against "libre".
            escuchaEstado = mDatabase.child(usuti).child(uid_pasajero).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // A missing passenger node leaves status as it was.
                    if (dataSnapshot.exists()) {

                        status = dataSnapshot.child("estado").getValue().toString();
                        Log.d("status", status);
                    }

                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }


            });



        }


        TipoUberApplication.isAppOpen = false;
        Common.isReady = false;

        // The floating widget service is stopped while the offer is up and the alert sound service
        // is started; the swipe handlers and onDestroy stop the sound.
        stopService(new Intent(CustommerDespa.this, FloatingWidgetService.class));
        startService(new Intent(CustommerDespa.this, Service_audio.class));

        // duracion seconds become milliseconds, so 30 gives 30000. onTick shows whole seconds left
        // by integer division, so 12500 ms remaining shows 12. With duracion 0 the timer finishes
        // at once and the offer is declined.
        Common.countDownTimer = new CountDownTimer(duracion * 1000, 1000) {
            @Override
            public void onTick(long l) {
                txtCountDown.setText(String.valueOf(l / 1000));
            }

            @Override
            public void onFinish() {
                // Disabling accept keeps a late swipe from accepting while the decline messages
                // are in flight.
                btnAccept.setEnabled(false);
                if (TextUtils.isEmpty(customerId) && TextUtils.isEmpty(customercentral) ) {

                    Toast.makeText(CustommerDespa.this, "la identificación del cliente no debe ser nula", Toast.LENGTH_SHORT).show();

                }else {

                    cancelBooking(customerId ,customercentral);

                }

            }
        }.start();





    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        stopService(new Intent(this, Service_audio.class));
        // Common.countDownTimer is static, so this cancels whichever timer was assigned to it
        // last.
        Common.countDownTimer.cancel();
        // escuchaEstado is null when no listener was attached; the same usuti and uid_pasajero
        // path locates the reference to detach it from.
        if (escuchaEstado != null)
            mDatabase.child(usuti).child(uid_pasajero).removeEventListener(escuchaEstado);

    }




    /**
     * Marks the request accepted and tells both recipients this driver took the trip. With
     * serviciotipo "UT" it passes "En Camino" and "despacho" to Common.cambio_solicitud, otherwise
     * "Conductor en camino" and the driver's vehicle type; Common.enviamiinfo then gets the driver
     * name under "despacho".
     */
    private void gano(String customerId , String customercentr) {


        if (serviciotipo.equals("UT")){

            Common.cambio_solicitud("En Camino", uid_pasajero, "despacho" );

        }else{

            Common.cambio_solicitud("Conductor en camino", uid_pasajero, tipo_vehiculo);

        }



        Common.enviamiinfo(nombre_conductor ,uid_pasajero , "despacho");






        Token token = new Token(customerId);
        Token token2 = new Token(customercentr);

        // Both messages share this map: the driver's photo goes under "message", the id under
        // "cuerpo" and the name under "precio".
        Map<String, String> content = new HashMap<>();
        content.put("title", "gano");
        content.put("message", foto_conductor);
        content.put("cuerpo", id_conductor);
        content.put("precio", nombre_conductor);


        DataMessage dataMessage = new DataMessage(token.getToken(), content);
        DataMessage dataMessage2 = new DataMessage(token2.getToken(), content);


        mFCMService.sendMessage(dataMessage).enqueue(new Callback<FCMResponse>() {
            @Override
            public void onResponse(Call<FCMResponse> call, Response<FCMResponse> response) {
                // Only the first recipient's success closes this screen; an error response has no
                // body.
                if (response.body() != null && response.body().success == 1) {

                    finish();

                }
            }

            @Override
            public void onFailure(Call<FCMResponse> call, Throwable t) {

            }
        });
        mFCMService.sendMessage(dataMessage2).enqueue(new Callback<FCMResponse>() {
            @Override
            public void onResponse(Call<FCMResponse> call, Response<FCMResponse> response) {
                // The second recipient's reply changes nothing here.
                if (response.body() != null && response.body().success == 1) {



                }
            }

            @Override
            public void onFailure(Call<FCMResponse> call, Throwable t) {

            }
        });



    }




    /**
     * Sends "Cancelado" with the driver id to both tokens; the first successful reply returns to
     * ChoferHome. An error response has no body.
     */
    private void cancelBooking(String customerId, String customercentral) {

        Token token = new Token(customerId);
        Token token2 = new Token(customercentral);
        Map<String, String> content = new HashMap<>();
        content.put("title", "Cancelado");
        content.put("cuerpo", id_conductor);
        DataMessage dataMessage = new DataMessage(token.getToken(), content);
        DataMessage dataMessage2 = new DataMessage(token2.getToken(), content);




        mFCMService.sendMessage(dataMessage).enqueue(new Callback<FCMResponse>() {
            @Override
            public void onResponse(Call<FCMResponse> call, Response<FCMResponse> response) {
                if (response.body() != null && response.body().success == 1 && !isFinishing()) {

                    Toast.makeText(CustommerDespa.this, "....", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(CustommerDespa.this, ChoferHome.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();



                }
            }

            // A failed send does nothing, so the screen stays open unless the other send succeeds.
            @Override
            public void onFailure(Call<FCMResponse> call, Throwable t) {

            }
        });

        mFCMService.sendMessage(dataMessage2).enqueue(new Callback<FCMResponse>() {
            @Override
            public void onResponse(Call<FCMResponse> call, Response<FCMResponse> response) {
                // isFinishing keeps the second successful reply from starting ChoferHome again
                // after the first one already finished this screen.
                if (response.body() != null && response.body().success == 1 && !isFinishing()) {


                    Toast.makeText(CustommerDespa.this, "....", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(CustommerDespa.this, ChoferHome.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();


                }
            }

            @Override
            public void onFailure(Call<FCMResponse> call, Throwable t) {

            }
        });



    }





    /**
     * Requests driving directions from Common.mLastLocation to the given point and fills the offer
     * views from the first leg of the first route.
     */
    private void getDirection(String lat, String lng) {
        // The outer catch also covers building the URL, so a null Common.mLastLocation ends the
        // method without sending a request.
        try {
            String requestApi = "https://maps.googleapis.com/maps/api/directions/json?" +
                    "mode=driving&" +
                    "transit_routing_preference=less_driving&" +
                    "origin=" + Common.mLastLocation.getLatitude() + "," + Common.mLastLocation.getLongitude() + "&" +
                    "destination=" + lat + "," + lng + "&" +
                    "key=" + key_google;

            mService.getPath(requestApi)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {

                            try {

                                // Only routes[0].legs[0] is read; an empty routes array throws
                                // JSONException, which is logged and leaves the remaining views
                                // and address unset.
                                JSONObject jsonObjectOED = new JSONObject(response.body().toString());
                                JSONArray jsonArray = jsonObjectOED.getJSONArray("routes");
                                JSONObject route = jsonArray.getJSONObject(0);
                                JSONObject leg = route.getJSONArray("legs").getJSONObject(0);
                                JSONObject distance = leg.getJSONObject("distance");


                                txtDistance.setText(distance.getString("text"));
                                // Name, price, payment method and second address are shown only
                                // here, so they appear only after a successful directions reply.
                                txtnombre.setText(nombre);

                                txtpreciaso.setText("Precio : " + precio);
                                txtmetodo.setText("Pago : " + metodo);
                                txtdireccion2.setText(direccion2);
                                JSONObject time = leg.getJSONObject("duration");
                                txtTime.setText(time.getString("text"));
                                address = leg.getString("end_address");
                                txtAddress.setText(address);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            // Concatenating with an empty string turns a null error message into
                            // the text "null" before it reaches the Toast.
                            Toast.makeText(CustommerDespa.this, "" + t.getMessage(), Toast.LENGTH_SHORT).show();

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
