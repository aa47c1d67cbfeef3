package com.garneren.pasajero.conductor.Activities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.developer.kalert.KAlertDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Common.Common;
import com.garneren.pasajero.conductor.Constans.DirectionJSONParser;
import com.garneren.pasajero.conductor.Constans.TipoUberApplication;
import com.garneren.pasajero.conductor.Model.DataMessage;
import com.garneren.pasajero.conductor.Model.DecodeAddress;
import com.garneren.pasajero.conductor.Model.FCMResponse;
import com.garneren.pasajero.conductor.Model.Propuesta;
import com.garneren.pasajero.conductor.Model.Token;
import com.garneren.pasajero.conductor.Remote.IFCMService;
import com.garneren.pasajero.conductor.Remote.IGoogleAPI;
import com.garneren.pasajero.conductor.Services.FloatingWidgetService;
import com.garneren.pasajero.conductor.Services.Service_audio;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustommerCall extends AppCompatActivity implements OnMapReadyCallback {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    boolean solounita=true;
    boolean camara=true;
    Marker markerclone;
    TextView txtcantmaletas,txtcantpersonas,horahora;
    View horita;
    AlertDialog dialogoprecio = null;
    /**
     * Holds the most recent route-parsing task so the lifecycle methods can cancel it;
     * getDirection2 overwrites the task started by getDirection, so once both have started only
     * the later parse can be cancelled.
     */
    AsyncTask trazo;
    String varios,key_google,instruccion,foto,latini,lngini,direccion1,uidusuario,direcccion2,calificacion,viajes,precio,latfin,lngfin,nombre,token,telefono;
    /**
     * Offer amounts for the four price buttons: the first three are the rider's price plus 1, 2
     * and 3, and the fourth is whatever the driver types into the custom-price dialog.
     */
    double tarifa1,tarifa2,tarifa3,tarifa4;
    FirebaseDatabase db;
    DatabaseReference envia_propuesta;
    ProgressBar pb_loading;
    CircleImageView image_usu;
    TextView omitir,nombre_usu,txtnota,calificacion_usu,edtdireccioninicio,edtdireccionfin,precio_usu;
    Button btnaceptare,tari1,tari2,tari3,tari4,btncancelar;
    String postBodyreca;
    SharedPreferences pref;
    String id_conductor,tiempo_llegada;
    String foto_conductor,logo_empresa,nombre_conductor,tokenconductor,modelo_conductor,marca_conductor,moneda,comision_conductor,viaje_conductor;
    int comision;
    String calificacion_conductor;

    String postUrl = com.garneren.pasajero.usuario.Common.Common.fcmURL + "fcm/send";
    private Circle riderMarker;
    private Marker driverMarker,destineMarker;
    private Polyline direction0;
    private String destination;
    private Marker sourceMarker;
    private Marker markerDes2;
    private List<LatLng> polyLineList;
   private List<LatLng> polyLineList2;
    private DecodeAddress destinationAddress, sourceAddress;
    private GoogleMap mMap;
    /**
     * Position markers keyed by the database key of each snapshot; setMarker adds one only when a
     * key first appears and afterwards just animates the existing marker, so a key never gets a
     * second marker.
     */
    private HashMap<String,Marker> mMarkers=new HashMap<>();
    double llat,llng;
    IGoogleAPI mService;
    Integer  time_v;
    Double distance_v;

    double pepe;
    AlertDialog dd=null;
    IFCMService mFCMService;

    TextView tvacepta;
    TextView tvcancela;
    EditText edtpreciasito;
    TextView cancel,txt3min,txt5min,txt10min,txt15min;



    double lnglng,latilati;
    Double lati;
    Double longi;
    Double lati2;
    Double longi2;

    /**
     * The driver's position as "lat,lng" text, set when the first route request succeeds; it is
     * sent as the proposal's distance and stays empty if that request fails.
     */
    String distancia_final="";
    /**
     * The amount picked by the last price button tapped; it is shown in the arrival-time dialog
     * and sent in the proposal and to ChoferHome.
     */
    double mipropuesta;

    @Override
    protected void onDestroy() {
        // The animation handler and any pending route parse are stopped whenever the screen leaves
        // the foreground. This is repeated in onPause, onStop and onDestroy, so whichever runs
        // first stops them. The position listener is removed here.
        if (posicion != null)
            FirebaseDatabase.getInstance().getReference("Trabajando").child("Disponible").child(id_conductor).removeEventListener(posicion);
        handler.removeCallbacks(runnable);
        if(trazo!=null) {
            // cancel(true) may interrupt the background parse, and a cancelled AsyncTask does not
            // run onPostExecute, so its route line is never drawn.
            if (trazo.getStatus() != AsyncTask.Status.FINISHED) {
                trazo.cancel(true);
            }
        }
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(runnable);
        if(trazo!=null) {
            if (trazo.getStatus() != AsyncTask.Status.FINISHED) {
                trazo.cancel(true);
            }
        }
        super.onPause();

    }

    @Override
    protected void onStop() {
        handler.removeCallbacks(runnable);
        if(trazo!=null) {
            if (trazo.getStatus() != AsyncTask.Status.FINISHED) {
                trazo.cancel(true);
            }
        }
        super.onStop();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        Window window = getWindow();
        // These flags let the request appear over the lock screen, wake the display and keep it on
        // while the driver decides.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_custommer_call);

        // A countdown left over from an earlier request would otherwise fire during this one and
        // close the screen; it is cancelled and cleared here, and the new one is created at the
        // end of onCreate.
        if (Common.countDownTimerbb != null) {
            Common.countDownTimerbb.cancel();
            Common.countDownTimerbb=null;
        }

        // Driver profile values come from the "misesion" preferences; a missing string comes back
        // as "", so the stored balance must be present as a number or the balance check further
        // down throws.
        pref = getApplicationContext().getSharedPreferences("misesion", MODE_PRIVATE);
        key_google=pref.getString(getString(R.string.key),"");
        tokenconductor=pref.getString(getString(R.string.tokenmio),"");
        moneda=pref.getString(getString(R.string.moneda),"");
        nombre_conductor=pref.getString(getString(R.string.nombre_conductor),"");
        logo_empresa=pref.getString(getString(R.string.logo_empresa),"");
        foto_conductor=pref.getString(getString(R.string.fotografia_conductor),"");
        id_conductor=pref.getString(getString(R.string.id_conductor),"");
        modelo_conductor=pref.getString(getString(R.string.modelo_conductor),"");
        marca_conductor=pref.getString(getString(R.string.marca_conductor),"");
        comision_conductor=pref.getString(getString(R.string.comision_conductor),"");
        // comision is an int percentage; the balance check below takes that share of the rider's
        // price.
        comision=pref.getInt(getString(R.string.comision),0);
        calificacion_conductor=pref.getString(getString(R.string.calificacion_conductor),"");
        viaje_conductor=pref.getString(getString(R.string.viaje_conductor),"");

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mylocMap);

        // The map arrives later in onMapReady, which is where position updates start, so setMarker
        // never runs before mMap is set.
        mapFragment.getMapAsync(this);
        mService = Common.getGoogleAPI();
        mFCMService = Common.getFCMService();


        txtcantmaletas=findViewById(R.id.txtcantmaleta);
        txtcantpersonas=findViewById(R.id.txtcantpersona);
        horahora=findViewById(R.id.horahora);
        horita=findViewById(R.id.horita);


        pb_loading = findViewById(R.id.pb_loading);
        image_usu = findViewById(R.id.image_usu);
        omitir = findViewById(R.id.txtomitir);
        nombre_usu = findViewById(R.id.nombre_usu);
        txtnota = findViewById(R.id.notinoti);
        calificacion_usu = findViewById(R.id.calificacion_usu);
        edtdireccioninicio = findViewById(R.id.edtdireccioninicio);
        edtdireccionfin = findViewById(R.id.edtdireccionfin);
        precio_usu = findViewById(R.id.precio_usu);
        btnaceptare = findViewById(R.id.btnaceptare);
        tari1 = findViewById(R.id.tari1);
        tari2 = findViewById(R.id.tari2);
        tari3 = findViewById(R.id.tari3);
        tari4 = findViewById(R.id.tari4);

        db=FirebaseDatabase.getInstance();
        envia_propuesta = FirebaseDatabase.getInstance().getReference("Propuestas");




        if (getIntent() != null) {
            nombre=getIntent().getStringExtra("nombre");
            direccion1 =getIntent().getStringExtra("direccion1");
            direcccion2=getIntent().getStringExtra("direccion2");
            calificacion=getIntent().getStringExtra("calificacion");
            viajes=getIntent().getStringExtra("viajes");
            precio=getIntent().getStringExtra("precio");
            foto=getIntent().getStringExtra("foto");
            latini=getIntent().getStringExtra("lat");
            lngini=getIntent().getStringExtra("lng");
            latfin=getIntent().getStringExtra("lat2");
            lngfin=getIntent().getStringExtra("lng2");
            token=getIntent().getStringExtra("customer");
            uidusuario=getIntent().getStringExtra("uid");
            telefono=getIntent().getStringExtra("telefono");
            instruccion=getIntent().getStringExtra("instruccion");
            varios=getIntent().getStringExtra("varios");
            // format: personas-maletas-hora ("no" when there is no scheduled time); a delivery's
            // varios names partner types ("auto moto") and shows none of the three
            String[] partes = (varios.contains("-") ? varios : "--no").split("-");
            // Worked example: "2-3-10:30" gives partes ["2", "3", "10:30"], while a varios with no
            // dash is replaced by "--no", which splits into ["", "", "no"], leaving both counts
            // blank and the time row hidden. A dashed value with fewer than three parts makes
            // partes[2] throw.
            String cant_personas= partes[0];
            String cant_maletas= partes[1];
            String hora= partes[2];
            // All four coordinate extras must be numeric strings; a missing or malformed one
            // throws here and stops onCreate.
            lati = Double.parseDouble(latini);
            longi = Double.parseDouble(lngini);
            lati2 = Double.parseDouble(latfin);
            longi2 = Double.parseDouble(lngfin);

            if (foto != null && !TextUtils.isEmpty(foto)) {
                Picasso.get().load(foto).into(image_usu);
            }
            txtcantpersonas.setText(cant_personas);
            txtcantmaletas.setText(cant_maletas);
            if (!hora.equals("no")){
                horita.setVisibility(View.VISIBLE);
                horahora.setText(hora);
            }

            nombre_usu.setText(nombre);
            calificacion_usu.setText(calificacion+"("+viajes+")");
            edtdireccioninicio.setText(direccion1);
            edtdireccionfin.setText(direcccion2);
            precio_usu.setText(moneda+" "+precio);
            txtnota.setText(instruccion);
            // Removes a trailing ".0" so a whole price such as "15.0" shows as "15"; 10.05 stays.
            btnaceptare.setText(("ACEPTAR POR "+ moneda+" "+precio).replaceAll("\\.0$",""));
            // The buttons show the sum cast to int, which truncates, while the offer sent is the
            // full double: a price of 15.5 shows "16" on the first button but offers 16.5.
            tarifa1=(Double.parseDouble(precio)+1);
            tari1.setText((moneda+" "+(int)tarifa1).replace(".0",""));
            tarifa2=(Double.parseDouble(precio)+2);
            tari2.setText((moneda+" "+(int)tarifa2).replace(".0",""));
            tarifa3=(Double.parseDouble(precio)+3);
            tari3.setText((moneda+" "+(int)tarifa3).replace(".0",""));


        }
        // Saves the rider's rating under calificacion_u in the same preferences; commit writes it
        // synchronously before the handlers are wired.
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(getString(R.string.calificacion_u),calificacion);
        editor.commit();


        btnaceptare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each price handler cancels the shared countdown and stops the ringing service
                // first, so once the driver starts answering, the 30-second timeout can no longer
                // send them back to ChoferHome. The timer cancelled is the one created at the end
                // of onCreate, which exists by the time any button can be tapped.
                Common.countDownTimerbb.cancel();
                stopService(new Intent(CustommerCall.this, Service_audio.class));
                mipropuesta=Double.parseDouble(precio);
                antesdeenviarpropuesta();


            }
        });

        tari1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Common.countDownTimerbb.cancel();
                stopService(new Intent(CustommerCall.this, Service_audio.class));
                mipropuesta=tarifa1;
                antesdeenviarpropuesta();


            }
        });

        tari2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Common.countDownTimerbb.cancel();
                stopService(new Intent(CustommerCall.this, Service_audio.class));
                mipropuesta=tarifa2;
                antesdeenviarpropuesta();

            }
        });

        tari3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Common.countDownTimerbb.cancel();
                stopService(new Intent(CustommerCall.this, Service_audio.class));
                mipropuesta=tarifa3;
                antesdeenviarpropuesta();


            }
        });

        tari4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Common.countDownTimerbb.cancel();
                stopService(new Intent(CustommerCall.this, Service_audio.class));

                // The fourth button takes two taps: while it still shows the "Pon tu precio" text
                // it opens a dialog to type a price; once a price is accepted its label changes,
                // so the next tap takes the else branch and offers tarifa4.
                if (tari4.getText().toString().equals("Pon tu precio")) {
                    View mView = getLayoutInflater().inflate(R.layout.preciodetarifac, null);
                    tvacepta = mView.findViewById(R.id.tvacepta);
                    tvcancela = mView.findViewById(R.id.tvCancela);
                    edtpreciasito = mView.findViewById(R.id.preciasito);

                    edtpreciasito.requestFocus();

                    Runnable runnable1 = new Runnable() {

                        @Override
                        public void run() {

                            edtpreciasito.performClick();

                        }
                    };

                    // The field is clicked half a second after this is posted, by which time the
                    // dialog built below is already showing with its soft keyboard state set to
                    // visible.
                    new Handler().postDelayed(runnable1, 500);

                    edtpreciasito.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // The accept label appears on any change to the text, including
                            // deleting characters, and nothing hides it again.
                            tvacepta.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void afterTextChanged(Editable s) {


                        }
                    });

                    tvacepta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The input must be a number. An empty or non-numeric entry is
                            // ignored and the dialog stays open.
                            try {
                                tarifa4 = Double.parseDouble(edtpreciasito.getText().toString());
                            } catch (NumberFormatException e) {
                                return;
                            }
                            tari4.setText(moneda + " " + edtpreciasito.getText().toString());
                            dialogoprecio.dismiss();
                        }
                    });

                    tvcancela.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogoprecio.dismiss();


                        }
                    });


                    AlertDialog.Builder alerta = new AlertDialog.Builder(CustommerCall.this);
                    alerta.setView(mView);
                    dialogoprecio = alerta.create();

                    // A visible soft input state opens the keyboard together with the dialog, so
                    // the price can be typed straight away.
                    dialogoprecio.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                    dialogoprecio.show();
                }else {
                    // Reached only after a custom price was accepted, with the timer already
                    // cancelled by the first tap; cancelling a stopped CountDownTimer does
                    // nothing. tarifa4 holds the parsed number while the label holds the raw text,
                    // so typing "12.50" labels the button "12.50" and offers 12.5.
                    Common.countDownTimerbb.cancel();
                    stopService(new Intent(CustommerCall.this, Service_audio.class));
                    mipropuesta = tarifa4;
                    antesdeenviarpropuesta();
                }


            }
        });

        omitir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.countDownTimerbb.cancel();
                stopService(new Intent(CustommerCall.this, Service_audio.class));
                // Skipping returns to ChoferHome with the task cleared, so this request screen
                // cannot be reached again with Back.
                startActivity(new Intent(CustommerCall.this, ChoferHome.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                finish();
            }
        });


        polyLineList = new ArrayList<>();
        polyLineList2 = new ArrayList<>();

        // Starts the delayed route request; it needs the driver position delivered by the listener
        // that onMapReady sets up.
        ejecutar();

        pepe=Double.parseDouble(precio);
        // The stored balance must be strictly greater than the commission share of the price. With
        // price 20 and comision 10 the share is 2, so a balance of "2" shows the warning and "2.5"
        // does not.
        if (!(Double.parseDouble(comision_conductor) > (pepe*comision)/100))  {


            // Declining closes this request after stopping the countdown and the ring; accepting
            // stops them too and opens Pagos on top, leaving this screen underneath.
            new KAlertDialog(CustommerCall.this, KAlertDialog.WARNING_TYPE)
                    .setTitleText("Saldo Insuficiente")
                    .setContentText("No cuentas con saldo suficiente para tomar este servicio, deseas recargar?")
                    .setCancelText("No")
                    .setConfirmText("Si")
                    .showCancelButton(true)
                    .setCancelClickListener(new KAlertDialog.KAlertClickListener() {
                        @Override
                        public void onClick(KAlertDialog sDialog) {
                            sDialog.cancel();
                            Common.countDownTimerbb.cancel();
                            stopService(new Intent(CustommerCall.this, Service_audio.class));
                            finish();
                        }
                    })
                    .setConfirmClickListener(new KAlertDialog.KAlertClickListener() {
                        @Override
                        public void onClick(KAlertDialog sDialog) {
                            sDialog.cancel();
                            Common.countDownTimerbb.cancel();
                            stopService(new Intent(CustommerCall.this, Service_audio.class));
                            startActivity(new Intent(CustommerCall.this, Pagos.class));


                        }
                    })
                    .show();
        }

        // Clears the shared isAppOpen and isReady flags and stops the floating widget while this
        // request is on screen.
        TipoUberApplication.isAppOpen = false;
        Common.isReady = false;
        stopService(new Intent(CustommerCall.this, FloatingWidgetService.class));

        // The ringing service plays until a handler or the timeout stops it.
        startService(new Intent(CustommerCall.this, Service_audio.class));
        // The progress bar drains from 100 to 0 in a straight line over the same 30 seconds as the
        // countdown, so an empty bar coincides with the timeout.
        ObjectAnimator animation = ObjectAnimator.ofInt(pb_loading, "progress", 100, 0);
        animation.setDuration(30000);
        animation.setInterpolator(new LinearInterpolator());
        animation.start();

        // Stored in Common so the next request screen can cancel it; it ticks each second without
        // doing anything and acts only when it finishes.
        Common.countDownTimerbb= new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            // On timeout the ring stops and the driver returns to ChoferHome with the task
            // cleared, exactly as when skipping.
            public void onFinish() {
                stopService(new Intent(CustommerCall.this, Service_audio.class));
               startActivity(new Intent(CustommerCall.this, ChoferHome.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                finish();

            }
        }.start();

    }









    /**
     * Sets up a plain map capped at zoom 16, starts listening to the driver's position and pins
     * the drop-off point, parsed again from the lat2 and lng2 extras.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.setTrafficEnabled(false);
        mMap.setIndoorEnabled(false);
        mMap.setBuildingsEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setMaxZoomPreference(16);
        subscribeToUpdates();



        // fixed marker at the destination
        markerDes2 = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(Double.parseDouble(latfin), Double.parseDouble(lngfin)))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.markercasa)));
        markerDes2.showInfoWindow();

    }

    /**
     * Previous driver position; both start at 0, so the very first segment built in setMarker
     * begins at 0,0.
     */
    double latB=0,lngB=0;




    /**
     * Reads the coordinate pair stored under "l" and the vehicle type under "tipo", turns the move
     * into a two-point path from the previous position to the new one, and animates the driver's
     * marker along it. Any exception, such as a missing "l" or "tipo" child, is swallowed and that
     * update is ignored.
     */
    private void setMarker(DataSnapshot posicionconductor, Marker mimarker) {
        try {
        String carkey = posicionconductor.getKey();
        HashMap valores=((HashMap) posicionconductor.getValue());

            List<Number> coordenadas = (List<Number>) valores.get("l");
            Number first = coordenadas.get(0);
            Number second = coordenadas.get(1);

            latilati = first.doubleValue();
            lnglng = second.doubleValue();
        // Only a change in latitude starts a new segment and updates location; an update that
        // changes only longitude keeps the previous segment and location. The first real position
        // also runs a route request that ejecutar left pending, then clears the flag so it runs
        // once.
        if (latB!=latilati){
            mPathPolygonPoints = new ArrayList<>();
            LatLng puntoPart = new LatLng(latB, lngB);
            location = new LatLng(latilati, lnglng);



            mPathPolygonPoints.add(puntoPart);
            mPathPolygonPoints.add(location);

            latB=latilati;
            lngB=lnglng;
            if (rutaPendiente) {
                rutaPendiente = false;
                getDirection();
            }

        }

        // A snapshot without "tipo" makes toString throw here, which the outer catch swallows
        // before any marker work.
        String tipo_vehiculo= valores.get("tipo").toString();


        llat=latilati;
        llng=lnglng;



        // The static marker that getDirection places at the driver's position is removed on every
        // update, so only the animated marker stays.
        if(markerclone!=null){
            markerclone.remove();

        }
        // Taxi, Envios, Corporativo and Van share the car icon and Mototaxi has its own; any other
        // type gets no marker, so each later update for that key comes back to this branch.
        if (!mMarkers.containsKey(carkey)) {
            if (tipo_vehiculo.equals("Taxi")) {
                Marker peque = mMap.addMarker(new MarkerOptions()
                        .title("Disponible")
                        .position(location)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.particular))
                        .anchor(0.5f, 0.5f));
                 animateCarMove(tipo_vehiculo,peque, mPathPolygonPoints.get(0), mPathPolygonPoints.get(1), MOVE_ANIMATION_DURATION);


                mMarkers.put(carkey, peque);
            }
            if (tipo_vehiculo.equals("Envios")) {
                Marker peque = mMap.addMarker(new MarkerOptions()
                        .title("Disponible")
                        .position(location)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.particular))
                        .anchor(0.5f, 0.5f));

                animateCarMove(tipo_vehiculo,peque, mPathPolygonPoints.get(0), mPathPolygonPoints.get(1), MOVE_ANIMATION_DURATION);

                mMarkers.put(carkey, peque);
            }

            if (tipo_vehiculo.equals("Corporativo")) {
                Marker peque = mMap.addMarker(new MarkerOptions()
                        .title("Disponible")
                        .position(location)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.particular))
                        .anchor(0.5f, 0.5f));

                animateCarMove(tipo_vehiculo,peque, mPathPolygonPoints.get(0), mPathPolygonPoints.get(1), MOVE_ANIMATION_DURATION);

                mMarkers.put(carkey, peque);
            }if (tipo_vehiculo.equals("Van")) {
                Marker peque = mMap.addMarker(new MarkerOptions()
                        .title("Disponible")
                        .position(location)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.particular))
                        .anchor(0.5f, 0.5f));

                animateCarMove(tipo_vehiculo,peque, mPathPolygonPoints.get(0), mPathPolygonPoints.get(1), MOVE_ANIMATION_DURATION);

                mMarkers.put(carkey, peque);
            }if (tipo_vehiculo.equals("Mototaxi")) {
                Marker moto = mMap.addMarker(new MarkerOptions()
                        .title("Disponible")
                        .position(location)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.mototaxi))
                        .anchor(0.5f, 0.5f));
                animateCarMove(tipo_vehiculo,moto, mPathPolygonPoints.get(0), mPathPolygonPoints.get(1), MOVE_ANIMATION_DURATION);

                mMarkers.put(carkey, moto);
            }


        } else {
            // An existing marker is animated over the newest segment, from the previous position
            // to the new one.
            animateCarMove(tipo_vehiculo,mMarkers.get(carkey), mPathPolygonPoints.get(0), mPathPolygonPoints.get(1), MOVE_ANIMATION_DURATION);

        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker m : mMarkers.values()) {
            builder.include(m.getPosition());
        }
        LatLngBounds bounds = builder.build();

        } catch (Exception e) {

        }

    }


    ValueEventListener posicion;
    private void subscribeToUpdates() {

          // Listens to this driver's own position under Trabajando/Disponible until onDestroy.
          // Every change moves the driver's marker.
          posicion = FirebaseDatabase.getInstance().getReference("Trabajando")
                .child("Disponible")
                .child(id_conductor)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        setMarker(snapshot,carMarker);

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }
    final Handler handler = new Handler();
    /**
     * Each move and each turn runs for 5000 ms.
     */
    long TURN_ANIMATION_DURATION = 5000, MOVE_ANIMATION_DURATION = 5000;
    LatLng location;
    Runnable runnable;
    /**
     * Rotates the marker icon to the segment's bearing, then moves the marker from begin to end by
     * linear interpolation, reposting itself every 16 ms until the duration has passed, and then
     * hands over to nextTurnAnimation. With a 5000 ms duration the marker is halfway at 2500 ms.
     */
    private void animateCarMove(final String vehiculo, final Marker marker, final LatLng beginLatLng, final LatLng endLatLng, final long duration) {

            final Handler handler = new Handler();
            final long startTime = SystemClock.uptimeMillis();
            final LinearInterpolator interpolator = new LinearInterpolator();
            // The icon bitmap is picked by vehicle type and kept in mMarkerIcon; an empty or
            // unknown type leaves the previous bitmap in place, which is how nextMoveAnimation,
            // passing "", reuses it.
            if (vehiculo.equals("Taxi")){
                mMarkerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.particular);
            }
            if (vehiculo.equals("Envios")){
                mMarkerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.particular);

            }
            if (vehiculo.equals("Corporativo")){
                mMarkerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.particular);

            }

            if (vehiculo.equals("Van")){
                mMarkerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.particular);

            }
            if (vehiculo.equals("Mototaxi")){
                mMarkerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.mototaxi);

            }
            // getAngle returns radians; multiplying by 180/π gives degrees for Matrix.postRotate,
            // so a bearing of π/2 turns the icon 90° clockwise.
            float angle = (float) (getAngle(beginLatLng, endLatLng) * 180.0 / Math.PI);
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            // create a rotated marker icon
            Bitmap rotateBack = Bitmap.createBitmap(mMarkerIcon, 0, 0, mMarkerIcon.getWidth(), mMarkerIcon.getHeight(), matrix, true);
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(rotateBack));


            handler.post (new Runnable() {
                @Override
                public void run() {
                    float t;
                    double lat, lng;
                    long elapsed = SystemClock.uptimeMillis() - startTime;
                    t = interpolator.getInterpolation((float) elapsed / duration);
                    lat = t * endLatLng.latitude + (1 - t) * beginLatLng.latitude;
                    // Crossing the ±180° meridian: from 179 to -179 the plain difference is -358,
                    // so the formula reduces to 179 + 2t, reaching 180 at t = 0.5 and 181 at the
                    // end, the same meridian as -179, instead of sweeping back across the globe.
                    if (Math.abs(endLatLng.longitude - beginLatLng.longitude) > 180) {
                        double delta = endLatLng.longitude - beginLatLng.longitude;
                        lng = delta * t + beginLatLng.longitude + Math.signum(delta) * (-360) * t;
                    } else
                        lng = t * endLatLng.longitude + (1 - t) * beginLatLng.longitude;

                    marker.setPosition(new LatLng(lat, lng));
                    // Frames are posted every 16 ms, about 60 a second, and the loop ends on the
                    // first frame where t reaches 1.
                    if (t < 1.0f)
                        handler.postDelayed(this, 16);
                    else
                        nextTurnAnimation(marker);
                }
            });

    }

    /**
     * Advances mIndexCurrentPoint and, when a point follows, turns the icon from the incoming to
     * the outgoing bearing.
     */
    private void nextTurnAnimation(final Marker marker) {
            // check if has next way point to turn
            mIndexCurrentPoint++;
            // The paths built by setMarker have two points, so after the first move the index is
            // at least 1 and this check fails; setMarker never resets the index.
            if (mIndexCurrentPoint < mPathPolygonPoints.size() - 1) {
                LatLng prevLatLng = mPathPolygonPoints.get(mIndexCurrentPoint - 1);
                LatLng currLatLng = mPathPolygonPoints.get(mIndexCurrentPoint);
                LatLng nextLatLng = mPathPolygonPoints.get(mIndexCurrentPoint + 1);

                float beginAngle = (float) (getAngle(prevLatLng, currLatLng) * 180.0 / Math.PI);
                float endAngle = (float) (getAngle(currLatLng, nextLatLng) * 180.0 / Math.PI);
                animateCarTurn(marker, beginAngle, endAngle, TURN_ANIMATION_DURATION);
            }

    }

    /**
     * Re-renders the icon on every 16 ms frame at an angle interpolated from startAngle to
     * endAngle, then moves on to the next segment.
     */
    private void animateCarTurn(final Marker marker, final float startAngle, final float endAngle, final long duration) {

            final Handler handler = new Handler();
            final long startTime = SystemClock.uptimeMillis();
            final LinearInterpolator interpolator = new LinearInterpolator();
            // The plain difference is used, so turning from 170° to -170° sweeps -340° rather than
            // 20°.
            float deltaAngle = endAngle - startAngle;
            Matrix matrix = new Matrix();
            matrix.postRotate(startAngle);
            // create a rotated marker icon
            Bitmap rotateBack = Bitmap.createBitmap(mMarkerIcon, 0, 0, mMarkerIcon.getWidth(), mMarkerIcon.getHeight(), matrix, true);
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(rotateBack));

            handler.post(new Runnable() {
                @Override
                public void run() {
                    float t;
                    long elapsed = SystemClock.uptimeMillis() - startTime;
                    t = interpolator.getInterpolation((float) elapsed / duration);
                    float angle = startAngle + deltaAngle * t;
                    Matrix matrix = new Matrix();
                    matrix.postRotate(angle);
                    // create a rotated marker icon
                    Bitmap rotateBack = Bitmap.createBitmap(mMarkerIcon, 0, 0, mMarkerIcon.getWidth(), mMarkerIcon.getHeight(), matrix, true);
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(rotateBack));
                    if (t < 1.0f)
                        handler.postDelayed(this, 16);
                    else
                        nextMoveAnimation(marker);
                }
            });

    }

    /**
     * Index of the path point the animation has reached; only nextTurnAnimation changes it.
     */
    int mIndexCurrentPoint;
    Bitmap mMarkerIcon;

    /**
     * Starts the next move when a point follows the current index; with the turn, this alternates
     * move and turn along a longer path point by point.
     */
    private void nextMoveAnimation(final Marker marker) {
            // Move to next point in the way and find the next turn
            if (mIndexCurrentPoint < mPathPolygonPoints.size() - 1) {
                animateCarMove("",marker, mPathPolygonPoints.get(mIndexCurrentPoint), mPathPolygonPoints.get(mIndexCurrentPoint + 1), MOVE_ANIMATION_DURATION);
            }

    }

    /**
     * Initial great-circle bearing from begin to end in radians, measured from north toward east
     * as atan2 of the east and north components: due north gives 0 and due east along the equator
     * gives π/2.
     */
    private double getAngle(LatLng beginLatLng, LatLng endLatLng) {
        double f1 = beginLatLng.latitude * Math.PI / 180.0;
        double f2 = endLatLng.latitude * Math.PI / 180.0;
        double dl = (endLatLng.longitude - beginLatLng.longitude) * Math.PI / 180.0;

        double y = Math.sin(dl) * Math.cos(f2);
        double x = Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl);
        return Math.atan2(y, x);
    }

    /**
     * Segment being animated; setMarker replaces it with a fresh two-point list on each latitude
     * change.
     */
    private List<LatLng> mPathPolygonPoints;

    private Marker carMarker;
    /**
     * Waits 1.5 s before requesting the route, which gives the first position update time to set
     * location. If location is still null, setMarker requests the route when the first position
     * arrives.
     */
    private void ejecutar() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (direction != null)
                    direction.remove();
                if (location == null) {
                    rutaPendiente = true;
                    return;
                }
                getDirection();
            }
        }, 1500);

    }
    private Polyline direction;
    /**
     * Set when the 1.5 s delay in ejecutar ends before any position has arrived; setMarker then
     * calls getDirection on the first position and clears it.
     */
    boolean rutaPendiente;
    /**
     * Requests a driving route from the driver's position to the pickup point; on success it draws
     * that leg, keeps time and distance for the pickup label, drops a marker at the driver and
     * then requests the second leg. A failed or unsuccessful response draws nothing and
     * getDirection2 is never called.
     */
    private void getDirection() {

        try {
            // location is set by the time this runs, since ejecutar checks it and setMarker
            // assigns it before calling; doubles concatenate with a dot as decimal separator.
            String url = "https://maps.googleapis.com/maps/api/directions/json?mode=driving&transit_routing_preference=less_driving&" + "origin=" + location.latitude + "," + location.longitude + "&" +
                    "destination=" + lati + "," + longi + "&" +
                    "key=" + key_google;
            Log.d("Drivertracking", url);
            mService.getPath(url).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {

                            // The line is drawn by ParserTask0 in the background while the same
                            // body is parsed again below for the summary values.
                            if (response.body() != null) {

                                //Polyline
                                trazo = new ParserTask0().execute(response.body());
                                String json = response.body();
                                JSONObject jsonObj = new JSONObject(json);
                                JSONArray jsonArray = jsonObj.getJSONArray("routes");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    JSONObject jsonOverView = jsonObject.getJSONObject("overview_polyline");
                                    String polylinea = jsonOverView.getString("points");
                                    // Each route's overview polyline replaces the list, so with
                                    // several routes the last one wins, as with the line
                                    // ParserTask0 draws.
                                    polyLineList = decodePolyPoints(polylinea);
                                }

                                // Adjusting Bounds
                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                // With no routes the list stays empty, so the bounds build or
                                // get(0) throws; the catch below swallows it and the second leg is
                                // not requested.
                                for (LatLng latLng : polyLineList) {
                                    builder.include(latLng);
                                }
                                LatLngBounds bounds = builder.build();
                                LatLng origin = polyLineList.get(0);
                                LatLng fin = polyLineList.get(polyLineList.size() - 1);

                                // Json object parsing to get time details

                                JSONObject jLegs;
                                // Time and distance come from the first leg of the first route;
                                // with a single route this matches the polyline above.
                                JSONObject jsonlegs = ((JSONArray) jsonObj.get("routes")).getJSONObject(0);
                                jLegs = ((JSONArray) jsonlegs.get("legs")).getJSONObject(0);

                                // distance covered

                                JSONObject distance =jLegs.getJSONObject( "distance");
                                String distance_txt = distance.getString("text");
                                // The value is in metres, so "850 m" becomes 0.85 km.
                                distance_v = distance.getDouble("value") / 1000;

                                // duration
                                JSONObject duration = jLegs.getJSONObject("duration");
                                String duration_txt = duration.getString("text");
                                // The value is in seconds, so "1 hour 5 mins" becomes 65.
                                time_v = (int) Math.round(duration.getInt("value") / 60.0);
                                // Label text such as "7 min\n1.25 km" for 420 s and 1250 m; it is
                                // only turned into a marker in getDirection2's map-loaded
                                // callback.
                                setSourceAddress(new DecodeAddress( time_v+" min"+"\n"+distance_v+" km"));
                                if(markerclone!=null){
                                    markerclone.remove();

                                }

                                // This marker is removed again by setMarker on the next position
                                // update.
                                markerclone=mMap.addMarker(new MarkerOptions()
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.particular)).position(location).title("Destino"));

                                // Recorded here and sent as the proposal's distance; a request
                                // that fails before this point leaves it empty.
                                distancia_final=String.valueOf(location.latitude).replace(",",".")+","+String.valueOf(location.longitude).replace(",",".");

                                // The second leg is requested only after the first succeeds, so
                                // sourceAddress is already set when its label is drawn.
                                getDirection2();


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Requests the route from pickup to drop-off, draws it through ParserTask, frames the camera,
     * and adds labelled and plain markers at both route ends once the map has loaded.
     */
    private void getDirection2() {

        try {
            String url = "https://maps.googleapis.com/maps/api/directions/json?mode=driving&transit_routing_preference=less_driving&" + "origin=" + lati + "," + longi + "&" +
                    "destination=" + lati2 + "," + longi2 + "&" +
                    "key=" + key_google;
            Log.d("Drivertracking", url);
            mService.getPath(url).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {

                            // The parser started here overwrites trazo, so the lifecycle methods
                            // cancel this parse and no longer see ParserTask0.
                            if (response.body() != null) {

                                //Polyline
                                trazo = new ParserTask().execute(response.body());
                                String json = response.body();
                                JSONObject jsonObj = new JSONObject(json);
                                JSONArray jsonArray = jsonObj.getJSONArray("routes");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    JSONObject jsonOverView = jsonObject.getJSONObject("overview_polyline");
                                    String polylinea = jsonOverView.getString("points");
                                    polyLineList2 = decodePolyPoints(polylinea);
                                }

                                // Adjusting Bounds
                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                for (LatLng latLng : polyLineList2) {
                                    builder.include(latLng);
                                }
                                LatLngBounds bounds = builder.build();
                                LatLng origin = polyLineList2.get(0);
                                LatLng fin = polyLineList2.get(polyLineList2.size() - 1);


                                // The camera fits the driver, pickup and drop-off, with padding of
                                // 38% of the screen width: 410 px on a 1080 px wide screen.
                                LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
                                boundBuilder.include(new LatLng(location.latitude, location.longitude));
                                boundBuilder.include(new LatLng(lati, longi));
                                boundBuilder.include(new LatLng(lati2, longi2));
                                LatLngBounds latLngBounds = boundBuilder.build();
                                int currentWidth = getResources().getDisplayMetrics().widthPixels;
                                int currentHeight = getResources().getDisplayMetrics().heightPixels;
                                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, currentWidth, currentHeight, (int) (currentWidth * 0.38)));

                                // Json object parsing to get time details

                                JSONObject jLegs;
                                JSONObject jsonlegs = ((JSONArray) jsonObj.get("routes")).getJSONObject(0);
                                jLegs = ((JSONArray) jsonlegs.get("legs")).getJSONObject(0);

                                // distance covered

                                JSONObject distance =jLegs.getJSONObject( "distance");
                                String distance_txt = distance.getString("text");
                                Double distance_v = distance.getDouble("value") / 1000;

                                // duration
                                JSONObject duration = jLegs.getJSONObject("duration");
                                String duration_txt = duration.getString("text");
                                // These locals shadow the fields, so time_v and distance_v on the
                                // activity keep the driver-to-pickup values.
                                int time_v = (int) Math.round(duration.getInt("value") / 60.0);
                                setDestinationAddress(new DecodeAddress(time_v+" min"+"\n"+distance_v+" km"));

                                // Label bitmaps are built once the map has loaded; origin and fin
                                // are the first and last decoded route points, which can lie
                                // slightly off the requested coordinates.
                                mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                    @Override
                                    public void onMapLoaded() {


                                        if (sourceAddress != null) {
                                            View marker = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_markerc, null);
                                            TextView txt_time_source = marker.findViewById(R.id.addressTxt);
                                            txt_time_source.setText(sourceAddress.getAddress());
                                            MarkerOptions markerOptions = new MarkerOptions()
                                                    .position(origin)
                                                    .title("Pasajero");

                                            // With anchor y at 1.8 the anchor point lies 0.8 icon
                                            // heights below the bitmap's bottom edge, so the label
                                            // floats above the pin added at the same spot, shifted
                                            // slightly right by x at 0.45.
                                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(getApplicationContext(), marker)))
                                                    .anchor(0.45f, 1.8f);
                                            sourceMarker = mMap.addMarker(markerOptions);
                                        }

                                        if (destinationAddress != null) {
                                            View marker2 = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_marker2c, null);
                                            TextView txt_time_destination = marker2.findViewById(R.id.addressTxt);
                                            txt_time_destination.setText(destinationAddress.getAddress());
                                            MarkerOptions markerOptions2 = new MarkerOptions()
                                                    .position(fin)
                                                    .title("Destino");

                                            markerOptions2.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(getApplicationContext(), marker2)))
                                                    .anchor(0.45f, 1.8f);
                                            destineMarker = mMap.addMarker(markerOptions2);
                                        }

                                        // Plain pins mark the start and end of the second leg; the
                                        // house icon was also placed at lat2, lng2 in onMapReady.
                                        mMap.addMarker(new MarkerOptions()
                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.markerusuario)).position(origin).title("Pasajero") );
                                        mMap.addMarker(new MarkerOptions()
                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.markercasa)).position(fin).title("Destino") );

                                    }
                                });


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes an encoded polyline into its points
     */
    private ArrayList<LatLng> decodePolyPoints(String encoded) {
          // Each coordinate is stored as a run of 5-bit groups read until a group falls below
          // 0x1f; the low bit of the gathered value picks the sign, with bitwise NOT giving the
          // negative, and the rest is a difference from the previous point.
          ArrayList<LatLng> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;
        // Each pass reads one latitude and one longitude; a string ending in the middle of a group
        // makes charAt throw.
        while (index < len) {
            int b, shift = 0, result = 1;
            do {
                b = encoded.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            lat += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            shift = 0;
            result = 1;
            do {
                b = encoded.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            lng += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            // Running totals are in units of 1e-5 degrees, so a total of 1234567 becomes 12.34567.
            poly.add(new LatLng(lat * 1e-5, lng * 1e-5));
        }
        return poly;
    }
    /**
     * Lays the inflated marker view out at screen size, draws it on a canvas and returns an
     * ARGB_8888 bitmap of its measured size for use as a marker icon; a view measuring zero in
     * either direction makes createBitmap throw.
     */
    private Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;

    }
    /**
     * Stores the driver-to-pickup label; getDirection2's map-loaded callback reads it and skips
     * that label when it is null.
     */
    public void setSourceAddress(DecodeAddress sourceAddress) {
        this.sourceAddress = sourceAddress;

    }

    public void setDestinationAddress(DecodeAddress destinationAddress) {
        this.destinationAddress = destinationAddress;
    }
    /**
     * Parses a Directions response off the main thread with DirectionJSONParser, which yields one
     * list of "lat"/"lng" string maps per route, and draws the driver-to-pickup leg in the
     * lineauno colour into direction0.
     */
    private class ParserTask0 extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        /**
         * Created with the task and shown in onPreExecute, so "Por favor espera.." stays up while
         * the body parses and is dismissed in onPostExecute.
         */
        ProgressDialog mDialog = new ProgressDialog(CustommerCall.this);

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            mDialog.setMessage("Por favor espera..");
            mDialog.show();
        }


        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {


            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionJSONParser parser = new DirectionJSONParser();

                // Starts parsing data
                routes = parser.parse(jObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            mDialog.dismiss();
            ArrayList<LatLng> points;
            PolylineOptions lineOptions = null;

            for (int i = 0; i < result.size(); i++) {
                points = new ArrayList<>();
                lineOptions = new PolylineOptions();

                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);

                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);

                    points.add(position);
                }

                // Adding all the points in the route to LineOptions
                lineOptions.addAll(points);
                lineOptions.width(9);
                lineOptions.color(getResources().getColor(R.color.lineauno));
                lineOptions.geodesic(true);

            }


            // Drawing the last route's polyline in the Google Map
            if (lineOptions != null) {

                direction0 = mMap.addPolyline(lineOptions);

            }


        }
    }
    /**
     * The same parse as ParserTask0 for the pickup-to-drop-off leg, drawn in the lineados colour
     * into direction, the polyline ejecutar removes before requesting routes.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        ProgressDialog mDialog = new ProgressDialog(CustommerCall.this);

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            mDialog.setMessage("Por favor espera..");
            mDialog.show();
        }


        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {


            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionJSONParser parser = new DirectionJSONParser();

                // Starts parsing data
                routes = parser.parse(jObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            mDialog.dismiss();
            ArrayList<LatLng> points;
            PolylineOptions lineOptions = null;

            for (int i = 0; i < result.size(); i++) {
                points = new ArrayList<>();
                lineOptions = new PolylineOptions();

                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);

                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);

                    points.add(position);
                }

                // Adding all the points in the route to LineOptions
                lineOptions.addAll(points);
                lineOptions.width(9);
                lineOptions.color(getResources().getColor(R.color.lineados));
                lineOptions.geodesic(true);

            }

            // Drawing the last route's polyline in the Google Map
            if (lineOptions != null) {

                 direction = mMap.addPolyline(lineOptions);

            }


        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any successful result marks the driver available and closes this request.
        if (resultCode == Activity.RESULT_OK) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("disponible", true);
            editor.commit();
            finish();
        }
    }
    /**
     * Shows the arrival-time dialog for the offer in mipropuesta. Choosing 3, 5, 10 or 15 minutes
     * sends the proposal through mandandosolicitud, which also leaves this screen; Cancel only
     * closes the dialog, and since the caller already stopped the timeout the driver then stays
     * here until they skip or pick a price again.
     */
    private void antesdeenviarpropuesta(){


        final Dialog dialog = new Dialog(CustommerCall.this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_horaprevista);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // These fields are rebound to the dialog's views, so after the first dialog they no longer
        // point at the screen's own address, photo, name, rating and price views.
        edtdireccioninicio=dialog.findViewById(R.id.edtdireccioninicio);
        edtdireccionfin=dialog.findViewById(R.id.edtdireccionfin);
        image_usu=dialog.findViewById(R.id.image_usu);
        nombre_usu=dialog.findViewById(R.id.nombre_usu);
        calificacion_usu=dialog.findViewById(R.id.calificacion_usu);
        precio_usu=dialog.findViewById(R.id.precio_usu);
        cancel=dialog.findViewById(R.id.cancel);
        txt3min=dialog.findViewById(R.id.txt3min);
        txt5min=dialog.findViewById(R.id.txt5min);
        txt10min=dialog.findViewById(R.id.txt10min);
        txt15min=dialog.findViewById(R.id.txt15min);

        txt3min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The minutes travel as text into the proposal and the ChoferHome extras.
                tiempo_llegada="3";
                mandandosolicitud(tiempo_llegada);

                dialog.dismiss();
            }
        });
        txt5min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tiempo_llegada="5";
                mandandosolicitud(tiempo_llegada);

                dialog.dismiss();
            }
        });
        txt10min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tiempo_llegada="10";
                mandandosolicitud(tiempo_llegada);

                dialog.dismiss();
            }
        });
        txt15min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tiempo_llegada="15";
                mandandosolicitud(tiempo_llegada);

                dialog.dismiss();
            }
        });






        edtdireccioninicio.setText(direccion1);
        edtdireccionfin.setText(direcccion2);

        if (foto != null && !TextUtils.isEmpty(foto)) {
            Picasso.get().load(foto).into(image_usu);
        }
        nombre_usu.setText(nombre);
        // mipropuesta 16.0 concatenates as "16.0" and shows "16", while 16.5 stays "16.5".
        precio_usu.setText((moneda+" "+mipropuesta).replaceAll("\\.0$",""));
        calificacion_usu.setText(calificacion+"("+viajes+")");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

            }
        });

        dialog.show();

    }
    /**
     * Back is swallowed, so the driver leaves only by skipping, sending an offer, the balance
     * dialog or the timeout.
     */
    @Override
    public void onBackPressed() {

    }


    /**
     * Notifies the rider, writes the proposal and immediately opens ChoferHome with the request
     * details, without waiting for the database write to finish.
     */
    private void mandandosolicitud(String tiempo) {
        enviapropuesta(token);
        long millis = System.currentTimeMillis();

        // Seconds since the epoch, narrowed to int for Propuesta.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);

        // Written to Propuestas/<rider uid>/<driver id>, so a driver has at most one proposal per
        // rider and a second offer replaces the first.
        Propuesta upServer = new Propuesta();

        upServer.setNombre(nombre_conductor);
        upServer.setEmpresa(logo_empresa);
        upServer.setTimestamp((int) seconds);
        upServer.setModelo(marca_conductor+" "+modelo_conductor);
        upServer.setCalificacion(calificacion_conductor+"("+viaje_conductor+")");
        // A fractional offer keeps its digits, as "16.5", and a whole one ends in ".0", as "16.0".
        upServer.setPreciopropuesta(mipropuesta+"");
        upServer.setTiempo(tiempo);
        upServer.setDistancia(distancia_final);
        upServer.setFoto(foto_conductor);
        upServer.setUid(id_conductor);
        upServer.setToken(tokenconductor);

        // setValue
        envia_propuesta.child(uidusuario).child(id_conductor)
                .setValue(upServer)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Only a failed write shows a message; success is silent, and by then this
                        // activity may already be finishing.
                        Toast.makeText(CustommerCall.this, "Autenticacion Fallida", Toast.LENGTH_SHORT).show();
                    }
                });
        Intent goMapa = new Intent(this, ChoferHome.class);
        goMapa.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        goMapa.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // "ofreci" carries the offer, while "precio_usu" carries the rider's original price.
        goMapa.putExtra("llegare", tiempo);
        goMapa.putExtra("image_usu", foto);
        goMapa.putExtra("precio_usu", precio);
        goMapa.putExtra("edtdireccionfin", direcccion2);
        goMapa.putExtra("edtdireccioninicio", direccion1);
        goMapa.putExtra("calificacion_usu", calificacion + "(" + viajes + ")");
        goMapa.putExtra("nombre_usu", nombre);
        goMapa.putExtra("ofreci", mipropuesta + "");
        goMapa.putExtra("uidusuario", uidusuario);
        startActivity(goMapa);
        this.finish();

    }



    /**
     * Sends an FCM data message to the rider's token with title "Propuesta", the driver's name as
     * body and a price; the response and any failure are ignored, so a lost push is not retried.
     */
    private void enviapropuesta(String customerToken){
        Token token = new Token(customerToken);
        Map<String, String> content = new HashMap<>();
        content.put("title", "Propuesta");
        content.put("body", nombre_conductor);
        // precio is the rider's original price, not the offered mipropuesta, which goes only into
        // the database proposal.
        content.put("precio", precio);



        DataMessage message= new DataMessage(token.getToken(),content) ;
        // Runs asynchronously; mandandosolicitud finishes the activity right after, without
        // waiting for this call.
        mFCMService.sendMessage(message).enqueue(new Callback<FCMResponse>() {
            @Override
            public void onResponse(Call<FCMResponse> call, Response<FCMResponse> response) {
                if (response.body() != null) {
                    int success=response.body().success;
                }
            }

            @Override
            public void onFailure(Call<FCMResponse> call, Throwable t) {

            }
        });

    }

}
