/*
 * Runs the driver's home screen. It loads the driver's profile and earnings from Firebase Realtime
 * Database, lets the driver go online or offline with a switch, and while online lists nearby
 * pending requests in a RecyclerView. Going online starts the background location receiver and
 * fused location updates, publishes "Disponible" through Common.cambio_estado, and attaches a
 * listener on Solicitudes; requests within 30 of the first location fix become the list. Going
 * offline reverses these steps and removes the driver's node under Trabajando/Disponible. State is
 * shared through static fields on Common and TipoUberApplication and through the "misesion"
 * SharedPreferences, which cache profile data between launches. A "llegare" extra opens a
 * 30-second waiting overlay for an offer made to a passenger, which ends on timeout or on a local
 * "rechazito" broadcast.
 */
package com.garneren.pasajero.conductor.Activities;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.kyleduo.switchbutton.SwitchButton;
import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Common.Common;
import com.garneren.pasajero.conductor.Constans.MyadapterSolicitud;
import com.garneren.pasajero.conductor.Constans.TipoUberApplication;
import com.garneren.pasajero.conductor.Model.Empresa;
import com.garneren.pasajero.conductor.Model.Regateo;
import com.garneren.pasajero.conductor.Model.Token;
import com.garneren.pasajero.conductor.Remote.IFCMService;
import com.garneren.pasajero.conductor.Remote.IGoogleAPI;
import com.garneren.pasajero.conductor.Services.FloatingWidgetService;
import com.garneren.pasajero.conductor.Services.cBroadcastReciverLocation;
import com.garneren.pasajero.conductor.Services.cServiceLocation;
import com.garneren.pasajero.usuario.Activities.Splash;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * Implements the drawer's item listener itself, so onNavigationItemSelected handles every menu
 * entry. The activity registers itself as TipoUberApplication's current activity in onCreate and
 * onResume, and clears that registration on pause, stop and destroy.
 */
public class ChoferHome extends AppCompatActivity implements  NavigationView.OnNavigationItemSelectedListener {

    /**
     * Used by getFacebookPageURL: FACEBOOK_URL is returned as a plain web address or embedded in
     * the newer app deep link, and FACEBOOK_PAGE_ID only in the older deep link form.
     */
    public static String FACEBOOK_URL = "https://www.facebook.com/ExamplePage";
    public  static String FACEBOOK_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";
    /**
     * Progress bar of the waiting overlay, animated from 100 down to 0 over the same 30 seconds as
     * the countdown.
     */
    ProgressBar mProgressBar;
    ImageView btnface;
    ImageView btninsta,imgherramienta;
    ImageView btnwasap;
    /**
     * Background shown while the driver is offline; every activation path hides it and the
     * switch-off path shows it again.
     */
    LinearLayout fondooff;
    ImageView btntiktok;
    /**
     * Label of the mode button, whose click handler leaves driver mode and restarts at Splash.
     */
    String modito = "Modo Pasajero";
    Button modoconductor;
    /**
     * True until the first location fix arrives; onLocationChanged then flips it, so Common.milat
     * and Common.milng keep that first fix for as long as this instance lives.
     */
    boolean prima = true;
    private SwipeRefreshLayout swipeRefreshLayout;
     /**
      * Read from prefs with default 1; when it equals 1, the request list also takes matching
      * entries from Solicitudes/Entregas.
      */
     int repartiras;;
    Intent serviceIntent;
    FirebaseRemoteConfig mFirebaseRemoteConfig;
    View lacalle;
    AlertDialog aaq = null;
    /**
     * Text from prefs that each word of a delivery's "varios" field is tested against with
     * String.contains. Example: "comida farmacia" accepts a delivery whose words include
     * "farmacia".
     */
    String queeres;
    private static String mFileName;
    MediaPlayer mediaPlayer,mediaPlayer2;
    SharedPreferences pref;
    SharedPreferences mSharedPref;
    /**
     * Last availability state this screen published through Common.cambio_estado: "Disponible",
     * "No Disponible" or "Suspendido".
     */
    String situacion = "";
    /**
     * Replaced by the R.string.numero_central resource when prefs hold an empty string.
     */
    String telefonocentral;
    String numero_personalizado;
    DatabaseReference currentUserRef,readRefcalo,users;
    SupportMapFragment mapFragment;
    EditText edtnumero;
    List coco;
    ValueEventListener listenercalo;
    SwitchButton ufxonlineOfflineSwitch;
    View wasas;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | // Turn screen on
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Keep screen on
        setContentView(R.layout.activity_chofer_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // First reference to Solicitudes; muestra_lista_regateo reassigns it on every call.
        reference = FirebaseDatabase.getInstance().getReference().child("Solicitudes");

        fondooff=findViewById(R.id.fondooff);
        swipeRefreshLayout=findViewById(R.id.swiperefreshlayout);
        mProgressBar=findViewById(R.id.pb_loading);
        deretenlayout=findViewById(R.id.deretenlayout);


        textodeespera=findViewById(R.id.textodeespera);
        precio_usu =findViewById(R.id.precio_usu);

        wasas =findViewById(R.id.wasas);
        men=findViewById(R.id.men);

        imgherramienta=findViewById(R.id.imgherramientas);
        // Opening settings finishes this activity, so coming back runs a fresh onCreate with the
        // full startup sequence.
        imgherramienta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ChoferHome.this,activityajustes.class));
                finish();
            }
        });

        txtcu_saldo = findViewById(R.id.cu_saldo);
        txtcu_ganancia = findViewById(R.id.cu_ganancia);
        txtcu_viaje = findViewById(R.id.cu_viaje);

        edtdireccionfin = findViewById(R.id.edtdireccionfin);
        edtdireccioninicio = findViewById(R.id.edtdireccioninicio);
        calificacion_usu =  findViewById(R.id.calificacion_usu);
        nombre_usu =  findViewById(R.id.nombre_usu);

        precioqueofreci=findViewById(R.id.precioqueofreci);

        modoconductor=findViewById(R.id.btncambiomodo);
        modoconductor.setText(modito);

        btnface=findViewById(R.id.btnface);
        btnface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getFacebookPageURL returns an app deep link when the app package is installed
                // and a web address otherwise.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getFacebookPageURL(ChoferHome.this)));
                startActivity(browserIntent);
            }
        });

        btninsta=findViewById(R.id.btninsta);
        btninsta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://www.instagram.com/examplepage");
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                // Restricting the intent to one package makes startActivity throw
                // ActivityNotFoundException when that package is not installed. The catch then
                // opens the same address without a package, so any browser can handle it.
                likeIng.setPackage("com.instagram.android");

                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.instagram.com/examplepage")));
                }
            }
        });

        btnwasap=findViewById(R.id.wasa);
        btnwasap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(ChoferHome.this, "Ingresando al WhatsApp", Toast.LENGTH_SHORT).show();
                Intent i = new Intent(Intent.ACTION_VIEW);
                String phoneNumber = "900000000";
                String numeroSinEspacios = PhoneNumberUtils.stripSeparators(phoneNumber);
                i.setData(Uri.parse("whatsapp://send?phone=" + numeroSinEspacios +"&text=" + "Atención desde la App, " + " "));
                startActivity(i);
            }
        });

        btntiktok=findViewById(R.id.btntiktok);
        btntiktok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://www.tiktok.com/@examplepage");
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                likeIng.setPackage("com.instagram.android");

                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.tiktok.com/@examplepage")));
                }
            }
        });

        // Leaves driver mode. It runs the same teardown as switching offline, then after 1.1 s
        // stores modo=1 in prefs, clears all notifications and restarts at Splash. The
        // Trabajando/Disponible node is removed at once, before the delay, so the driver leaves
        // the available pool right away.
        modoconductor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing this flag lets a later iniciarService create a new receiver; the
                // stopService call below ends the location service itself.
                cServiceLocation.serviceRunning = false;
                estado_servicio.setThumbColorRes(R.color.rojo);
                estado_servicio.setBackColorRes(android.R.color.white);
                ChoferHome.this.stopService(new Intent(ChoferHome.this, cServiceLocation.class));

                // The list's listener on Solicitudes is removed and the adapter dropped.
                if (listenerlista != null) reference.removeEventListener(listenerlista);
                mRecyclerView.setAdapter(null);
                situacion="No Disponible";
                Common.esti=situacion;
                Common.cambio_estado(uid_conductor,situacion);
                ProgressDialog progress = new ProgressDialog(ChoferHome.this);
                progress.setTitle("Cerrando Sesión");
                progress.setMessage("Desconectandose del servidor  conductor..");
                progress.show();
                FirebaseDatabase.getInstance().getReference("Trabajando").child("Disponible")
                        .child(uid_conductor).removeValue();
                TipoUberApplication.setCurrentActivity(null);
                Runnable progressRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // commit writes synchronously, so modo is stored before Splash starts and
                        // reads it.
                        SharedPreferences.Editor editor = pref.edit();

                        editor.putInt(getString(R.string.modo), 1);
                        editor.commit();
                        progress.cancel();
                        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        nMgr.cancelAll();
                        Intent intent = new Intent(ChoferHome.this, Splash.class);
                        startActivity(intent);
                        finish();
                    }
                };

                Handler pdCanceller = new Handler();
                // The 1100 ms delay keeps the progress dialog on screen for about a second before
                // Splash replaces this screen.
                pdCanceller.postDelayed(progressRunnable, 1100);
            }
        });

        image_usu = findViewById(R.id.image_usu);

        ere=findViewById(R.id.ere);


        imponiendocolor=findViewById(R.id.imponiendocolor);
        imponiendocolor2=findViewById(R.id.imponiendocolor2);

        // Common.arrayList is reset to an empty list each time this activity is created.
        Common.arrayList = new ArrayList<>();

        // The on and off sounds load from res/raw; MediaPlayer.create returns null when a resource
        // cannot be prepared.
        mediaPlayer=MediaPlayer.create(this, R.raw.on);
        mediaPlayer2=MediaPlayer.create(this, R.raw.off);
        context = this;

        // The FCM service is fetched here and again further down; both calls assign the same
        // field.
        mServiceq = Common.getFCMService();
        // Receives local "rechazito" broadcasts; the receiver ends the waiting countdown early,
        // which restores the screen and reloads the list.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(mrechazito, new IntentFilter("rechazito"));
        // RUNTIME PERMISSIONS - REQUIRED API 23 +
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 1 is the case onRequestPermissionsResult handles. Below API 23
            // permissions are granted at install time, so maps are initialized straight away.
            this.requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1
            );
        } else {
            MapsInitializer.initialize(this);
        }

        // The values read below come from the "misesion" cache before any network call, so the
        // first render uses what an earlier session stored.
        pref = getApplicationContext().getSharedPreferences("misesion", MODE_PRIVATE);

        repartiras=pref.getInt(getString(R.string.repartiras),1);
        queeres=pref.getString(getString(R.string.queeres),"");
        numero_personalizado=pref.getString(getString(R.string.numero_personalizado),"");
        version_conductor=pref.getString(getString(R.string.version_usuario),"");
        telefonocentral=pref.getString(getString(R.string.numerocentral),"");
        key_google=pref.getString(getString(R.string.key),"");
        moneda=pref.getString(getString(R.string.moneda),"");
        // fm holds the timeModificacion last cached; onStart compares it with the server copy to
        // decide whether the profile fields must be read again.
        fm=pref.getInt(getString(R.string.fm), 0);
        uid_conductor=pref.getString(getString(R.string.id_conductor),"");
        vehiculo_conductor=pref.getString(getString(R.string.vehiculo_conductor),"");

            // With no driver id in prefs, the id comes from the launching intent and the header is
            // filled from one read of Chofer/<id>. The callback runs after onCreate returns, and
            // by then txtName, txtviaje and imageAvatar have been looked up further down.
            if(uid_conductor.equals("")){
                uid_conductor=getIntent().getStringExtra("id_conductor");
                FirebaseDatabase.getInstance().getReference().child("Chofer").child(uid_conductor).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        String nombre = dataSnapshot.child("name").getValue().toString();
                        String avatarperfil = dataSnapshot.child("avatarperfil").getValue().toString();
                        String recarga = dataSnapshot.child("recarga").getValue().toString();
                        String viaje = dataSnapshot.child("viaje").getValue().toString();

                        // Strips ".00" for display: "25.00" shows as "25", while "25.50" is left
                        // as it is.
                        txtcu_saldo.setText(recarga.replace(".00",""));
                        txtcu_viaje.setText(viaje);
                        txtName.setText(nombre);
                        txtviaje.setText("Viajes: " + viaje);

                        if (avatarperfil != null && !TextUtils.isEmpty(avatarperfil)) {
                            Picasso.get().load(avatarperfil).into(imageAvatar);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }


        // A "llegare" extra means the driver has just made an offer. The bars are dimmed, the
        // waiting panel is shown, the menu and request views are hidden, and the passenger's data
        // from the extras is displayed. Without that extra the normal screen is shown.
        if(getIntent()!=null){
                demorare = getIntent().getStringExtra("llegare");
                if (demorare!=null) {
                    Log.d("QA", "entro");
                    imponiendocolor2.setForeground(ContextCompat.getDrawable(this, R.color.transparentblack));
                    imponiendocolor.setForeground(ContextCompat.getDrawable(this, R.color.transparentblack));
                    deretenlayout.setVisibility(View.VISIBLE);
                    wasas.setVisibility(View.GONE);
                    men.setVisibility(View.GONE);
                    textodeespera.setVisibility(View.VISIBLE);

                            String imagen = getIntent().getStringExtra("image_usu");
                            if (imagen != null && !TextUtils.isEmpty(imagen)) {
                                Picasso.get().load(imagen).into(image_usu);
                            }

                            precio_usu.setText(getIntent().getStringExtra("precio_usu"));
                            edtdireccionfin.setText(getIntent().getStringExtra("edtdireccionfin"));
                            edtdireccioninicio.setText(getIntent().getStringExtra("edtdireccioninicio"));
                            calificacion_usu.setText(getIntent().getStringExtra("calificacion_usu"));
                            nombre_usu.setText(getIntent().getStringExtra("nombre_usu"));

                            // Example: with moneda "$" and extra "15.0", the text becomes "$ 15.0"
                            // and then "$ 15".
                            String precioofrecido = moneda + " " + getIntent().getStringExtra("ofreci");
                            String precioverdadero = precioofrecido.replaceAll("\\.0+$", "");
                            precioqueofreci.setText(precioverdadero);

                    String uidusuario=getIntent().getStringExtra("uidusuario");
                    // Animates from full to empty over 30000 ms, the same span as millisInFuture,
                    // so the bar empties when the timer fires.
                    ObjectAnimator animation = ObjectAnimator.ofInt(mProgressBar, "progress", 100, 0);
                    animation.setDuration(millisInFuture);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.start();
                    // Kept in Common so mrechazito can end it early; onTick is empty because only
                    // the end matters. onFinish undoes the overlay, deletes the driver's proposal
                    // and reloads the request list.
                    Common.countDownTimerdeteniendo = new CountDownTimer(millisInFuture, countDownInterval) {
                        public void onTick(long millisUntilFinished) {
                        }
                        public void onFinish() {
                            wasas.setVisibility(View.VISIBLE);
                            men.setVisibility(View.VISIBLE);

                            // Deleting Propuestas/<uidusuario>/<uid_conductor> withdraws this
                            // driver's offer for that passenger.
                            FirebaseDatabase.getInstance().getReference("Propuestas").child(uidusuario)
                                    .child(uid_conductor).removeValue();
                            imponiendocolor2.setForeground(null);
                            imponiendocolor.setForeground(null);
                            deretenlayout.setVisibility(View.GONE);
                            textodeespera.setVisibility(View.GONE);
                            muestra_lista_regateo();
                        }
                    }.start();
                }else {
                    Log.d("QA", "no entro");
                }
            }

        zonahoraria=pref.getString(getString(R.string.zona_horaria),"");
        if ("".equals(telefonocentral)) {
            telefonocentral = getString(R.string.numero_central);
        }

        /********************DATABASE*********************/
        db=FirebaseDatabase.getInstance();
        gananciaDetailRef=db.getReference("Historial");

        // push() only creates a client-generated unique key under Emergencia_conductor; this
        // method writes nothing to it.
        emergenciaconductor=FirebaseDatabase.getInstance().getReference("Emergencia_conductor").push();

        /*******************SwitchButton****************/
        estado_servicio = findViewById(R.id.onlineOfflineSwitch);
         // The first label shows while checked (online) and the second while unchecked.
         estado_servicio.setText("En linea","Ocupado");
        estado_servicio.setTextColor(getApplication().getResources().getColor(R.color.negro));

        /********************SERVICIO FCM***************/

        mServiceq= Common.getFCMService();
        this.setFinishOnTouchOutside(true);
        /********************INICIALIZANDO DATABASE*******************/
        users= db.getReference("Chofer");
        /********************TOOLBAR**********************************/
        DrawerLayout drawer =  findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's home button to the drawer; syncState makes the icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new  ActionBarDrawerToggle(this, drawer, toolbar,   R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icico );
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View headerView = navigationView.getHeaderView(0);
        // Tapping the drawer header opens profile editing, like the nav_way_bill menu entry.
        headerView.setOnClickListener(view -> {
            Intent intent = new Intent(ChoferHome.this, UpdateProfilec.class).putExtra("parameter", "first_name").putExtra("value", nombre_conductor);
            startActivity(intent);
        });
        txtName = headerView.findViewById(R.id.txtDriverName);
        txtStars = headerView.findViewById(R.id.txtStars);
        txtsaldo = headerView.findViewById(R.id.txtsaldo);
        txtviaje = headerView.findViewById(R.id.txtviaje);
        ratingBar = headerView.findViewById(R.id.ratingBar);
        imageAvatar = headerView.findViewById(R.id.image_avatar);

        // Reversed, end-stacked layout; muestra_lista_regateo replaces it with a plain vertical
        // manager when it fills the list.
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);

        mRecyclerView = findViewById(R.id.rv_regates_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mFirebaseDatabase = FirebaseDatabase.getInstance();
        mRef = mFirebaseDatabase.getReference("Solicitudes");
        mRef2 = mFirebaseDatabase.getReference("Solicitudes");
        // If the package lookup fails, version_actual stays null and the comparison below is
        // false, so the update dialog is shown.
        try {
             version_actual = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // version_conductor is the value stored in prefs under version_usuario. Any difference
        // from the installed versionName shows the blocking update dialog, including an empty
        // stored value.
        if(!version_conductor.equals(version_actual)){
            actualizar_aplicacion();
        }
        // Location updates start even while offline, so a first fix can exist before the list is
        // computed.
        startLocationUpdates();

        // Turning on hides the offline background, reconnects Firebase and starts the location
        // receiver and updates. It then marks the app open and ready, publishes "Disponible" and
        // loads the list. Turning off stops the location service, clears the list, publishes "No
        // Disponible", removes the driver's Trabajando/Disponible node and shows a progress dialog
        // for 1.1 s. onResume and onStart's delayed runnable repeat the same activation block.
        estado_servicio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (estado_servicio.isChecked())
                {
                    fondooff.setVisibility(View.GONE);
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    //conexion con firebase
                    FirebaseDatabase.getInstance().goOnline();
                    iniciarService();
                    //actualizar la localización del gps a cada momento
                    startLocationUpdates();
                    estado_servicio.setThumbColorRes(R.color.verde);
                    estado_servicio.setBackColorRes(android.R.color.white);
                    TipoUberApplication.isAppOpen = true;
                    Common.isReady = true;
                   situacion="Disponible";
                    Common.esti=situacion;
                    Common.cambio_estado(uid_conductor,situacion);
                    muestra_lista_regateo();
                }
                else
                {
                    fondooff.setVisibility(View.VISIBLE);
                    cServiceLocation.serviceRunning = false;
                    estado_servicio.setThumbColorRes(R.color.rojo);
                    estado_servicio.setBackColorRes(android.R.color.white);
                    ChoferHome.this.stopService(new Intent(ChoferHome.this, cServiceLocation.class));
                    if (listenerlista != null) reference.removeEventListener(listenerlista);
                    mRecyclerView.setAdapter(null);
                    //apagar
                    situacion="No Disponible";
                    Common.esti=situacion;
                    Common.cambio_estado(uid_conductor,situacion);
                    ProgressDialog progress = new ProgressDialog(ChoferHome.this);
                    progress.setTitle("Cerrando Sesión");
                    progress.setMessage("Desconectandose del servidor  conductor..");
                    progress.show();
                    FirebaseDatabase.getInstance().getReference("Trabajando").child("Disponible")
                            .child(uid_conductor).removeValue();
                    TipoUberApplication.setCurrentActivity(null);
                    Runnable progressRunnable = new Runnable() {

                        @Override
                        public void run() {
                            progress.cancel();
                        }
                    };

                    Handler pdCanceller = new Handler();
                    pdCanceller.postDelayed(progressRunnable, 1100);
                }
            }});
        // Sums every "precio" under Historial/<uid_conductor> once. Commas become dots before
        // parsing, so "12,5" and "7.25" add to 19.75. DecimalFormat "#.##" then rounds to at most
        // two decimals, and a comma produced by the device locale is turned back into a dot for
        // display.
        gananciaDetailRef.child(uid_conductor)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        double total = 0;
                        for (DataSnapshot ganansias : dataSnapshot.getChildren()) {
                            String precio = ganansias.child("precio").getValue().toString();
                            precio = precio.replace(",", ".");
                            total = total + Double.parseDouble(precio);
                        }
                        DecimalFormat df = new DecimalFormat("#.##");
                        String tp= df.format(total).replace(",",".");
                        txtsaldo.setText("Ganancia: " +moneda+" "+ tp);
                        txtcu_ganancia.setText(moneda+" "+ tp);

                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });


        // Asks the user to turn on GPS when that provider is disabled; the answer returns through
        // onActivityResult with REQUEST_LOCATIONN.
        statusCheck();
        mService = Common.getGoogleAPI();
        // Publishes this device's messaging token under the driver's records.
        updateFirebaseToken();
        isdisponible = true;
        // Registers this screen as current so components reached through TipoUberApplication can
        // find it; onPause, onStop and onDestroy clear it.
        TipoUberApplication.setCurrentActivity(this);

        // Pull-to-refresh restarts the screen by finishing it and relaunching the same intent.
        // That reruns onCreate with the same extras, including any "llegare" waiting state.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                Intent intent = getIntent();
                finish();
                startActivity(intent);
                startLocationUpdates();
                swipeRefreshLayout.setRefreshing(false);
            }});

        // Starts the periodic check that reloads the list whenever Solicitudes is empty.
        constanta_actualizacion();
    }

    /**
     * First run comes 3 s after the call, then one every 80 s. Each run reads Solicitudes once and
     * calls muestra_lista_regateo only when it has no children and this screen is online and not
     * destroyed. The runnable reposts itself on every run and nothing here removes it, so it keeps
     * cycling on the main looper.
     */
    private void constanta_actualizacion() {
        Handler mainHandler = new Handler();

        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The one-element array lets the anonymous listener write a value through a local
                // that must stay effectively final.
                int[] cantidad = new int[1];
                FirebaseDatabase.getInstance().getReference()
                        .child("Solicitudes").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        cantidad[0] = (int) dataSnapshot.getChildrenCount();
                        if (cantidad[0] == 0 && estado_servicio.isChecked() && !isDestroyed()) {
                            Log.e("mierdaaaaaaaaa: ", ""+ cantidad[0]);
                            muestra_lista_regateo();
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
                mainHandler.postDelayed(this, 80000);
            }
        }, 3000);
    }

    /**
     * Each call replaces this screen's persistent listener on Solicitudes (going offline and
     * onDestroy remove it), and each change rebuilds the list from scratch. Requests for this
     * driver's vehicle type count when their status is "Pendiente" and the pickup lies under 30 on
     * the CalculationByDistance scale. When repartiras is 1, pending Entregas requests whose
     * "varios" words appear in queeres are added once under the same distance rule.
     */
    private void muestra_lista_regateo ()
    {
        FirebaseDatabase.getInstance().goOnline();
        // The location is copied once when the listener is attached, so that listener always
        // measures from the position known at that moment.
        final double latubi = Common.milat;
        final double lngubi = Common.milng;
        reference = FirebaseDatabase.getInstance().getReference().child("Solicitudes");
        if (listenerlista != null) reference.removeEventListener(listenerlista);
        listenerlista = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                lista = new ArrayList<>();
                // vehiculo_conductor picks the child bucket; a driver of type "Taxi" reads
                // Solicitudes/Taxi. The field is read at each change, so a type that onStart loads
                // later takes effect on the next change.
                for (DataSnapshot snap : dataSnapshot.child(vehiculo_conductor).getChildren())
                {
                    Regateo data = snap.getValue(Regateo.class);

                    String status = snap.child("status").getValue().toString();
                    if(status.equals("Pendiente")){
                        // The pickup is stored as a two-element list, index 0 for latitude and
                        // index 1 for longitude; the casts need both stored as doubles.
                        double latrecojo=(double) snap.child("coordenadas_inicio").child("0").getValue();
                        double lngrecojo=(double) snap.child("coordenadas_inicio").child("1").getValue();

                        LatLng ubicacion = new LatLng(latubi, lngubi);
                        LatLng recojo = new LatLng(latrecojo, lngrecojo);
                        double distancia= CalculationByDistance(ubicacion,recojo);
                        // Rounding goes through text: 12.3456 becomes "12.35" and parses back as
                        // 12.35, and 12.35 < 30 keeps the request. The comma replacement covers
                        // locales that format decimals with a comma.
                        String redondeada= new DecimalFormat("#.##").format(distancia).replace(",",".");
                        Log.d("dista",redondeada);

                        if((Double.parseDouble(redondeada))<30){
                            lista.add(data);
                        }
                    }
                }
                if (repartiras==1){
                    for (DataSnapshot snap : dataSnapshot.child("Entregas").getChildren())
                    {
                        Regateo data = snap.getValue(Regateo.class);
                        String status = snap.child("status").getValue().toString();
                        String cadena = snap.child("varios").getValue().toString();
                        // Splits on runs of whitespace and tests each word as a substring of
                        // queeres, so the word "farm" also matches a queeres holding "farmacia".
                        // Only pending deliveries count, and the first matching word decides.
                        for (String palabra : cadena.split("\\s+")){
                            if (status.equals("Pendiente") && queeres.contains(palabra)) {
                                double latrecojo=(double) snap.child("coordenadas_inicio").child("0").getValue();
                                double lngrecojo=(double) snap.child("coordenadas_inicio").child("1").getValue();

                                LatLng ubicacion = new LatLng(latubi, lngubi);
                                LatLng recojo = new LatLng(latrecojo, lngrecojo);
                                double distancia= CalculationByDistance(ubicacion,recojo);
                                String redondeada= new DecimalFormat("#.##").format(distancia).replace(",",".");
                                Log.d("dista",redondeada);

                                if((Double.parseDouble(redondeada))<30){
                                    lista.add(data);
                                }
                                break;
                            }
                        }
                    }
                }
                // The adapter gets the switch state as of this moment, plus the maps key and the
                // currency. A fresh LinearLayoutManager replaces the reversed one set in onCreate.
                adaptersito = new MyadapterSolicitud(ChoferHome.this, lista,key_google,estado_servicio.isChecked(),moneda);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(ChoferHome.this, LinearLayoutManager.VERTICAL, false));
                mRecyclerView.setAdapter(adaptersito);
            }

            @Override public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(ChoferHome.this, "Opsss.... Something is wrong", Toast.LENGTH_SHORT).show();
            }});
    }

    /**
     * Runs on every start. It reads Chofer/<uid> once and caches rating, trip count, balance and
     * state. It refreshes the profile cache only when timeModificacion changed, then fills the
     * drawer header. Finally it either leaves for the suspended screen or restores the online
     * state.
     */
    @Override
    public void onStart() {
        super.onStart();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase.child("Chofer").child(uid_conductor).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // These four values are read from the server on every start, whatever
                    // timeModificacion says.
                    calificacion_conductor = dataSnapshot.child("rates").getValue().toString();
                    viaje_conductor = String.valueOf(dataSnapshot.child("viaje").getValue(int.class));
                    comision_conductor = dataSnapshot.child("recarga").getValue().toString();
                    estado = dataSnapshot.child("estado").getValue().toString();
                    Common.esti = estado;
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(getString(R.string.comision_conductor), comision_conductor);
                    editor.putString(getString(R.string.calificacion_conductor), calificacion_conductor);
                    editor.putString(getString(R.string.viaje_conductor), viaje_conductor);
                    editor.putString(getString(R.string.uni), "imprime");
                    editor.commit();
                    // Example: a fresh install has fm 0, so unless the server value is also 0 the
                    // first start reads the full profile and stores the new stamp. Later starts
                    // with an unchanged stamp load the profile from prefs.
                    int timeModificacion = dataSnapshot.child("timeModificacion").getValue(int.class);
                    // Los datos del conductor solo se vuelven a leer si cambiaron; si no, se usan los guardados
                    if (fm != timeModificacion) {
                        empresa = dataSnapshot.child("empresa").getValue().toString();
                        // Also looks up the company logo; that result is cached later,
                        // asynchronously, under logo_empresa.
                        obtener_logo_empresa(empresa);
                        nombre_conductor = dataSnapshot.child("name").getValue().toString();
                        vehiculo_conductor = dataSnapshot.child("tipo").getValue().toString();
                        foto_conductor = dataSnapshot.child("avatarperfil").getValue().toString();
                        color_conductor = dataSnapshot.child("color").getValue().toString();
                        año_conductor = dataSnapshot.child("año").getValue().toString();
                        marca_conductor = dataSnapshot.child("marca").getValue().toString();
                        comision_conductor = dataSnapshot.child("recarga").getValue().toString();
                        modelo_conductor = dataSnapshot.child("modelo").getValue().toString();
                        placa_conductor = dataSnapshot.child("placa").getValue().toString();
                        telefono_conductor = dataSnapshot.child("phone").getValue().toString();
                        fm = dataSnapshot.child("timeModificacion").getValue(int.class);
                        SharedPreferences.Editor editor5 = pref.edit();
                        editor5.putString(getString(R.string.empresa_conductor), empresa);
                        editor5.putString(getString(R.string.comision_conductor), comision_conductor);
                        editor5.putString(getString(R.string.nombre_conductor), nombre_conductor);
                        editor5.putString(getString(R.string.vehiculo_conductor), vehiculo_conductor);
                        editor5.putString(getString(R.string.fotografia_conductor), foto_conductor);
                        editor5.putString(getString(R.string.color_conductor), color_conductor);
                        editor5.putString(getString(R.string.año_conductor), año_conductor);
                        editor5.putString(getString(R.string.marca_conductor), marca_conductor);
                        editor5.putString(getString(R.string.modelo_conductor), modelo_conductor);
                        editor5.putString(getString(R.string.placa_conductor), placa_conductor);
                        editor5.putString(getString(R.string.telefono_conductor), telefono_conductor);
                        editor5.putInt(getString(R.string.fm), fm);
                        editor5.commit();
                    } else {
                        empresa = pref.getString(getString(R.string.empresa_conductor), "");
                        obtener_logo_empresa(empresa);
                        vehiculo_conductor = pref.getString(getString(R.string.vehiculo_conductor), "");
                        modelo_conductor = pref.getString(getString(R.string.modelo_conductor), "");
                        color_conductor = pref.getString(getString(R.string.color_conductor), "");
                        marca_conductor = pref.getString(getString(R.string.marca_conductor), "");
                        telefono_conductor = pref.getString(getString(R.string.telefono_conductor), "");
                        placa_conductor = pref.getString(getString(R.string.placa_conductor), "");
                        nombre_conductor = pref.getString(getString(R.string.nombre_conductor), "");
                        comision_conductor = pref.getString(getString(R.string.comision_conductor), "");
                        año_conductor = pref.getString(getString(R.string.año_conductor), "");
                        foto_conductor = pref.getString(getString(R.string.fotografia_conductor), "");
                    }
                    txtName.setText(nombre_conductor);
                    txtviaje.setText("Viajes: " + viaje_conductor);
                    txtcu_viaje.setText(viaje_conductor);
                    txtcu_saldo.setText(comision_conductor);
                    if (foto_conductor != null && !TextUtils.isEmpty(foto_conductor)) {
                        Picasso.get().load(foto_conductor).into(imageAvatar);
                    }
                    txtStars.setText(calificacion_conductor);
                    // A rating saved with a decimal comma, such as "4,5", becomes "4.5" before
                    // Float.parseFloat.
                    String calificacion = calificacion_conductor.replace(",", ".");
                    ratingBar.setRating(Float.parseFloat(calificacion));
                    // Suspension takes priority. The location receiver is closed if this screen
                    // started one, the state is published again, SuspendidoChofer opens with the
                    // driver's name and this activity finishes.
                    if (estado.equals("Suspendido")) {
                        if (oB != null) {
                            oB.cerrar();
                        }
                        situacion = "Suspendido";
                        Common.esti = situacion;
                        Common.cambio_estado(uid_conductor, situacion);
                        Intent intent = new Intent(ChoferHome.this, SuspendidoChofer.class);
                        intent.putExtra("nombre", nombre_conductor);
                        startActivity(intent);
                        finish();
                    }
                    // A driver left online ("Disponible") or busy ("Ocupado") gets the switch
                    // turned back on. 500 ms later the full activation runs if the switch is still
                    // on, and it publishes "Disponible" in both cases.
                    if (estado.equals("Disponible") || estado.equals("Ocupado")) {
                        estado_servicio.setChecked(true);
                        estado_servicio.setSelected(true);
                        Runnable activarRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (estado_servicio.isChecked()) {
                                    fondooff.setVisibility(View.GONE);
                                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                                    locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                                    FirebaseDatabase.getInstance().goOnline();
                                    iniciarService();
                                    startLocationUpdates();
                                    muestra_lista_regateo();
                                    TipoUberApplication.isAppOpen = true;
                                    Common.isReady = true;
                                    situacion = "Disponible";
                                    Common.esti = situacion;
                                    Common.cambio_estado(uid_conductor, situacion);
                                }
                            }
                        };
                        new Handler().postDelayed(activarRunnable, 500);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    FirebaseDatabase db;
    DatabaseReference gananciaDetailRef,reference, reference2;

    FirebaseDatabase mFirebaseDatabase;
    DatabaseReference mRef,mRef2;
    /**
     * Panel of the waiting overlay, visible only during the "llegare" countdown.
     */
    View deretenlayout;
    View textodeespera;
    TextView precio_usu;
    String calificacion_conductor,viaje_conductor,comision_conductor,estado,empresa,nombre_conductor,
            vehiculo_conductor,foto_conductor,color_conductor,año_conductor,marca_conductor,
            modelo_conductor,placa_conductor,telefono_conductor,uid_conductor,version_actual,version_conductor,
            zonahoraria,precio,key_google,moneda,iniciolatitud,iniciolongitud,finlatitud,finlongitud,
            demorare;

    /**
     * Last timeModificacion cached in prefs under R.string.fm; it stays 0 until a profile has been
     * cached.
     */
    int fm;

    DatabaseReference emergenciaconductor;

    /**
     * Rebuilt with a new list on every change seen by a muestra_lista_regateo listener.
     */
    MyadapterSolicitud adaptersito;
    /**
     * The listener muestra_lista_regateo keeps on Solicitudes.
     */
    ValueEventListener listenerlista;
    /**
     * Replaced by a new ArrayList on every Solicitudes change, so an adapter built earlier keeps
     * its own list.
     */
    ArrayList<Regateo> lista;

    double lnglng;
    double latilati;
    LatLng startLatLng;
    LatLng destLatLng;
    String MimeType;
    Bitmap mMarkerIcon;

    TextView txtsaldo, txtviaje,txtcu_viaje,txtcu_saldo,txtcu_ganancia,
            calificacion_usu, edtdireccioninicio, precioqueofreci,nombre_usu,edtdireccionfin,txtacep;

    TextView txtName, txtStars, tvUpdateNow;
    CircleImageView imageAvatar;
    /**
     * Request code for the overlay permission screen. onActivityResult has no case for it and
     * passes it to the superclass, so the widget only starts on a later onStop once permission is
     * held.
     */
    private static final int DRAW_OVER_OTHER_APP_PERMISSION_REQUEST_CODE = 1222;
    /**
     * From API 23 on, the overlay permission is required; without it, the settings screen for this
     * package opens instead of the widget. Below API 23 the service starts directly.
     */
    public void createFloatingWidget() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, DRAW_OVER_OTHER_APP_PERMISSION_REQUEST_CODE);
            } else {
                startFloatingWidgetService();
            }
        } else {
            startFloatingWidgetService();
        }
    }
    /**
     * The service intent is built once and reused; further startService calls reach the already
     * running service instead of starting a second one.
     */
    private void startFloatingWidgetService() {
        if (serviceIntent == null) {
            serviceIntent = new Intent(this, FloatingWidgetService.class);
        }
        startService(serviceIntent);
    }



    /**
     * Builds a dialog from view_app_updatec whose button opens this package's Google Play listing
     * and then dismisses the dialog. ddqdd is assigned by create() before show(), so it is set by
     * the time the button can be tapped.
     */
    private void actualizar_aplicacion() {
        View v = this.getLayoutInflater().inflate(R.layout.view_app_updatec, null);
        tvUpdateNow = v.findViewById(R.id.tvUpdateNow);

        tvUpdateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getBaseContext().getPackageName()));
                startActivity(i);
                ddqdd.dismiss();
            }
        });
        AlertDialog.Builder dialogBuilder1 = new AlertDialog.Builder(this);
        dialogBuilder1.setView(v);
        ddqdd = dialogBuilder1.create();
        ddqdd.show();
        // With cancel disabled, back presses and outside touches leave the dialog open, so the
        // button is the only way out.
        ddqdd.setCancelable(false);
    }

    String TAG= this.getClass().getName();
    DatabaseReference bbdd,eeee,bbddga;

    AlertDialog ddq = null;
    AlertDialog ddqdd = null;

    /**
     * A new cBroadcastReciverLocation is created only when cServiceLocation.serviceRunning is
     * false. Otherwise oB keeps its previous value, which stays null if this instance never
     * created one.
     */
    private void iniciarService() {
        if(!cServiceLocation.serviceRunning){
            oB = new cBroadcastReciverLocation();
            oB.setContext(getApplicationContext());
            oB.iniciar();
        }
    }

    /**
     * On leaving the foreground while ready and online with overlay permission, the floating
     * widget starts and isAppOpen is cleared. Exceptions are printed and ignored.
     */
    @Override
    public void onStop() {
        super.onStop();
        TipoUberApplication.setCurrentActivity( null);

        try{
            // All three conditions must hold; without overlay permission nothing is shown and
            // isAppOpen keeps its value.
            if( Common.isReady && estado_servicio.isChecked() && Settings.canDrawOverlays( this)) {
                createFloatingWidget();
                TipoUberApplication.isAppOpen =false;
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Request Update Firebase token for driver
    private void updateFirebaseToken() {
        // The token fetch is asynchronous; on failure it is logged and nothing is written.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        // Also kept in Common.TOKEN_FB for other components.
                        String token = task.getResult();
                        Common.TOKEN_FB=task.getResult();
                        Map<String, Object> tokenUpdated = new HashMap<>();
                        // An empty token leaves the map empty, so updateChildren writes nothing
                        // but still completes.
                        if(!TextUtils.isEmpty(token))
                            tokenUpdated.put("token", token);
                        FirebaseDatabase.getInstance()
                                .getReference("Chofer")
                                .child(uid_conductor)
                                .updateChildren(tokenUpdated)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // The token is cached in prefs under tokenmio only after the
                                    // server confirms the write; a failure shows a toast instead.
                                    if (task.isSuccessful()) {
                                        SharedPreferences.Editor editor = pref.edit();
                                        editor.putString(getString(R.string.tokenmio),token);
                                        editor.commit();
                                    }else{
                                        Toast.makeText(ChoferHome.this, "Estado: Error", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        // Written under Tokens/<uid_conductor> as a Token object, whatever the
                        // outcome of updateChildren.
                        DatabaseReference tokens = FirebaseDatabase.getInstance().getReference("Tokens");
                        Token data = new Token(token);
                        tokens.child(uid_conductor).setValue(data);
                    }
                });
    }
    /**
     * Case 1 matches the location requests from onCreate and checkLocationPermission. A grant
     * initializes maps, and a denial asks again at once unless the user chose not to be asked
     * again. An empty result array, from an interrupted request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                       MapsInitializer.initialize(this);
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                        MapsInitializer.initialize(this);}
                    } else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    }}
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Set by the first back press and cleared 3 s later.
     */
    boolean twice = false;
    /**
     * Double-press to exit: the first press arms twice for 3 s. A second press within that window
     * opens the home screen and calls System.exit(0). Closing the drawer does not return early, so
     * the press that closes it also arms the exit.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        Log.d(TAG, "click");
        if (twice){
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            System.exit(0);

        }
        Log.d(TAG, "twice: "+twice);
        twice = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() { twice =false; }
        }, 3 * 1000);
    }
    /**
     * Each drawer entry opens its screen, and sign-out asks first. The drawer is always closed and
     * true is returned, so the tapped item shows as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_sign_out ){
            signOut();
        }else if (id == R.id.nav_historial) {
            Intent intent = new Intent(ChoferHome.this, PostsListActivityc.class);
            startActivity(intent);
        }else if (id == R.id.nav_way_bill) {
            Intent intent = new Intent(ChoferHome.this, UpdateProfilec.class).putExtra("parameter", "first_name").putExtra("value", nombre_conductor);
            startActivity(intent);
        }else if (id == R.id.nav_recarga) {
            Intent intent = new Intent(ChoferHome.this, Helpc.class);
            startActivity(intent);
        }else if (id == R.id.nav_recargasa) {
            Intent intent = new Intent(ChoferHome.this, Pagos.class);
            startActivity(intent);
        }else if (id == R.id.nav_reseña) {
            // Resenas receives the driver id under the "uid" extra.
            Intent intent = new Intent(ChoferHome.this, Resenas.class);
            intent.putExtra("uid",uid_conductor);
            startActivity(intent);
        }else if (id == R.id.nav_notificaciones) {
            Intent intent = new Intent(ChoferHome.this, Notificacionesc.class);
            startActivity(intent);
        }else if (id == R.id.nav_score) {
            Intent intent = new Intent(ChoferHome.this, Score.class);
            startActivity(intent);
        }else if (id == R.id.nav_burbuja) {
            Intent intent = new Intent(ChoferHome.this, Burbuja.class);
            startActivity(intent);
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only REQUEST_LOCATIONN is handled here. RESULT_CANCELED means the user declined the
        // location settings change that enableLoc offered.
        switch (requestCode) {
            case REQUEST_LOCATIONN:
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        // All required changes were successfully made
                        break;
                    }
                    case Activity.RESULT_CANCELED: {
                        Toast.makeText(context,  "Permiso Cancelado", Toast.LENGTH_SHORT).show();
                        // The user was asked to change settings, but chose not to
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Request code passed to startResolutionForResult in enableLoc and matched in
     * onActivityResult.
     */
    static final int REQUEST_LOCATIONN = 199;

    /**
     * Sign-out is refused while the switch is on, so the driver must go offline first. Otherwise
     * FirebaseAuth signs out and the activity finishes.
     */
    private void signOut() {
        android.app.AlertDialog.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder = new android.app.AlertDialog.Builder(this);
        } else {
            builder = new android.app.AlertDialog.Builder(this);
        }
        builder.setMessage("Desea cerrar sesión")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(estado_servicio.isChecked()){
                            Toast.makeText(ChoferHome.this, getString(R.string.colocarsefueradelinea),Toast.LENGTH_SHORT).show();
                        }else{
                            FirebaseAuth.getInstance().signOut();
                            finish();
                        }

                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }


    /**
     * Requests ACCESS_FINE_LOCATION with code 1 when it is not granted, first showing an
     * explanation dialog if the system says a rationale is due. The answer arrives in
     * onRequestPermissionsResult.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                new AlertDialog.Builder(context)
                        .setTitle("Location Permission Needed")
                        .setMessage("This app needs the Location permission, please accept to use location functionality")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(ChoferHome.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        1
                                );
                            }
                        })
                        .create()
                        .show();


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TipoUberApplication.setCurrentActivity(null);
        if (listenerlista != null) reference.removeEventListener(listenerlista);
        if (locationCallback != null) LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mrechazito);
        if (listenerconexion != null) onlineRef.removeEventListener(listenerconexion);
    }
    /**
     * Marks the app open and ready and stores posicionconductor as 1. It reruns the activation
     * block if the switch is on, then sets up presence handling.
     */
    @Override
    protected void onResume() {
        super.onResume();

        TipoUberApplication.setCurrentActivity(this);
        TipoUberApplication.isAppOpen = true;
        Common.isReady=true;
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(getString(R.string.posicionconductor), 1);
        editor.commit();
        if (estado_servicio.isChecked())
        {
            fondooff.setVisibility(View.GONE);
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            //conexion con firebase
            FirebaseDatabase.getInstance().goOnline();
            iniciarService();
            //actualizar la localización del gps a cada momento
            startLocationUpdates();
            muestra_lista_regateo();
            TipoUberApplication.isAppOpen = true;
            Common.isReady = true;
            situacion="Disponible";
            Common.esti=situacion;
            Common.cambio_estado(uid_conductor,situacion);
        }
        // .info/connected changes each time the client connects or disconnects. Each change
        // re-arms an onDisconnect removal of the driver's Trabajando/Disponible node, so the
        // server drops the driver from the pool when the connection is lost. Each resume replaces
        // the previous such listener; onDestroy removes it.
        onlineRef = FirebaseDatabase.getInstance().getReference().child(".info/connected");
        currentUserRef = FirebaseDatabase.getInstance().getReference("Trabajando").child("Disponible").child(uid_conductor);
        if (listenerconexion != null) onlineRef.removeEventListener(listenerconexion);
        listenerconexion = onlineRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                currentUserRef.onDisconnect().removeValue();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    DatabaseReference onlineRef;
    ValueEventListener listenerconexion;
    /**
     * Pausing clears the current-activity registration that onResume set.
     */
    @Override
    protected void onPause() {
        super.onPause();
        TipoUberApplication.setCurrentActivity(null);
    }
    /**
     * Moves the marker from beginLatLng to endLatLng over duration ms, one frame every 16 ms,
     * after picking an icon by car type and rotating it to the bearing. At t 1 it hands over to
     * nextTurnAnimation, so moves and turns alternate along mPathPolygonPoints. Only "Taxi",
     * "Mototaxi", "Entregas" and "Flete" set mMarkerIcon; any other name keeps the icon already
     * stored.
     */
    private void animateCarMove(final String car, final Marker marker, final LatLng beginLatLng, final LatLng endLatLng, final long duration) {

        final Handler handler = new Handler();
        final long startTime = SystemClock.uptimeMillis();
        final LinearInterpolator interpolator = new LinearInterpolator();
        if(car.equals("Taxi")){
            mMarkerIcon = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.particular);
        }

        if(car.equals("Mototaxi")){
            mMarkerIcon = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.mototaxi);
        }
        if(car.equals("Entregas")){
            mMarkerIcon = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.particular);
        }

        if(car.equals("Flete")){
            mMarkerIcon= BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.mototaxi);
        }

        double bearing = getAngle(beginLatLng, endLatLng);
        // getAngle returns radians and the rotation Matrix takes degrees, so π/2 becomes 90.
        float toRotation = (float) (bearing * 180 / Math.PI);

        Matrix matrix = new Matrix();
        matrix.postRotate(toRotation);
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(
                mMarkerIcon, 0, 0, mMarkerIcon.getWidth(), mMarkerIcon.getHeight(),
                matrix, true)));

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - startTime;
                // t is the share of duration elapsed: 2500 ms into a 5000 ms move gives 0.5,
                // placing the marker halfway between the endpoints.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lat = (endLatLng.latitude - beginLatLng.latitude) * t + beginLatLng.latitude;
                double lngDelta = endLatLng.longitude - beginLatLng.longitude;
                // Take the short way across the antimeridian
                if (Math.abs(lngDelta) > 180) {
                    // Example: from longitude 179 to -179 the delta -358 becomes 2, so the marker
                    // moves east through 180. LatLng wraps a result such as 181 back to -179.
                    lngDelta = lngDelta - Math.signum(lngDelta) * 360;
                }
                double lng = lngDelta * t + beginLatLng.longitude;
                marker.setPosition(new LatLng(lat, lng));

                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    nextTurnAnimation(marker);
                }
            }
        });
    }

    /**
     * Advances to the next path point and turns the marker from the bearing of the incoming
     * segment to that of the outgoing one. Example: with four points and index 0, the turn uses
     * segments 0→1 and 1→2. At the last point nothing more is posted, which ends the chain.
     */
    private void nextTurnAnimation(final Marker marker) {
        mIndexCurrentPoint++;
        if (mIndexCurrentPoint < mPathPolygonPoints.size() - 1) {
            LatLng prevLatLng = mPathPolygonPoints.get(mIndexCurrentPoint - 1);
            LatLng currLatLng = mPathPolygonPoints.get(mIndexCurrentPoint);
            LatLng nextLatLng = mPathPolygonPoints.get(mIndexCurrentPoint + 1);
            float  beginAngle = (float) (getAngle(prevLatLng, currLatLng) * 180 / Math.PI);
            float  endAngle = (float) (getAngle(currLatLng, nextLatLng) * 180 / Math.PI);
            animateCarTurn(marker, beginAngle, endAngle, TURN_ANIMATION_DURATION);
        }
    }

    /**
     * Rotates the icon linearly from startAngle by the plain difference of the two angles; from 10
     * to 90 at t 0.5 the icon sits at 50 degrees. When t reaches 1, nextMoveAnimation continues
     * the chain.
     */
    private void animateCarTurn(final Marker marker, final float startAngle, final float endAngle, final long duration) {
        final Handler handler = new Handler();
        final long startTime = SystemClock.uptimeMillis();
        final LinearInterpolator interpolator = new LinearInterpolator();
        float dAndgle = endAngle - startAngle;
        Matrix matrix = new Matrix();
        matrix.postRotate(startAngle);
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(
                mMarkerIcon, 0, 0, mMarkerIcon.getWidth(), mMarkerIcon.getHeight(),
                matrix, true)));
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - startTime;
                float t = interpolator.getInterpolation((float) elapsed / duration);
                float rot = t * dAndgle + startAngle;
                Matrix matrix = new Matrix();
                matrix.postRotate(rot);
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(
                        mMarkerIcon, 0, 0, mMarkerIcon.getWidth(), mMarkerIcon.getHeight(),
                        matrix, true)));

                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    nextMoveAnimation(marker);
                }
            }
        });
    }

    /**
     * Animates the segment from the current point to the next. The empty car name matches no icon
     * branch, so the icon chosen for the first move is kept.
     */
    private void nextMoveAnimation(Marker marker) {
        if (mIndexCurrentPoint < mPathPolygonPoints.size() - 1) {
            LatLng currLatLng = mPathPolygonPoints.get(mIndexCurrentPoint);
            LatLng nextLatLng = mPathPolygonPoints.get(mIndexCurrentPoint + 1);
            animateCarMove("", marker, currLatLng, nextLatLng, MOVE_ANIMATION_DURATION);
        }
    }

    /**
     * Initial great-circle bearing from begin to end in radians, clockwise from north, between -π
     * and π. Example: two equator points with the second to the east give atan2(sin dl, 0), which
     * is π/2.
     */
    private double getAngle(LatLng beginLatLng, LatLng endLatLng) {
        double f1 = Math.PI * beginLatLng.latitude / 180;
        double f2 = Math.PI * endLatLng.latitude / 180;
        double dl = Math.PI * (endLatLng.longitude - beginLatLng.longitude) / 180;
        return Math.atan2(Math.sin(dl) * Math.cos(f2), Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl));
    }
    private List<String> mValues;
    /**
     * Points the marker animation walks; mIndexCurrentPoint is the index of the point the marker
     * has reached.
     */
    private  List<LatLng> mPathPolygonPoints;
    int mIndexCurrentPoint;

    private  HashMap<String, Marker> mMarkers = new HashMap<String, Marker>();
    int i =0;

    /**
     * Both the move and the turn phase last 5000 ms per segment.
     */
    long MOVE_ANIMATION_DURATION = 5000;
    long TURN_ANIMATION_DURATION = 5000;
    AsyncTask trazo;
    /**
     * The settings prompt is built only when the GPS provider is off; with GPS on, this does
     * nothing.
     */
    public void statusCheck() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            enableLoc();
        }
    }
    /**
     * Connects a GoogleApiClient with LocationServices and checks settings against a high-accuracy
     * request at 5 s. setAlwaysShow makes the system dialog appear with no option to hide it for
     * good. RESOLUTION_REQUIRED opens that dialog, and its answer returns with REQUEST_LOCATIONN;
     * success and SETTINGS_CHANGE_UNAVAILABLE do nothing.
     */
    private void enableLoc() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                @Override
                public void onConnected(Bundle bundle) {

                }

                    @Override
                    public void onConnectionSuspended(int i) {
                        // After a suspension the client reconnects immediately.
                        mGoogleApiClient.connect();
                    }
                }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                    }
                }).build();
        mGoogleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(ChoferHome.this, REQUEST_LOCATIONN);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }

                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                }
            }
        });
    }
    /**
     * Each call registers this screen's one fused-location callback again on the calling thread's
     * looper, the main thread here, replacing its earlier request; onDestroy removes it. The
     * requested interval is UPDATE_INTERVAL, with a fastest interval of 1000 ms that caps how
     * often fixes arrive when other requests produce them. The settings check result is not used.
     */
    protected void startLocationUpdates() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest mLocationSettingsRequest = builder.build();
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        settingsClient.checkLocationSettings(mLocationSettingsRequest);
        if (locationCallback == null) locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                onLocationChanged(locationResult.getLastLocation());
            }
        };
        LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper());
    }
    LocationCallback locationCallback;
    /**
     * Every fix after the first is ignored, so list filtering keeps measuring from the first
     * position received.
     */
    public void onLocationChanged(Location location) {
        // Only the first location received is stored
        if (prima) {
            prima = false;
            Common.milat = location.getLatitude();
            Common.milng = location.getLongitude();
        }
    }

    /**
     * When the Facebook app package is installed, returns a deep link whose form depends on the
     * app's versionCode. When that package is not found, returns the plain web address.
     */
    public String getFacebookPageURL(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                return "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL; //normal web url
        }
    }

    DatabaseReference mDatabase;
        /**
         * Finds Empresas entries whose "nombre" equals nombreempresa and caches each match's icono in prefs
         * under logo_empresa. With several matches the last one wins; with none, the old value
         * stays.
         */
        public void obtener_logo_empresa(String nombreempresa){
         bbddga=   FirebaseDatabase.getInstance().getReference("Empresas");
            bbddga.orderByChild("nombre").equalTo(nombreempresa).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()){
                        for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                            Empresa encontrada = dataSnapshot1.getValue(Empresa.class);
                          String icono=  encontrada.getIcono();
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString(getString(R.string.logo_empresa), icono);
                            editor.commit();
                        }
                    }
                }
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {}
            });

    }

    /**
     * Haversine distance with an earth radius of 6371 km; valueResult is in kilometers. The
     * returned value is that figure modulo 1000, which equals the kilometers for any distance
     * under 1000 km. Example: two points 0.1 degrees of latitude apart on one meridian give about
     * 11.12, below the 30 used by muestra_lista_regateo.
     */
    double CalculationByDistance(LatLng StartP, LatLng EndP) {
        int Radius = 6371;// radius of earth in Km
        double lat1 = StartP.latitude;
        double lat2 = EndP.latitude;
        double lon1 = StartP.longitude;
        double lon2 = EndP.longitude;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2)
                * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        double valueResult = Radius * c;
        double km = valueResult / 1;
        DecimalFormat newFormat = new DecimalFormat("####");
        int kmInDec = Integer.valueOf(newFormat.format(km));
        double meter = valueResult % 1000;
        int meterInDec = Integer.valueOf(newFormat.format(meter));
        return meter;
    }

    /**
     * Receiver created by iniciarService; onStart closes it when the driver is suspended.
     */
    cBroadcastReciverLocation oB;

    ImageView men;
    View ere,imponiendocolor;
    AppBarLayout imponiendocolor2;
    CircleImageView image_usu;
    MaterialRatingBar ratingBar;

    boolean isdisponible;

    private IGoogleAPI mService;

    private Context context;
    /**
     * The waiting countdown lasts 30 s and ticks every second.
     */
    private long millisInFuture = 30 * 1000;
    private long countDownInterval = 1 * 1000;


    boolean isOnlineOfflineSwitchCalled = false;

    LinearLayoutManager mLayoutManager;
    RecyclerView mRecyclerView;

    SwitchButton estado_servicio;

    /**
     * CountDownTimer.cancel does not call onFinish, so the receiver calls it directly to run the
     * same cleanup as a timeout: the overlay is removed and the driver's proposal deleted.
     */
    public BroadcastReceiver mrechazito = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            if (Common.countDownTimerdeteniendo != null) {
                Common.countDownTimerdeteniendo.cancel();
                Common.countDownTimerdeteniendo.onFinish();
            }
        }

    };
    IFCMService mServiceq;
    /**
     * 500000 ms between requested location updates, used by startLocationUpdates.
     */
    static private int UPDATE_INTERVAL = 500000;

    private LocationRequest mLocationRequest;
    GoogleApiClient mGoogleApiClient;

}
