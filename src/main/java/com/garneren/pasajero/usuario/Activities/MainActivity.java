/*
 * Runs the passenger's main map screen: it tracks the device location to choose a pickup point,
 * takes a destination and up to two extra stops from a place picker or the trip history, prices
 * the route through the Directions web service, and publishes a ride or courier request to the
 * realtime database. Listeners share state through fields. getPrice fills the coordinate strings
 * and distance statics that pedir and the service list read, and valor_actual and minimojugada
 * bound the fare buttons. Sending a request writes Solicitudes/<tipo>/<uid> and Pedidos/<uid>,
 * starts a widening GeoFire search that fills Common.arrayList, and 800 ms later messages each
 * listed driver. propuestas() then shows or removes the offers fragment as Propuestas/<uid> gains
 * or loses children.
 */
package com.garneren.pasajero.usuario.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arsy.maps_library.MapRipple;
import com.developer.kalert.KAlertDialog;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.firebase.geofire.core.GeoHash;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.maps.android.SphericalUtil;
import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Activities.Splashc;
import com.garneren.pasajero.usuario.Common.Common;
import com.garneren.pasajero.usuario.Constans.CameraUpdateAnimator;
import com.garneren.pasajero.usuario.Constans.FancyToast;
import com.garneren.pasajero.usuario.Constans.MapAnimator;
import com.garneren.pasajero.usuario.Constans.Myadapter;
import com.garneren.pasajero.usuario.Constans.Myadapterepartidor;
import com.garneren.pasajero.usuario.Constans.Myadaptermetodopago;
import com.garneren.pasajero.usuario.Constans.ViewHolderdi;
import com.garneren.pasajero.usuario.Constans.metodopago_Adapter;
import com.garneren.pasajero.usuario.Helper.Utilities;
import com.garneren.pasajero.usuario.Model.DataMessage;
import com.garneren.pasajero.usuario.Model.DecodeAddress;
import com.garneren.pasajero.usuario.Model.Disponibilidad;
import com.garneren.pasajero.usuario.Model.FCMResponse;
import com.garneren.pasajero.usuario.Model.Regateo;
import com.garneren.pasajero.usuario.Model.Token;
import com.garneren.pasajero.usuario.Model.direcciones;
import com.garneren.pasajero.usuario.Model.metodopago;
import com.garneren.pasajero.usuario.Model.tipos;
import com.garneren.pasajero.usuario.Remote.IFCMService;
import com.garneren.pasajero.usuario.Remote.IGoogleAPI;
import com.garneren.pasajero.usuario.Service.cBroadcastReciverLocation;
import com.garneren.pasajero.usuario.Service.cServiceLocation;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource;

/**
 * Hosts the map, navigation drawer and request flow in one activity. It is also its own map-ready
 * and navigation-item callback, and the camera callback used by posicionarMarker. Most state lives
 * in package-private fields that listeners read when they fire, not when they are registered, so
 * the order in which onCreate assigns views and prefs matters to every callback below.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback, GoogleMap.CancelableCallback{

    TimePickerDialog _timePickerDialog;
    SupportMapFragment mapFragment;
    SharedPreferences pref;
    /**
     * startLatLng is the pickup, set by isDrag, configureCameraIdle or a type-1 pick. destLatLng
     * is the first destination, and destLatLngotros and destLatLngotros2 are the second and third
     * stops. pedir refuses to send until startLatLng and destLatLng are both non-null.
     */
    LatLng startLatLng,destLatLng,destLatLngotros,destLatLngotros2,originario,ubi;
    /**
     * inicio_ubi_lat/lng hold the last camera centre taken as pickup and are passed to the pickup
     * picker. milat/milng hold the point last made pickup or geocoded. milat2/milng2 keep the
     * device location for the recentre button. All are 0.0 until the first location update or
     * camera idle.
     */
    double inicio_ubi_lat,inicio_ubi_lng,milat,milng,milat2,milng2,ultimodestinolat,ultimodestinolng,distancia_marcado_otro;
    /**
     * Destination names the history strip has bound so far, used to flag repeats; entries are only
     * ever added.
     */
    ArrayList<String> miLista = new ArrayList<>();
    ArrayList rutasmultiples = new ArrayList();
    /**
     * Route distance in km and duration in minutes from the last getPrice response. They are
     * static, so a new MainActivity in the same process starts with the previous route's values
     * until getPrice runs again, and the Servicios adapter built in onCreate receives those
     * values.
     */
    public static Double distance_value;
    public static double distancia_marcado;
    public static int tiempo_marcado;
    private GoogleMap mMap;
    /**
     * iniciolatitud/iniciolongitud and finlatitud/finlongitud are the pickup and first-destination
     * coordinates as strings, set only by getPrice; pedir parses them into the request. rango and
     * rango_limite are integer strings from prefs that set the first and last driver search
     * radius.
     */
    String key_google, iniciolatitud,iniciolatitudadicional,iniciolatitudadicional2,iniciolongitud,iniciolongitudadicional,iniciolongitudadicional2, finlatitud,finlatitudadicional,finlatitudadicional2,finlongitudadicional2, finlongitud,finlongitudadicional,moneda,rango,rango_limite,nombre_pasajero,key,zonahorario;
    private Marker carMarker;
    /**
     * Driver markers keyed by their child key under Trabajando/Disponible; a key already present
     * is animated instead of getting a second marker.
     */
    private HashMap<String,Marker> mMarkers = new HashMap<>();
    Context ctx;
    /**
     * valor_actual is the fare being offered. minimojugada is the floor the minus button stops at,
     * set when a price is accepted in the price sheet or after a raise is saved. sumasita is the
     * value at which the plus button stops adding.
     */
    double valor_actual,sumasita,minimojugada;
    private LocationRequest mLocationRequest;
    private View mapView;
    Double lat_u,lng_u;
    /**
     * Interval in milliseconds that startLocationUpdates asks for between location updates.
     */
    private static int UPDATE_INTERVAL = 2800;
    private static int FATEST_INTERVAL = 3000;
    private static int DISPLACEMENT = 10;
    String mitoken,id_despacho,uid_usuario,version_actual,version_usuario,destinatario,Enviodescuento;
    private static final int MY_PERMISSION_REQUEST_CODE = 7000;
    Toolbar toolbar;
    View rlyt_pedir,wawa,laentrega,muestradetallespuertaapuerta,laentregaconquien,ofrecsido,ofrecido,mylineagratis,cupon;
    FrameLayout marker_pedir;
    ImageView mapfocus,imagenmetodopago;
    TextView pedir,btncreciente,btndecreciente, edtdireccionfinbb,edtdireccioniniciobb,edtnotabuscando,bah,notitacancela,notitaacepta, edtlaentrega,edtlaentregaconquien,textocomnetariorepartidor, edtnota,preciojugada,edtpreciomodificable,repartidorcancela,repartidoraceptar,btn_subirtarifa,tvacepta,tvcancela,simbolo,btnactivar_cupon,btndeprefe,tvUpdateNow;
    TextView txtpreciorecomendado,txttiemporecomendado;
    private Button infoButton,btCancelamiento;
    LinearLayout recomendacion;
    /**
     * radio is the current GeoFire search radius in km and limite the largest radius tried;
     * findDriver adds 1 to radio each time a query is ready.
     */
    int radio,limite;
    TextView txtRiderName,txtmensajito;
    LocationCallback locationCallback;
    FusedLocationProviderClient fusedLocationProviderClient;
    Calendar c ;
    SimpleDateFormat simpleDateFormat3;
    SimpleDateFormat simpleDateFormat4;
    String dia_actual,hora_actual,fechareserva;
    Calendar calander2;
    DatabaseReference mDatabase,referenciado,mDatabasepro,envia_solicitud,mRef;
    FirebaseDatabase mFirebaseDatabase;
    LinearLayout medio,abajo,arriba,abajodeabajo;
    ArrayList<LatLng> alLatLng;
    Switch idSwitch;
    Spinner spinner_pago;
    String str;
    Runnable r;
    boolean resultado;

    AppBarLayout appBar;
    /**
     * viajes_usuario is the trip count read from prefs in onCreate and sent with every request and
     * driver message.
     */
    int viajes_usuario,conta = 1;
    private Marker sourceMarker,destinationMarker;

    String numerotelefonico,imagen_pasajero,calificacion_usuario,telefono_pasajero,nombredireccion1,nombredireccion2,nombredireccion3,solicitud = "servicio";

    /**
     * distan is public and static, and this class only reads it: it is the recommended fare shown
     * by getPrice and as the price sheet hint, and it is stored as precioestimado with each
     * request.
     */
    public static double distan;
    double dista2,distan2,distan3;
    /**
     * envio_tipo names the Solicitudes child a request is written under and is the tipo drivers
     * must match. envio_minimo is parsed as the minimum fare. time_text is the duration text of
     * the last priced route.
     */
    public static String time_text,envio_precio,envio_tipo,envio_minimo;
    /**
     * Extra stops as "lat,lng" strings, sent to drivers as destino2 and destino3; an empty string
     * means no stop.
     */
    public static String destino2 = "", destino3 = "";
    /**
     * Courier types chosen in the courier sheet. The list is recreated in onCreate and cleared
     * when that sheet opens, when it is cancelled, and when a request ends.
     */
    public static ArrayList<String> alianza;
    String[] array1,array3;
    /**
     * Static route point lists; getPrice stores the decoded overview polyline in polyLineList, and
     * MapAnimator draws that list.
     */
    private static List<LatLng> polyLineList,polyLineList2,polyLineList3;
    private Marker mUserMarker;
    private BottomSheetBehavior sheetBehavior;
    EditText edtcodigaso,edtcodigasaso,edtpreciasito,edtnotita,edtdescripcionarticulo,edttelefonodestinatario,edtpuertadestinatario,edtremite,edtdestinatario;
    String promocodigo = "";
    ArrayList<tipos> list;
    ArrayList<metodopago> listametodopago;
    ArrayList<direcciones> list2;
    RecyclerView rcvServiceTypes,rcvServiceTypes2,rcvServiceTypesen;
    BottomSheetDialog sheetDialog;
    DatabaseReference reference;
    Myadapter adapter;
    Myadapterepartidor adaptersito;
    Myadaptermetodopago adaptersitometodopago;
    IFCMService mService;
    FirebaseDatabase db;
    DatabaseReference readRef;
    /**
     * aplica and descuento are passed unchanged into each Myadapter; they keep their initial false
     * and 0 in this class.
     */
    boolean aplica = false;
    int descuento = 0;

    MapRipple mapRipple;
    AlertDialog dd = null,ddq = null,dialogoactualizar=null,aaq = null,ddhh = null,ddqm = null,dialogonota = null;
    String[] array;
    String[] iconosmetodo,nombresmetodo;
    DatabaseReference bbddga;
    CircleImageView miperfil;

    int sistema;

    public final Calendar d = Calendar.getInstance();
    /**
     * Created at construction on the main thread. r is posted to this handler, and
     * handler.removeCallbacks(r) clears it from this same queue.
     */
    final Handler handler = new Handler();
    /**
     * One propuestas_cercanas instance is reused. propuestas() adds or replaces it in
     * R.id.Container, and its isVisible() decides whether the cancel paths remove the container's
     * fragment.
     */
    propuestas_cercanas listFragment = new propuestas_cercanas();
    FragmentManager fragmentManager = null;
    private CircleImageView imageAvatar,Snippet;
    public static String envio_direccionesfinales,envio_coordenadasfinal,envio_ganancia_conductor = "0";
    ImageView imgmensajito,btntiktok,btninsta,btnface;
    ImageView btnwasap;
    GifImageView gifImageView;
    Button modoconductor;
    /**
     * Public and static. The note dialog and the delivery-details sheet both overwrite it, and
     * whichever wrote last is what the request and driver messages carry.
     */
    public static String instruccion= "";

    LatLng locationB = null;
    private DecodeAddress sourceAddress, destinationAddress;
    private TextView place_location,place_destination;
    private Polyline direction;
    /**
     * The path the driver-marker animations follow: animateCarMove starts on its first two points,
     * and mIndexCurrentPoint counts through the rest.
     */
    private List<LatLng> mPathPolygonPoints;
    /**
     * Each move leg and each turn lasts 5 s.
     */
    long TURN_ANIMATION_DURATION = 5000L;
    long MOVE_ANIMATION_DURATION = 5000L;

    IGoogleAPI mServiceB;
    /**
     * The unrotated icon that every rotation frame is drawn from. It is a single field shared by
     * all driver markers.
     */
    Bitmap mMarkerIcon;
    /**
     * Index of the path point the animations have reached; nextTurnAnimation increments it before
     * each turn.
     */
    int mIndexCurrentPoint;
    /**
     * bloqueado stays true while no destination has been picked. While it is true, every camera
     * idle re-geocodes the map centre as the pickup; choosing a destination sets it false, so
     * panning no longer moves the pickup.
     */
    boolean prima = true,bloqueado = true;

    /**
     * Lets the completion action in animateCameraToPosition zoom only once. It is set true and
     * never set back in this class.
     */
    boolean done = false;

    /**
     * The first camera idle only clears this flag; the bottom sheet is expanded from the second
     * idle on.
     */
    boolean primerisima = true;

    AlertDialog ddqwa=null;

    /**
     * quantity, quantitym and horape keep their initial values in this class, so the varios text
     * built from them is "1-1-no".
     */
    int quantity= 1;
    int quantitym= 1;
    /**
     * Parsed from envio_minimo each time the price sheet opens; typed prices below it are refused.
     */
    double preciominimo = 0;
    String horape="no";
    ProgressBar progress;
    ValueEventListener listener;

    public static String FACEBOOK_URL = "https://social.example/empresa";
    public static String FACEBOOK_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";

    String modito = "Modo Conductor";

    String locality = "";
    String  Distrito = "";
    String Ciudad = "";

    /**
     * isFirstTime makes the first geocode, by isDrag or configureCameraIdle whichever runs first,
     * skip writing the address. blo stays true until a request is sent and gates the back button.
     */
    boolean isFirstTime = true;
    boolean blo = true;
    boolean posi = true;

    boolean pedirunavez = true;
    String BARRA = "-";
    String CERO = "0";

    int contador_masrutas = 3;
    int contador=1;
    boolean ganoaqui = true;

    ImageView regresa;
    int descon = 0,horacomienzo=2300,horafinal=500;

    int iii;

    String zonahoraria,zonainicio,zonafin;

    boolean hide = true;

    //Variable para el calendario
    final int mes = (c = Calendar.getInstance()).get(Calendar.MONTH);
    /**
     * The field c is assigned inside the mes initializer, which runs at construction before
     * onCreate, so mes, dia and anio are the date at construction; mes is 0-based, January being
     * 0. The c declared in onCreate is a separate local that shadows this field.
     */
    final int dia = c.get(Calendar.DAY_OF_MONTH);
    final int anio = c.get(Calendar.YEAR);

    /**
     * The delivery-details sheet fills these when its accept button is pressed.
     */
    String telefono_destinatario,descripcion_art,remitente,emisora = "-",bateria = "-",conversacion = "-";
    /**
     * Builds the screen in one pass: views and click handlers, prefs, drawer, map, then database
     * listeners, location updates and the status post. Several handlers use fields assigned later
     * in this method (pref, btCancelamiento, txtmensajito, imgmensajito, ofrecido, regresa). They
     * read those fields only when clicked, after onCreate has returned, so moving the assignments
     * out of onCreate would leave them null at click time.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Portrait only. The window keeps the screen on and turns it on while shown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Kept for propuestas(), which begins its transactions on this manager.
        fragmentManager = getSupportFragmentManager();


        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // A fresh list on each creation; the static field would otherwise keep the previous
        // instance's selections.
        alianza = new ArrayList<>();
        // Stops of an earlier request do not carry over to a restarted screen.
        destino2 = "";
        destino3 = "";

        LinearLayout bottomSheet = findViewById(R.id.bottom_sheet_inicio);
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);

        Calendar c= Calendar.getInstance();
        // Current time as HHmm
        SimpleDateFormat sdf= new SimpleDateFormat("HH:mm");
        String strTime=sdf.format(c.getTime());
        strTime=strTime.replace(":","");
        // For example, 14:05 gives "1405" and then 1405, and 00:30 gives "0030" and then the int
        // 30.
        sistema=Integer.valueOf(strTime);

        calander2 = Calendar.getInstance();
        miperfil = findViewById(R.id.miperfil);
        recomendacion = findViewById(R.id.recomendacion);
        txtpreciorecomendado = findViewById(R.id.txtpreciorecomendado);
        txttiemporecomendado = findViewById(R.id.txttiemporecomendado);


        imagenmetodopago = findViewById(R.id.imagenmetodopago);


        // A location service still running from an earlier request is stopped on entry. The flag
        // is cleared first, so iniciarService later sees the service as stopped.
        if (cServiceLocation.serviceRunning){
            cServiceLocation.serviceRunning = false;
            stopService(new Intent(MainActivity.this, cServiceLocation.class));
        }


        simbolo = findViewById(R.id.txtsimbolo);

        arriba = findViewById(R.id.arriba);
        medio = findViewById(R.id.medio);
        abajo = findViewById(R.id.abajo);
        alLatLng = new ArrayList<LatLng>();
        marker_pedir = findViewById(R.id.marker_pedir);

        mapfocus =  findViewById(R.id.mapfocus);
        // Recentres the map at zoom 16 on milat2/milng2, the location recorded by
        // onLocationChanged; before any location arrives both are 0.0.
        mapfocus.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                String lat= String.valueOf(milat2);
                String longds= String.valueOf(milng2);

                if(!lat.equalsIgnoreCase("") && !longds.equalsIgnoreCase("")){
                    Double double_lati=Double.parseDouble(lat);
                    Double double_longi=Double.parseDouble(longds);

                    if (double_lati != null && double_longi != null) {
                        LatLng loco1 = new LatLng(double_lati, double_longi);
                        CameraPosition cameraPosition = new CameraPosition.Builder().target(loco1).zoom(16).build();
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }

                }

            }
        });
        wawa = findViewById(R.id.wawa);

        laentrega = findViewById(R.id.laentrega);
        laentregaconquien = findViewById(R.id.laentregaconquien);
        ofrecsido = findViewById(R.id.ofrecsido);


        edtlaentregaconquien = findViewById(R.id.edtlaentregaconquien);
        // Opens the courier-type sheet. The selection is reset first, so each opening starts with
        // no types chosen.
        edtlaentregaconquien.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                alianza.clear();
                str="";

                sheetDialog = new BottomSheetDialog(MainActivity.this, R.style.AppBottomSheetDialogTheme);
                sheetDialog.setContentView(R.layout.sheet_layout_envio);
                sheetDialog.show();
                rcvServiceTypesen = sheetDialog.findViewById(R.id.rcvServiceTypesen);
                rcvServiceTypesen.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                reference = FirebaseDatabase.getInstance().getReference().child("Repartidores");
                // Each change under Repartidores rebuilds the list and sets a new
                // Myadapterepartidor on the sheet's list.
                reference.addValueEventListener(new ValueEventListener() {


                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        list = new ArrayList<>();
                        for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                            tipos tipo = dataSnapshot1.getValue(tipos.class);
                            list.add(tipo);
                        }
                        adaptersito = new Myadapterepartidor(MainActivity.this, list);

                        rcvServiceTypesen.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.VERTICAL, false));
                        rcvServiceTypesen.setAdapter(adaptersito);

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Toast.makeText(MainActivity.this, "Opsss.... Something is wrong", Toast.LENGTH_SHORT).show();

                    }
                });

                repartidorcancela = sheetDialog.findViewById(R.id.repartidorcancela);

                repartidoraceptar = sheetDialog.findViewById(R.id.repartidoraceptar);
                // Cancel discards whatever was selected.
                repartidorcancela.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alianza.clear();
                        str="";
                        sheetDialog.cancel();
                    }
                });

                repartidoraceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String singleString = "";
                        // Joins alianza twice: str with spaces for the request's varios field, and
                        // singleString with labels for display. For example, ["Moto", "Auto"]
                        // gives str "Moto Auto" and the text "Repartidor en Moto,Repartidor en
                        // Auto". A null entry appends "null", which the replace below removes from
                        // str.
                        if (alianza != null && alianza.size() != 0) {

                            for (String s : alianza) {
                                str = str + s + " ";
                                singleString = singleString + "Repartidor en " +s+",";
                            }
                            Log.d("sex", str);

                            // Every entry appends a trailing space, so with a non-empty alianza
                            // this branch always runs and both strings lose their last character.
                            if(str.charAt(str.length()-1)==' ') {
                                str = str.substring(0, str.length() - 1);
                                str = str.replace("null","");

                                singleString = singleString.substring(0, singleString.length() - 1);
                            }
                            sheetDialog.dismiss();
                            edtlaentregaconquien.setText(singleString);
                        } else {
                            // With no type chosen, the sheet stays open.
                            FancyToast.makeText(getApplication(), "Seleccione un tipo de repartidor", Toast.LENGTH_SHORT, FancyToast.INFO, true).show();
                        }
                    }
                });

            }
        });


        textocomnetariorepartidor = findViewById(R.id.edtlaentrega);
        // Opens the delivery-details sheet; the door-to-door section shows only while idSwitch is
        // on.
        textocomnetariorepartidor.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                sheetDialog = new BottomSheetDialog(MainActivity.this, R.style.AppBottomSheetDialogTheme);
                sheetDialog.setContentView(R.layout.sheet_layout);
                sheetDialog.show();
                muestradetallespuertaapuerta = sheetDialog.findViewById(R.id.muestradetallespuertaapuerta);
                edtdescripcionarticulo = sheetDialog.findViewById(R.id.edtdescripcionarticulo);
                edtdescripcionarticulo.requestFocus();
                edttelefonodestinatario = sheetDialog.findViewById(R.id.edttelefonodestinatario);
                edtpuertadestinatario = sheetDialog.findViewById(R.id.edtpuertadestinatario);
                edtdestinatario = sheetDialog.findViewById(R.id.edtdestinatario);
                edtremite = sheetDialog.findViewById(R.id.edtremite);
                idSwitch = sheetDialog.findViewById(R.id.idSwitch);

                repartidorcancela = sheetDialog.findViewById(R.id.repartidorcancela);
                repartidoraceptar = sheetDialog.findViewById(R.id.repartidoraceptar);

                idSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (idSwitch.isChecked()) {
                            muestradetallespuertaapuerta.setVisibility(View.VISIBLE);
                        } else {
                            muestradetallespuertaapuerta.setVisibility(View.GONE);
                        }
                    }
                });

                repartidorcancela.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sheetDialog.cancel();
                    }
                });

                repartidoraceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Builds instruccion from the sheet. With the switch on it is
                        // "desc,phone-sender-recipient", for example "box,123-A-B"; with it off it
                        // is "desc,phone". The text shown in the field differs from what is
                        // stored.
                        descripcion_art = edtdescripcionarticulo.getText().toString();
                        telefono_destinatario = edttelefonodestinatario.getText().toString();
                        remitente = edtremite.getText().toString();
                        destinatario = edtdestinatario.getText().toString();

                        if (idSwitch.isChecked() ){
                            instruccion = descripcion_art + "," + telefono_destinatario + "-" + remitente + "-" + destinatario;
                            textocomnetariorepartidor.setText("Entrega puerta a puerta" + "," + descripcion_art );

                        }else{
                            textocomnetariorepartidor.setText(descripcion_art + " " + telefono_destinatario);
                            instruccion = descripcion_art + "," + telefono_destinatario ;
                        }
                        sheetDialog.dismiss();



                    }
                });

            }
        });






        gifImageView = findViewById(R.id.gifImageView);

        abajodeabajo= findViewById(R.id.abajodeabajo);

        modoconductor = findViewById(R.id.btncambiomodo);

        btnface= findViewById(R.id.btnface);
        // Opens the social page through the link chosen by getFacebookPageURL.
        btnface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                String facebookUrl = getFacebookPageURL(MainActivity.this);
                facebookIntent.setData(Uri.parse(facebookUrl));
                startActivity(facebookIntent);
            }
        });


        btninsta= findViewById(R.id.btninsta);
        // Tries the app package first. If no activity in that package takes the intent,
        // ActivityNotFoundException sends the same URL to any app that can view it.
        btninsta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://social.example/instagram/empresa");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.instagram.android");

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://social.example/instagram/empresa")));
                }
            }
        });

        btnwasap= findViewById(R.id.wasa);
        // Opens a chat with the fixed number and a preset text through the whatsapp: URI scheme;
        // stripSeparators removes any spaces or dashes from the number.
        btnwasap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(MainActivity.this, "Ingresando al WhatsApp", Toast.LENGTH_SHORT).show();
                String numero = "900000000";

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(
                        "whatsapp://send?phone="
                                + PhoneNumberUtils.stripSeparators(numero)
                                + "&text="
                                + "Atención desde la App,  "

                ));
                startActivity(intent);

            }
        });

        btntiktok= findViewById(R.id.btntiktok);
        // Same pattern as the button above, app first and then any viewer, with its own URL.
        btntiktok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://social.example/tiktok/empresa");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.instagram.android");

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://social.example/tiktok/empresa")));
                }
            }
        });


        modoconductor.setText(modito);

        modoconductor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Switches to driver mode: clears this app's notifications, stores 2 under
                // R.string.modo with a synchronous commit, then opens Splashc and closes this
                // screen.
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt(getString(R.string.modo),2);
                editor.commit();
                startActivity(new Intent(MainActivity.this, Splashc.class));
                finish();
            }
        });



        progress = findViewById(R.id.progress);
        rcvServiceTypes = findViewById(R.id.rcvServiceTypes);
        rcvServiceTypes.setLayoutManager(new LinearLayoutManager(MainActivity.this));

        rcvServiceTypes2 = findViewById(R.id.rcvServiceTypes2);
        rcvServiceTypes2.setLayoutManager(new LinearLayoutManager(MainActivity.this));

        simpleDateFormat3 = new SimpleDateFormat("yyyy-MM-dd");
        simpleDateFormat4 = new SimpleDateFormat(" HH:mm");
        // dia_actual and fechareserva both get the current date as year-month-day; hora_actual
        // gets the time with a leading space.
        dia_actual = simpleDateFormat3.format(calander2.getTime());
        fechareserva = simpleDateFormat3.format(calander2.getTime());
        hora_actual = simpleDateFormat4.format(calander2.getTime());

        // All session values come from the "misesion" prefs. Missing string keys give "" and
        // missing ints give 0.
        pref = getApplicationContext().getSharedPreferences("misesion", MODE_PRIVATE);

        key_google = pref.getString(getString(R.string.key),"");
        zonahorario = pref.getString(getString(R.string.zona_horaria),"");
        nombre_pasajero = pref.getString(getString(R.string.cliente), "");
        mitoken = pref.getString(getString(R.string.mitoken), "");
        viajes_usuario = pref.getInt(getString(R.string.viajesusuario), 0);
        telefono_pasajero = pref.getString(getString(R.string.telefono), "");
        version_usuario = pref.getString(getString(R.string.version_usuario), "");
        uid_usuario = pref.getString(getString(R.string.uid_usuario), "");
        moneda = pref.getString(getString(R.string.moneda),"");
        simbolo.setText(moneda);
        // The currency is also shared through Common.
        Common.moneda = moneda;


        rango = pref.getString(getString(R.string.rango),"");
        zonahoraria =pref.getString(getString(R.string.zona_horaria),"");
        rango_limite = pref.getString(getString(R.string.rango_limite),"");
        numerotelefonico = pref.getString(getString(R.string.telefono_empresa),"");


        imagen_pasajero = pref.getString(getString(R.string.foto_cliente), "");




        //Setup Navigation View
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icico);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View navigationHeaderView = navigationView.getHeaderView(0);
        // Tapping the drawer header opens EditProfile.
        navigationHeaderView.setOnClickListener(view -> startActivity(new Intent(this, EditProfile.class)));

        txtRiderName = navigationHeaderView.findViewById(R.id.txtRiderName);
        rlyt_pedir = findViewById(R.id.rlyt_pedir);

        appBar= findViewById(R.id.fProfilAppBar);
        mylineagratis = findViewById(R.id.myLinear);

        rlyt_pedir.setVisibility(View.GONE);
        bah = findViewById(R.id.bah);
        preciojugada = findViewById(R.id.preciojugada);
        edtdireccionfinbb = findViewById(R.id.edtdireccionfinbb);
        edtnotabuscando = findViewById(R.id.edtnotabuscando);
        edtdireccioniniciobb = findViewById(R.id.edtdireccioniniciobb);
        btncreciente = findViewById(R.id.btncreciente);
        btndecreciente = findViewById(R.id.btndecreciente);
        btn_subirtarifa = findViewById(R.id.btn_subirtarifa);
        mFirebaseDatabase = FirebaseDatabase.getInstance();
        // This user's offers node; the cancel button deletes it.
        mRef = mFirebaseDatabase.getReference("Propuestas").child(uid_usuario);




        btn_subirtarifa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saves the raised fare. The request is read once first. If it still exists, only
                // its precio is updated. If it is gone, the request is treated as expired: the
                // order is marked cancelled and the screen returns to its pre-request state as the
                // cancel button does, but without restarting the activity.
                DatabaseReference referencia = FirebaseDatabase.getInstance().getReference("Solicitudes").child(envio_tipo).child(uid_usuario);

                referencia.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        if (snapshot.exists()) {
                            Map map = new HashMap();

                            if (!TextUtils.isEmpty(valor_actual + "")) {
                                // precio is stored as the text of the double, for example 13.0
                                // becomes "13.0".
                                map.put("precio", valor_actual + "");
                            }
                            referencia.updateChildren(map).addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(@NonNull Task task) {

                                    FancyToast.makeText(getApplication(), "Precio Aumentado", Toast.LENGTH_SHORT, FancyToast.INFO, true).show();
                                    // The saved fare becomes the new floor, so the minus button
                                    // cannot go below what drivers were already offered. Both
                                    // buttons stay off until the plus button is pressed again.
                                    minimojugada = valor_actual;
                                    btndecreciente.setBackground(getResources().getDrawable(R.drawable.shape_boton_1_border));
                                    btndecreciente.setEnabled(false);
                                    btn_subirtarifa.setBackground(getResources().getDrawable(R.drawable.shape_boton_1_border));
                                    btn_subirtarifa.setEnabled(false);

                                }
                            });



                        } else {
                            FirebaseDatabase.getInstance().getReference("Pedidos").child(uid_usuario).child("estado").setValue("cancelado");

                            cServiceLocation.serviceRunning = false;
                            stopService(new Intent(MainActivity.this, cServiceLocation.class));
                            FirebaseDatabase.getInstance().getReference("Solicitudes").child(envio_tipo).child(uid_usuario).removeValue();
                            arriba.setVisibility(View.VISIBLE);
                            gifImageView.setVisibility(View.GONE);
                            abajo.setVisibility(View.VISIBLE);
                            medio.setVisibility(View.VISIBLE);
                            if (listFragment.isVisible()) {
                                rlyt_pedir.setVisibility(View.VISIBLE);
                                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.Container)).commit();
                            }

                            abajodeabajo.setVisibility(View.GONE);

                            if (mapRipple != null) {
                                mapRipple.stopRippleMapAnimation();
                            }

                            mapRipple = null;
                            Common.isDriverFound = false;
                            handler.removeCallbacks(r);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    FancyToast.makeText(MainActivity.this, "Tiempo superado, porfavor intente nuevamente", Toast.LENGTH_SHORT, FancyToast.INFO, true).show();
                                }
                            });

                            // Removes repeated driver keys from Common.arrayList by passing them
                            // through a HashSet; their order is not kept.
                            HashSet hs = new HashSet();
                            hs.addAll(Common.arrayList);
                            Common.arrayList.clear();
                            Common.arrayList.addAll(hs);


                            pedir.setTextSize(16);
                            pedir.setEnabled(true);
                            btCancelamiento.setVisibility(View.GONE);
                            txtmensajito.setVisibility(View.GONE);
                            imgmensajito.setVisibility(View.GONE);
                            ofrecido.setVisibility(View.VISIBLE);
                            regresa.setVisibility(View.VISIBLE);

                            alianza.clear();
                            str="";

                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });










            }
        });

        btncreciente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Each tap adds 1 while valor_actual differs from sumasita; at sumasita it only
                // turns minus and raise off. For example, 10.0 becomes 11.0, shown as moneda
                // followed by " 11" because the regex drops a trailing ".0".
                if (valor_actual != sumasita) {
                    double mos = valor_actual + 1;
                    valor_actual = mos;
                    preciojugada.setText((moneda + " " + mos).replaceAll("\\.0+$", ""));
                    btndecreciente.setBackground(getResources().getDrawable(R.drawable.shape_boton_1_border));
                    btndecreciente.setEnabled(true);
                    btn_subirtarifa.setBackground(getResources().getDrawable(R.drawable.shape_boton_1_border));
                    btn_subirtarifa.setEnabled(true);
                } else {

                    btndecreciente.setBackground(getResources().getDrawable(R.drawable.shape_boton_1_border));
                    btndecreciente.setEnabled(false);
                    btn_subirtarifa.setBackground(getResources().getDrawable(R.drawable.shape_boton_1_border));
                    btn_subirtarifa.setEnabled(false);
                }

            }
        });

        btndecreciente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("minimo", "" + minimojugada);

                // Each tap takes 1 off the offer. Minus and raise turn off when the result equals
                // minimojugada exactly; for example, with floor 10 and offer 12, the second tap
                // reaches 10 and disables both.
                double menos = valor_actual - 1;
                valor_actual = menos;
                preciojugada.setText((moneda + " " + menos).replaceAll("\\.0+$", ""));


                Log.e("sumasita", "" + menos);

                if (minimojugada == menos){
                    Log.e("mierda", "" + menos);

                    btndecreciente.setBackground(getResources().getDrawable(R.drawable.shape_boton_1_border));
                    btndecreciente.setEnabled(false);
                    btn_subirtarifa.setBackground(getResources().getDrawable(R.drawable.shape_boton_1_border));
                    btn_subirtarifa.setEnabled(false);

                } else {
                    btndecreciente.setBackground(getResources().getDrawable(R.drawable.shape_boton_1_border));
                    btndecreciente.setEnabled(true);

                    btn_subirtarifa.setBackground(getResources().getDrawable(R.drawable.shape_boton_1_border));
                    btn_subirtarifa.setEnabled(true);

                }
            }
        });

        //Editar precio
        edtpreciomodificable = findViewById(R.id.edtpreciomodificable);
        // Price sheet: shows the recommended fare as a hint, loads the payment methods, and on
        // accept stores the typed fare if it is at least the minimum.
        edtpreciomodificable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sheetDialog = new BottomSheetDialog(MainActivity.this, R.style.AppBottomSheetDialogTheme);
                sheetDialog.setContentView(R.layout.sheet_layout_metodopago);
                sheetDialog.show();

                edtpreciasito = sheetDialog.findViewById(R.id.preciasito);

                // envio_minimo must hold a number; Double.parseDouble throws on null or on text.
                preciominimo = Double.parseDouble(envio_minimo);


                // The hint comes from distan. String.format uses the default locale, so "12,50"
                // becomes "12.50", and ".00" is then dropped, so 12.0 becomes "12.00" and then
                // "12".
                edtpreciasito.setHint(String.format("%.2f", distan).replace(",",".").replace(".00",""));

                edtpreciasito.requestFocus();
                Runnable runnable = new Runnable() {
                    public void run() {
                        edtpreciasito.performClick();
                    }
                };
                // A click is simulated on the price field 400 ms after the sheet is shown.
                new Handler().postDelayed(runnable, 400);

                edtpreciasito.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // The accept view appears only once the price text changes.
                        // repartidoraceptar is a shared field reassigned a few lines below; the
                        // watcher reads it when the text changes, and by then it holds this
                        // sheet's tvacepta.
                        repartidoraceptar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                rcvServiceTypesen = sheetDialog.findViewById(R.id.rcvServiceTypesen2);
                rcvServiceTypesen.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                reference = FirebaseDatabase.getInstance().getReference().child("Metodo_pago");
                // Payment methods fill a horizontal list on the sheet, rebuilt on each change
                // under Metodo_pago.
                reference.addValueEventListener(new ValueEventListener() {


                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        listametodopago = new ArrayList<>();
                        for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {

                            metodopago tipo = dataSnapshot1.getValue(metodopago.class);
                            listametodopago.add(tipo);
                        }
                        adaptersitometodopago = new Myadaptermetodopago(MainActivity.this, listametodopago);

                        rcvServiceTypesen.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
                        rcvServiceTypesen.setAdapter(adaptersitometodopago);

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Toast.makeText(MainActivity.this, "Opsss.... Something is wrong", Toast.LENGTH_SHORT).show();

                    }
                });




                repartidorcancela = sheetDialog.findViewById(R.id.tvCancela);

                repartidoraceptar = sheetDialog.findViewById(R.id.tvacepta);
                repartidorcancela.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sheetDialog.cancel();
                    }
                });

                repartidoraceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // An empty entry counts as 0, so it gets the minimum-price toast. A
                        // non-numeric entry throws NumberFormatException here.
                        valor_actual = edtpreciasito.getText().length() == 0 ? 0 : Double.parseDouble(edtpreciasito.getText().toString());
                        // Prices at or above the minimum are accepted; for example, with
                        // envio_minimo "5", 5 passes and 4.5 shows the minimum-price toast.
                        if (valor_actual >= preciominimo) {


                            // Only three method names have an icon here; any other value of
                            // Common.Envia_metodo keeps the current icon.
                            if (Common.Envia_metodo.equals("Efectivo")){
                                imagenmetodopago.setImageResource(R.drawable.efectivo);
                            }
                            if (Common.Envia_metodo.equals("Yape")){
                                imagenmetodopago.setImageResource(R.drawable.yape);
                            }
                            if (Common.Envia_metodo.equals("Plin")){
                                imagenmetodopago.setImageResource(R.drawable.plin);
                            }

                            // The typed text is shown and parsed again here, so the field, the
                            // price label and the floor for the minus button all get the same
                            // value; pedir later parses edtpreciomodificable again.
                            edtpreciomodificable.setText(edtpreciasito.getText().toString());
                            preciojugada.setText(moneda + " " + edtpreciasito.getText().toString());

                            minimojugada = Double.parseDouble(edtpreciasito.getText().toString());
                            // The width is in pixels and is set after the text.
                            edtpreciomodificable.setWidth(50);
                            sheetDialog.dismiss();


                        } else {
                            FancyToast.makeText(getApplication(), "Precio Minimo es de " + moneda + " " + String.valueOf(preciominimo).replaceAll("\\.0+$", ""), Toast.LENGTH_SHORT, FancyToast.INFO, true).show();


                        }

                    }
                });

            }

        });

        edtnota = findViewById(R.id.edtnota);
        edtnota.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Note dialog: the typed text replaces instruccion and is shown in edtnota.
                // dialogonota is assigned after these listeners are set, but before the dialog can
                // be clicked.
                View dv = getLayoutInflater().inflate(R.layout.notaenviar, null);


                notitaacepta = dv.findViewById(R.id.tvacepta);
                notitacancela = dv.findViewById(R.id.tvCancela);
                edtnotita = dv.findViewById(R.id.notita);
                edtnotita.requestFocus();
                Runnable runnable = new Runnable() {
                    public void run() {
                        edtnotita.performClick();
                    }
                };
                new Handler().postDelayed(runnable, 400);
                notitaacepta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // This overwrites any instruccion built by the delivery-details sheet.
                        instruccion = edtnotita.getText().toString();

                        edtnota.setText(edtnotita.getText().toString());
                        dialogonota.dismiss();


                    }
                });

                notitacancela.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        dialogonota.dismiss();


                    }
                });

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MainActivity.this);

                builder.setView(dv);
                dialogonota = builder.create();
                // Show the keyboard with the dialog
                dialogonota.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                dialogonota.show();

            }

        });



        db = FirebaseDatabase.getInstance();

        // On every creation of the screen, marks the user "libre" together with the current token.
        canbioestado();

        ctx = this;
        // A fresh driver list for this screen; findDriver appends to it, and each send pass
        // removes repeats first.
        Common.arrayList = new ArrayList<>();
        mService = Common.getFCMService();
        //Init View
        imageAvatar = navigationHeaderView.findViewById(R.id.imageAvatar);
        txtRiderName.setText(String.format("%s", nombre_pasajero));
        if (imagen_pasajero != null && !TextUtils.isEmpty(imagen_pasajero)) {
            // Skipped when the stored photo URL is empty.
            Picasso.get().load(imagen_pasajero).into(imageAvatar);
            Picasso.get().load(imagen_pasajero).into(miperfil);

        }
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        //Navigation Drawer menu
        NavigationView view = findViewById(R.id.nav_view);
        view.setNavigationItemSelectedListener(this);

        pedir = findViewById(R.id.btn_pedir);
        place_location = findViewById(R.id.place_location);
        place_destination = findViewById(R.id.place_destination);



//Map
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // mMap stays null until onMapReady runs.
        mapFragment.getMapAsync(this);



        try {
            // The installed package's versionName, compared with the version stored in prefs.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);


            version_actual = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // Any difference shows the update dialog, which cannot be dismissed. This includes a
        // failed lookup that leaves version_actual null.
        if (!version_usuario.equals(version_actual)) {
            actualizar_aplicacion();
        }


        regresa = findViewById(R.id.regresa);
        // Back-arrow reset: clears the added value and the stored destination coordinates, then
        // restarts the activity with its first intent, so all fields and markers start over.
        regresa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Common.valor_agregado = 0;
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(getString(R.string.latitud_destino_grabado),"");
                editor.putString(getString(R.string.longitud_destino_grabado),"");
                editor.commit();
                finish();
                startActivity(getIntent());



            }
        });
        place_destination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });


        ofrecido = findViewById(R.id.ofrecido);
        // The offer label opens the same price sheet.
        ofrecido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                edtpreciomodificable.performClick();

            }
        });

        pedir.performClick();
        pedir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the request. The location receiver is started first on every tap, even
                // when a check below stops the send.
                iniciarService();

                envia_solicitud = db.getReference("Solicitudes").child(envio_tipo);

                // Checks run in order: the address is resolved, both points are set, a fare is
                // entered (otherwise the price sheet opens), then, in courier mode, a courier type
                // and delivery details are present (otherwise their sheets open). Each missing
                // piece opens its input instead of sending.
                if (!place_location.getText().toString().equals("Obteniendo dirección...")) {
                    if (startLatLng != null && destLatLng != null) {
                        if (TextUtils.isEmpty(edtpreciomodificable.getText().toString())) {
                            ofrecido.performClick();
                        } else {

                            // The fare field must hold a plain number here; getPrice or the price
                            // sheet fills it.
                            valor_actual = Double.parseDouble(edtpreciomodificable.getText().toString());
                            preciojugada.setText(edtpreciomodificable.getText().toString());
                            // Courier mode is detected by the button's text; only that text adds
                            // the courier checks and sends str as varios.
                            if (pedir.getText().toString().equals("Solicitar repartidor")) {
                                if (TextUtils.isEmpty(edtlaentregaconquien.getText().toString())) {
                                    edtlaentregaconquien.performClick();
                                } else {
                                    if (TextUtils.isEmpty(textocomnetariorepartidor.getText().toString())) {
                                        textocomnetariorepartidor.performClick();
                                    } else {
                                        // rango and rango_limite come from prefs as integer
                                        // strings; for example, "2" and "5" make findDriver search
                                        // at 2, 3, 4 and 5 km.
                                        radio = Integer.parseInt(rango);
                                        limite = Integer.parseInt(rango_limite);
                                        // The offer listener starts before the search, so offers
                                        // appear as soon as they are written.
                                        propuestas();

                                        lat_u = Double.parseDouble(iniciolatitud);
                                        lng_u = Double.parseDouble(iniciolongitud);

                                        // lat_u and lng_u must be set before findDriver, which
                                        // queries around them.
                                        findDriver();

                                        arriba.setVisibility(View.GONE);
                                        gifImageView.setVisibility(View.GONE);
                                        abajo.setVisibility(View.GONE);
                                        medio.setVisibility(View.GONE);
                                        abajodeabajo.setVisibility(View.VISIBLE);
                                        // The request details are also saved to prefs with a
                                        // synchronous commit.
                                        SharedPreferences.Editor editor = pref.edit();
                                        editor.putString(getString(R.string.uid_usuario), uid_usuario);

                                        editor.putString(getString(R.string.precioestimado), distan + "");
                                        editor.putString(getString(R.string.enviotipaso), envio_tipo);

                                        editor.putString(getString(R.string.iniciolat), iniciolatitud);
                                        editor.putString(getString(R.string.iniciolng), iniciolongitud);
                                        editor.putString(getString(R.string.nombredir1), nombredireccion1);
                                        editor.putString(getString(R.string.finlat), finlatitud);
                                        editor.putString(getString(R.string.finlng), finlongitud);
                                        editor.putString(getString(R.string.instruccion), instruccion);
                                        editor.putString(getString(R.string.metodo), Common.Envia_metodo);
                                        editor.putString(getString(R.string.nombredir2), place_destination.getText().toString());
                                        editor.putString(getString(R.string.promo), promocodigo);

                                        editor.commit();


                                        edtdireccioniniciobb.setText(nombredireccion1);

                                        edtdireccionfinbb.setText(place_destination.getText().toString());
                                        edtnotabuscando.setText(instruccion);

                                        // Seconds since the epoch. It is stored as an int in the
                                        // request and as a long under Pedidos.
                                        long tsLong = System.currentTimeMillis() / 1000;
                                        // The geohash of the pickup is stored in the distancia
                                        // field.
                                        GeoHash geohash = new GeoHash(new GeoLocation(lat_u, lng_u));

                                        Regateo terenia = new Regateo();
                                        terenia.setNombre(nombre_pasajero);
                                        terenia.setDireccion1(nombredireccion1);
                                        terenia.setDireccion2(place_destination.getText().toString());
                                        terenia.setCoordenadas_inicio(Arrays.asList(lat_u, lng_u));
                                        terenia.setCoordenadas_fin(Arrays.asList(Double.valueOf(finlatitud), Double.valueOf(finlongitud)));
                                        terenia.setTelefono(telefono_pasajero);
                                        terenia.setStatus("Pendiente");
                                        terenia.setConductor("No Asignado");
                                        terenia.setPrecio(edtpreciomodificable.getText().toString());
                                        terenia.setNota(instruccion);
                                        terenia.setPago(Common.Envia_metodo);
                                        terenia.setFoto(imagen_pasajero);
                                        terenia.setCantviaje(viajes_usuario);
                                        terenia.setCalificacion(calificacion_usuario);
                                        terenia.setDistancia(String.valueOf(geohash.getGeoHashString()));
                                        terenia.setTipo(envio_tipo);
                                        // Courier mode sends the joined courier types; the
                                        // non-courier branch sends "quantity-quantitym-horape".
                                        terenia.setVarios(str);
                                        terenia.setUidUsuario(uid_usuario);
                                        terenia.setFecha(Utilities.obtenerFechaActual(zonahoraria));
                                        terenia.setTimestamp((int) tsLong);
                                        terenia.setToken(mitoken);



                                        // Writes the whole request under Solicitudes/<tipo>/<uid>.
                                        // Only after that succeeds is the Pedidos/<uid> summary
                                        // written with estado "lanzado". A failure only shows a
                                        // toast and leaves the waiting UI in place.
                                        envia_solicitud.child(uid_usuario).setValue(terenia)
                                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void unused) {

                                                        long tsLong = System.currentTimeMillis() / 1000;
                                                        DatabaseReference miperfilgeo = FirebaseDatabase.getInstance().getReference("Pedidos").child(uid_usuario);
                                                        miperfilgeo.child("fecha").setValue(Utilities.obtenerFechaActual(zonahorario));
                                                        miperfilgeo.child("estado").setValue("lanzado");
                                                        miperfilgeo.child("nombre").setValue(nombre_pasajero);
                                                        miperfilgeo.child("telefono").setValue(telefono_pasajero);
                                                        miperfilgeo.child("inicio").setValue(nombredireccion1);
                                                        miperfilgeo.child("fin").setValue(place_destination.getText().toString());
                                                        miperfilgeo.child("precio").setValue(edtpreciomodificable.getText().toString());
                                                        miperfilgeo.child("timestamp").setValue(tsLong);


                                                    }
                                                })

                                                .addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception e) {
                                                        Toast.makeText(MainActivity.this, "Autenticacion Fallida", Toast.LENGTH_SHORT).show();
                                                    }
                                                });

                                        pedir.setEnabled(true);
                                        // From here the back button does nothing until the
                                        // activity restarts, since onBackPressed acts only while
                                        // blo is true.
                                        blo = false;
                                        ubi = new LatLng(lat_u, lng_u);
                                        // Jumps to the pickup at zoom 18. Two seconds later,
                                        // animateCameraToPosition runs its zoom-out and zoom-in
                                        // from that same point, so only the zoom changes: 18 to 12
                                        // to 18.
                                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat_u, lng_u), 18.0f));
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                animateCameraToPosition(new LatLng(lat_u, lng_u), 18);

                                            }
                                        }, 2000);

                                        // One ripple per search; the cancel and expiry paths stop
                                        // it and set it back to null, so the next request makes a
                                        // new one. The waiting UI is switched on only here,
                                        // together with the ripple.
                                        if (mapRipple == null) {
                                            mapRipple = new MapRipple(mMap, new LatLng(lat_u, lng_u), getBaseContext());
                                            mapRipple.withNumberOfRipples(1);
                                            mapRipple.withDistance(1500);
                                            mapRipple.withRippleDuration(1500);
                                            mapRipple.withTransparency(0.5f);
                                            mapRipple.startRippleMapAnimation();
                                            ofrecido.setVisibility(View.GONE);

                                            btCancelamiento.setVisibility(View.VISIBLE);
                                            regresa.setVisibility(View.GONE);
                                            txtmensajito.setVisibility(View.VISIBLE);
                                            imgmensajito.setVisibility(View.VISIBLE);

                                            pedir.setEnabled(false);
                                            pedir.setTextSize(16);

                                        }

                                        // Kept in the field r, so the cancel paths can remove it.
                                        r = new Runnable() {
                                            @Override
                                            public void run() {
                                                // The list is read once, when r runs 800 ms after
                                                // the request is written; drivers that findDriver
                                                // adds after that are not messaged by this pass.
                                                // Each wider query reports drivers already seen, so
                                                // repeats are removed first.
                                                HashSet hs = new HashSet();
                                                hs.addAll(Common.arrayList);
                                                Common.arrayList.clear();
                                                Common.arrayList.addAll(hs);


                                                for (int i = 0; i < Common.arrayList.size(); i++) {
                                                    Log.e("charito obtenido", Common.arrayList.get(i));
                                                    // Each driver gets two messages: a short notice and
                                                    // the full request.
                                                    sendRequestnoti(Common.arrayList.get(i), mService, nombre_pasajero, envio_tipo);

                                                    // direccion2 here is the full destination text,
                                                    // including any extra stops; the non-courier branch
                                                    // sends nombredireccion2, the first destination
                                                    // alone.
                                                    sendRequestToDriver(Common.arrayList.get(i), mService, getBaseContext(), ubi, finlatitud, finlongitud, edtpreciomodificable.getText().toString(), solicitud, nombre_pasajero, uid_usuario, Common.Envia_metodo, instruccion, nombredireccion1, place_destination.getText().toString(), destino2, destino3);

                                                }
                                            }
                                        };
                                        handler.postDelayed(r, 800L);


                                    }
                                }
                            } else {


                                // Non-courier request: the same steps as the courier branch above,
                                // without the courier checks and with varios set to
                                // "quantity-quantitym-horape".
                                radio = Integer.parseInt(rango);
                                limite = Integer.parseInt(rango_limite);
                                propuestas();

                                lat_u = Double.parseDouble(iniciolatitud);
                                lng_u = Double.parseDouble(iniciolongitud);

                                findDriver();

                                arriba.setVisibility(View.GONE);
                                gifImageView.setVisibility(View.GONE);
                                abajo.setVisibility(View.GONE);
                                medio.setVisibility(View.GONE);
                                abajodeabajo.setVisibility(View.VISIBLE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString(getString(R.string.uid_usuario), uid_usuario);

                                editor.putString(getString(R.string.precioestimado), distan + "");
                                editor.putString(getString(R.string.enviotipaso), envio_tipo);

                                editor.putString(getString(R.string.iniciolat), iniciolatitud);
                                editor.putString(getString(R.string.iniciolng), iniciolongitud);
                                editor.putString(getString(R.string.nombredir1), nombredireccion1);
                                editor.putString(getString(R.string.finlat), finlatitud);
                                editor.putString(getString(R.string.finlng), finlongitud);
                                editor.putString(getString(R.string.instruccion), instruccion);
                                editor.putString(getString(R.string.metodo), Common.Envia_metodo);
                                editor.putString(getString(R.string.nombredir2), place_destination.getText().toString());
                                editor.putString(getString(R.string.promo), promocodigo);

                                editor.commit();


                                edtdireccioniniciobb.setText(nombredireccion1);

                                edtdireccionfinbb.setText(place_destination.getText().toString());
                                edtnotabuscando.setText(instruccion);

                                long tsLong = System.currentTimeMillis() / 1000;
                                GeoHash geohash = new GeoHash(new GeoLocation(lat_u, lng_u));

                                Regateo terenia = new Regateo();
                                terenia.setNombre(nombre_pasajero);
                                terenia.setDireccion1(nombredireccion1);
                                terenia.setDireccion2(place_destination.getText().toString());
                                terenia.setCoordenadas_inicio(Arrays.asList(lat_u, lng_u));
                                terenia.setCoordenadas_fin(Arrays.asList(Double.valueOf(finlatitud), Double.valueOf(finlongitud)));
                                terenia.setTelefono(telefono_pasajero);
                                terenia.setStatus("Pendiente");
                                terenia.setConductor("No Asignado");
                                terenia.setPrecio(edtpreciomodificable.getText().toString());
                                terenia.setNota(instruccion);
                                terenia.setPago(Common.Envia_metodo);
                                terenia.setFoto(imagen_pasajero);
                                terenia.setCantviaje(viajes_usuario);
                                terenia.setCalificacion(calificacion_usuario);
                                terenia.setDistancia(String.valueOf(geohash.getGeoHashString()));
                                terenia.setTipo(envio_tipo);
                                // With the initial values this is "1-1-no".
                                terenia.setVarios(quantity + "-" + quantitym + "-" + horape);
                                terenia.setUidUsuario(uid_usuario);
                                terenia.setFecha(Utilities.obtenerFechaActual(zonahoraria));
                                terenia.setTimestamp((int) tsLong);
                                terenia.setToken(mitoken);



                                envia_solicitud.child(uid_usuario).setValue(terenia)
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void unused) {

                                                long tsLong = System.currentTimeMillis() / 1000;
                                                DatabaseReference miperfilgeo = FirebaseDatabase.getInstance().getReference("Pedidos").child(uid_usuario);
                                                miperfilgeo.child("fecha").setValue(Utilities.obtenerFechaActual(zonahorario));
                                                miperfilgeo.child("estado").setValue("lanzado");
                                                miperfilgeo.child("nombre").setValue(nombre_pasajero);
                                                miperfilgeo.child("telefono").setValue(telefono_pasajero);
                                                miperfilgeo.child("inicio").setValue(nombredireccion1);
                                                miperfilgeo.child("fin").setValue(place_destination.getText().toString());
                                                miperfilgeo.child("precio").setValue(edtpreciomodificable.getText().toString());
                                                miperfilgeo.child("timestamp").setValue(tsLong);


                                            }
                                        })

                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                Toast.makeText(MainActivity.this, "Autenticacion Fallida", Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                pedir.setEnabled(true);
                                blo = false;
                                ubi = new LatLng(lat_u, lng_u);
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat_u, lng_u), 18.0f));
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        animateCameraToPosition(new LatLng(lat_u, lng_u), 18);

                                    }
                                }, 2000);

                                if (mapRipple == null) {
                                    mapRipple = new MapRipple(mMap, new LatLng(lat_u, lng_u), getBaseContext());
                                    mapRipple.withNumberOfRipples(1);
                                    mapRipple.withDistance(1500);
                                    mapRipple.withRippleDuration(1500);
                                    mapRipple.withTransparency(0.5f);
                                    mapRipple.startRippleMapAnimation();
                                    ofrecido.setVisibility(View.GONE);

                                    btCancelamiento.setVisibility(View.VISIBLE);
                                    regresa.setVisibility(View.GONE);
                                    txtmensajito.setVisibility(View.VISIBLE);
                                    imgmensajito.setVisibility(View.VISIBLE);

                                    pedir.setEnabled(false);
                                    pedir.setTextSize(16);

                                }

                                r = new Runnable() {
                                    @Override
                                    public void run() {
                                        HashSet hs = new HashSet();
                                        hs.addAll(Common.arrayList);
                                        Common.arrayList.clear();
                                        Common.arrayList.addAll(hs);


                                        for (int i = 0; i < Common.arrayList.size(); i++) {
                                            Log.e("charito obtenido", Common.arrayList.get(i));
                                            sendRequestnoti(Common.arrayList.get(i), mService, nombre_pasajero, envio_tipo);

                                            sendRequestToDriver(Common.arrayList.get(i), mService, getBaseContext(), ubi, finlatitud, finlongitud, edtpreciomodificable.getText().toString(), solicitud, nombre_pasajero, uid_usuario, Common.Envia_metodo, instruccion, nombredireccion1, nombredireccion2, destino2, destino3);

                                        }
                                    }
                                };
                                handler.postDelayed(r, 800L);


                            }


                        }

                    } else {
                        // Shown when either the pickup or the destination is missing.
                        FancyToast.makeText(MainActivity.this, getString(R.string.iniciofin), Toast.LENGTH_SHORT, FancyToast.INFO, true).show();
                    }

                } else {
                    // The pickup address is still being resolved.
                    Toast.makeText(MainActivity.this, "Verifique su ubicacion actual", Toast.LENGTH_SHORT).show();

                }

            }
        });

        btCancelamiento = findViewById(R.id.btn_cancela);
        txtmensajito = findViewById(R.id.mensajito);
        imgmensajito = findViewById(R.id.imgmensajito);


        btCancelamiento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Asks for confirmation; only the confirm button undoes the request.
                new KAlertDialog(MainActivity.this, KAlertDialog.WARNING_TYPE)
                        .setTitleText("Cancelación de servicio")
                        .setContentText("Estás seguro que deseas cancelar la solicitud de taxi?")
                        .setCancelText("No, esperaré")
                        .setConfirmText("Si, cancelaré")
                        .showCancelButton(true)
                        .setCancelClickListener(new KAlertDialog.KAlertClickListener() {
                            @Override
                            public void onClick(KAlertDialog sDialog) {
                                sDialog.cancel();

                            }
                        })
                        .setConfirmClickListener(new KAlertDialog.KAlertClickListener() {
                            @Override
                            public void onClick(KAlertDialog sDialog) {


                                // Cancel order: mark the order cancelled, stop location sharing,
                                // delete the request and its offers, reset the UI, then restart the activity.
                                FirebaseDatabase.getInstance().getReference("Pedidos").child(uid_usuario).child("estado").setValue("cancelado");

                                cServiceLocation.serviceRunning = false;
                                stopService(new Intent(MainActivity.this, cServiceLocation.class));
                                FirebaseDatabase.getInstance().getReference("Solicitudes").child(envio_tipo).child(uid_usuario).removeValue();
                                // Deleting the offers node also makes propuestas() see zero
                                // children.
                                mRef.removeValue();
                                arriba.setVisibility(View.VISIBLE);
                                gifImageView.setVisibility(View.GONE);
                                abajo.setVisibility(View.VISIBLE);
                                medio.setVisibility(View.VISIBLE);
                                if (listFragment.isVisible()) {
                                    rlyt_pedir.setVisibility(View.VISIBLE);
                                    getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.Container)).commit();
                                }

                                abajodeabajo.setVisibility(View.GONE);

                                if (mapRipple != null) {
                                    mapRipple.stopRippleMapAnimation();
                                }

                                mapRipple = null;
                                Common.isDriverFound = false;
                                // Drops the pending send if its 800 ms have not yet passed.
                                handler.removeCallbacks(r);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        FancyToast.makeText(MainActivity.this, "Cancelando servicio", Toast.LENGTH_SHORT, FancyToast.INFO, true).show();
                                    }
                                });

                                HashSet hs = new HashSet();
                                hs.addAll(Common.arrayList);
                                Common.arrayList.clear();
                                Common.arrayList.addAll(hs);


                                pedir.setTextSize(16);
                                pedir.setEnabled(true);
                                sDialog.dismissWithAnimation();
                                btCancelamiento.setVisibility(View.GONE);
                                txtmensajito.setVisibility(View.GONE);
                                imgmensajito.setVisibility(View.GONE);
                                ofrecido.setVisibility(View.VISIBLE);
                                regresa.setVisibility(View.VISIBLE);

                                alianza.clear();
                                str="";

                                // Restarting reloads the whole screen; the UI reset above covers
                                // the moment before it closes.
                                Intent i = getIntent();
                                finish();
                                startActivity(i);


                            }
                        })
                        .show();


            }
        });


        place_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the picker for the pickup (type 1) at the current camera centre; the
                // result returns to onActivityResult with code 10001.
                Intent intent = new Intent(MainActivity.this, LocationActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("lat", inicio_ubi_lat);
                intent.putExtra("lng", inicio_ubi_lng);

                startActivityForResult(intent, 10001);
            }
        });

        place_destination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears every marker and subscribes to drivers again before opening the picker
                // for the destination (type 2) around milat/milng.
                mMap.clear();
                subscribeToUpdates();

                Intent intent = new Intent(MainActivity.this, LocationActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("lat", milat);
                intent.putExtra("lng", milng);
                startActivityForResult(intent, 10001);
            }
        });



        polyLineList = new ArrayList<>();
        polyLineList2 = new ArrayList<>();
        polyLineList3 = new ArrayList<>();

        mServiceB = Common.getGoogleService();


        // The callback only logs sheet state changes.
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        Log.e("arana", "hidde");
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        Log.e("arana", "hidde");
                }


            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        reference = FirebaseDatabase.getInstance().getReference().child("Servicios");
        // Live service list: each change under Servicios rebuilds Myadapter with the current
        // distance, time and views. getPrice does the same once per pricing.
        reference.addValueEventListener(new ValueEventListener() {


            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                list = new ArrayList<>();
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                    tipos tipo = dataSnapshot1.getValue(tipos.class);
                    list.add(tipo);
                }
                adapter = new Myadapter(MainActivity.this, list,distancia_marcado,tiempo_marcado,aplica,descuento,laentrega,laentregaconquien,ofrecsido,pedir,edtpreciomodificable,edtnota,recomendacion,txtpreciorecomendado,txttiemporecomendado);
                rcvServiceTypes.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
                rcvServiceTypes.setAdapter(adapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(MainActivity.this, "Opsss.... Something is wrong", Toast.LENGTH_SHORT).show();

            }
        });


        // This user's trip history, listed by muestra_recorridos.
        referenciado = FirebaseDatabase.getInstance().getReference().child("Usuarios").child(uid_usuario).child("Historial");


        // Location updates start here, and onDestroy removes them through locationCallback.
        startLocationUpdates();


        muestra_recorridos();



        // Posts this user's id and a screen number to the status endpoint. The task's dialog needs
        // ctx, which is set earlier in this method.
        new InsertAsync2().execute("https://api.example/update.php");


    }

    /**
     * Lists past destinations (history rows whose comision equals "1") as a horizontal strip;
     * tapping one makes it the first destination and prices the route. goOnline re-enables the
     * database connection if it had been put offline.
     */
    private void   muestra_recorridos() {
        FirebaseDatabase.getInstance().goOnline();
        Query solicitudTaxiQuery = referenciado.orderByChild("comision").equalTo("1");

        rcvServiceTypes2.hasFixedSize();
        FirebaseRecyclerAdapter firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<direcciones, ViewHolderdi>(direcciones.class, R.layout.service_type_list_item2, ViewHolderdi.class, solicitudTaxiQuery) {


            @Override
            protected void populateViewHolder(ViewHolderdi viewHolder, direcciones model, int position) {


                // miLista decides the flag passed to setDetails: the first bind of a destination
                // name passes "bien", and any later bind of that same name passes "mal". Rebinding
                // a row on scroll counts as a later bind, since miLista only grows. For example,
                // fins A, B, A bind as bien, bien, mal.
                if (miLista.size() != 0) {
                    boolean adicionaElemento = true; // Variable para verificar si el elemento debe ser adicionado o no

                    for (int i = 0; i < miLista.size(); i++) {
                        if (miLista.get(i).equals(model.getFin())) { // Utilizacion del método equals()
                            miLista.add(model.getFin());

                            adicionaElemento = false; //La variable es cambiada para false y es rompida la iteracion
                            break;
                        }
                    }

                    if (adicionaElemento) {
                        viewHolder.setDetails(getApplicationContext(), model.getFin(), model.getCoord_fin(), "bien");
                        miLista.add(model.getFin());
                    } else {

                        viewHolder.setDetails(getApplicationContext(), model.getFin(), model.getCoord_fin(), "mal");
                        miLista.add(model.getFin());
                    }

                } else {
                    viewHolder.setDetails(getApplicationContext(), model.getFin(), model.getCoord_fin(), "bien");
                    miLista.add(model.getFin());
                    Log.d("anal", " " + model.getFin() + " es " + position);
                }
            }

            @Override
            public ViewHolderdi onCreateViewHolder(ViewGroup parent, int viewType) {
                ViewHolderdi viewHolder = super.onCreateViewHolder(parent, viewType);

                viewHolder.setOnClickListener(new ViewHolderdi.ClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A tap clears the map, subscribes to drivers again, and takes the row's
                        // destination. coord_fin must be "lat,lng", for example "-12.05,-77.04"; a
                        // value without a comma throws.
                        mMap.clear();
                        subscribeToUpdates();

                        String nombredestino = getItem(position).getFin();
                        String coordenadas = getItem(position).getCoord_fin();
                        String[] parts = coordenadas.split(",");

                        double latdestino = Double.parseDouble(parts[0]);
                        double lngdestino = Double.parseDouble(parts[1]);

                        marker_pedir.setVisibility(View.GONE);
                        wawa.setVisibility(View.GONE);
                        mapfocus.setVisibility(View.GONE);

                        if (mUserMarker != null) {
                            mUserMarker.remove();
                        }
                        // The pickup marker is redrawn at startLatLng, so a pickup must already be
                        // set.
                        mUserMarker = mMap.addMarker(new MarkerOptions().icon(fromResource(R.drawable.mierda)).position(startLatLng).title("Inicio"));


                        // Camera idles no longer move the pickup.
                        bloqueado = false;
                        place_destination.setText(nombredestino);
                        nombredireccion2 = nombredestino;
                        place_destination.setVisibility(View.VISIBLE);

                        if (destinationMarker != null) {
                            destinationMarker.remove();
                        }


                        //AQUI INICIA MI DESTINO 2
                        destLatLng = new LatLng(latdestino, lngdestino);
                        ultimodestinolat = latdestino;
                        ultimodestinolng = lngdestino;

                        String lat= String.valueOf(latdestino);
                        String longds= String.valueOf(lngdestino);

                        // destino2 takes this destination's coordinates, for example
                        // "-12.05,-77.04", and is sent to drivers as destino2.
                        destino2 =(lat+","+longds);


                        destinationMarker = mMap.addMarker(new MarkerOptions().icon(fromResource(R.drawable.mierda1)).position(destLatLng).title("Destino"));
                        destinationMarker.hideInfoWindow();

                        if (startLatLng != null && destLatLng != null) {
                            // Prices the route and rebuilds the service list with the new
                            // distance.
                            getPrice(startLatLng, destLatLng);
                        }

                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                });
                return viewHolder;
            }
        };

        rcvServiceTypes2.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
        rcvServiceTypes2.setAdapter(firebaseRecyclerAdapter);

    }

    cBroadcastReciverLocation oB;
    /**
     * Starts the location receiver only while the service flag says it is not running; the
     * receiver is kept in oB.
     */
    private void iniciarService(){
        if (!cServiceLocation.serviceRunning){
            oB = new cBroadcastReciverLocation();
            oB.setContext(getApplicationContext());
            oB.iniciar();
        }
    }
    /**
     * Update prompt that cannot be dismissed by back or outside taps; its only button opens this
     * package's store page and closes the dialog.
     */
    private void actualizar_aplicacion() {


        View mViewDialog = getLayoutInflater().inflate(R.layout.view_app_update, null);
        tvUpdateNow = mViewDialog.findViewById(R.id.tvUpdateNow);

        tvUpdateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://play.google.com/store/apps/details?id=" + getBaseContext().getPackageName()));
                startActivity(intent);
                dialogoactualizar.dismiss();
            }
        });
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

        builder.setView(mViewDialog);
        dialogoactualizar = builder.create();
        dialogoactualizar.show();
        dialogoactualizar.setCancelable(false);

    }

    /**
     * Returns a link for the page: the app's web-modal link when its version code is 3002850 or
     * higher, the page-id link for lower codes, and the plain web URL when the app is not
     * installed.
     */
    public String getFacebookPageURL(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) {
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else {
                return "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return FACEBOOK_URL;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Each start reads the user's rating once into calificacion_usuario, which every request and
     * driver message carries. Until the read returns, it stays null and sendRequestToDriver sends
     * it as "null".
     */
    @Override
    protected void onStart() {
        super.onStart();
        mDatabase = FirebaseDatabase.getInstance().getReference();

        Log.e("marta ", uid_usuario);

        mDatabase.child("Usuarios").child(uid_usuario).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                //condicion para comprobar si existe:
                if (dataSnapshot.getValue() != null) {


                    calificacion_usuario = dataSnapshot.child("calificacion").getValue().toString();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Fills spinner_pago from Metodo_pago with two parallel arrays, icons and names, in snapshot
     * order, so a selected position maps to the same index in nombresmetodo, which becomes
     * Common.Envia_metodo. Each change under Metodo_pago rebuilds both arrays and the adapter.
     */
    private void metodopago() {
        DatabaseReference metodospago = FirebaseDatabase.getInstance().getReference("Metodo_pago");
        metodospago.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                List<String> spinnerArray1 = new ArrayList<String>();
                List<String> spinnerArray2 = new ArrayList<String>();

                for (DataSnapshot metodoSnapshot : snapshot.getChildren()) {
                    spinnerArray1.add(metodoSnapshot.child("Icono").getValue(String.class));
                    spinnerArray2.add(metodoSnapshot.child("Nombre").getValue(String.class));
                }
                iconosmetodo = new String[spinnerArray1.size()];
                iconosmetodo = spinnerArray1.toArray(iconosmetodo);
                nombresmetodo = new String[spinnerArray2.size()];
                nombresmetodo = spinnerArray2.toArray(nombresmetodo);


                spinner_pago.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

                        Common.Envia_metodo = nombresmetodo[position];
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });


                metodopago_Adapter customAdapter = new metodopago_Adapter(getApplicationContext(), iconosmetodo, nombresmetodo);
                spinner_pago.setAdapter(customAdapter);
                spinner_pago.setGravity(Gravity.CENTER);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Sets estado "libre" and the current token on Usuarios/<uid> in one updateChildren call. On
     * success Common.estado_pasajero mirrors the state; on failure a toast shows.
     */
    private void canbioestado() {
        String elemento = "libre";

        Map map = new HashMap();

        if (!TextUtils.isEmpty(elemento)) {
            map.put("estado", elemento);
        }
        map.put("token", mitoken);


        FirebaseDatabase.getInstance().getReference("Usuarios").child(uid_usuario).updateChildren(map).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {

                if (task.isSuccessful()) {

                    Common.estado_pasajero = "libre";

                } else {
                    Toast.makeText(MainActivity.this, "Estado: Error", Toast.LENGTH_SHORT).show();


                }

            }
        });

    }


    /**
     * Back leaves the screen only while blo is true; once a request has been sent, it is ignored.
     */
    @Override
    public void onBackPressed() {
        if (blo) {
            finish();
            super.onBackPressed();
        }


    }

    /**
     * Routes drawer items to their screens or actions; sos and tarifario do nothing. Every item
     * closes the drawer and reports the selection as handled.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        int id = menuItem.getItemId();

        if (id == R.id.nav_logout) {
            signOut();
        } else if (id == R.id.nav_profile) {
            startActivity(new Intent(this, EditProfile.class));
        } else if (id == R.id.nav_califica) {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://play.google.com/store/apps/details?id=" + getBaseContext().getPackageName()));
            startActivity(intent);
        } else if (id == R.id.nav_share) {
            compartir();
        } else if (id == R.id.nav_yourtrips) {

            Intent intent = new Intent(MainActivity.this, PostsListActivity.class);
            startActivity(intent);




        } else if (id == R.id.nav_help) {

            startActivity(new Intent(this, Help.class));
        } else if (id == R.id.nav_notification) {
            startActivity(new Intent(this, Notificaciones.class));
        } else if (id == R.id.nav_sos) {


        } else if (id == R.id.nav_tarifario) {

        } else if (id == R.id.nav_referidos) {
            startActivity(new Intent(this, Referido.class));

        }


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Exit prompt: OK closes every activity of the task and ends the process after 1 s; prefs are
     * left as they are.
     */
    private void signOut() {

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setMessage(getResources().getString(R.string.deseasalir))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {


                                finishAffinity();
                                System.exit(0);
                            }
                        }, 1000);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

        builder.show();

    }

    /**
     * Shares the app's store link, after the text from R.string.comparte, through the system
     * chooser.
     */
    private void compartir() {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        String texto = "";
        texto += getString(R.string.comparte) + "\n";
        share.putExtra(Intent.EXTRA_TEXT, texto + "https://play.google.com/store/apps/details?id=" + getBaseContext().getPackageName());
        share.setType("text/plain");
        startActivity(Intent.createChooser(share, getString(R.string.comparti)));
    }


    /**
     * Handles picker results (code 10001). vType picks the slot: 1 is the pickup, 2 the first
     * destination, 3 the second stop, and any other value the third stop. Missing extras give
     * vType 1 and 0.0 coordinates. Addresses read "street district | city" with "null" removed;
     * for example, street "Av X", district null and city "C" give "Av X  | C".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10001 && resultCode == RESULT_OK) {

            int typePlace = data.getIntExtra("vType", 1);
            double lats = data.getDoubleExtra("lat", 0.0);
            double lngs = data.getDoubleExtra("lng", 0.0);
            String calle = data.getStringExtra("locality");
            String distrito = data.getStringExtra("Distrito");
            String ciudad = data.getStringExtra("Ciudad");



            LatLng latLngShipping = new LatLng(lats, lngs);


            if (typePlace == 1) {

                bah.setText(calle);

                place_location.setText((calle + " " + distrito + " | " + ciudad).replace("null", ""));
                nombredireccion1 = (calle + " " + distrito + " | " + ciudad).replace("null", "");

                if (mUserMarker != null) {
                    mUserMarker.remove();
                }

                // A new pickup reprices only when a destination already exists; the map is cleared
                // and both markers are redrawn first.
                startLatLng = new LatLng(lats, lngs);

                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(startLatLng, 16f));

                if (destLatLng != null) {
                    mMap.clear();
                    // Clearing removes the driver markers too, so drivers are subscribed again.
                    subscribeToUpdates();
                    if (mUserMarker != null) {
                        mUserMarker.remove();
                    }
                    mUserMarker = mMap.addMarker(new MarkerOptions().icon(fromResource(R.drawable.mierda)).position(startLatLng).title("Inicio"));


                    if (destinationMarker != null) {
                        destinationMarker.remove();
                    }
                    destinationMarker = mMap.addMarker(new MarkerOptions().icon(fromResource(R.drawable.mierda1)).position(destLatLng).title("Destino"));

                    getPrice(startLatLng, destLatLng);
                }
            } else if (typePlace == 2) {

                // The latest picked point. Type 2 also sets bloqueado false, so camera idles stop
                // moving the pickup.
                ultimodestinolat = lats;
                ultimodestinolng = lngs;

                marker_pedir.setVisibility(View.GONE);
                wawa.setVisibility(View.GONE);
                mapfocus.setVisibility(View.GONE);

                if (mUserMarker != null) {
                    mUserMarker.remove();
                }
                // The pickup marker is placed from startLatLng before the destination marker is
                // added.
                mUserMarker = mMap.addMarker(new MarkerOptions().icon(fromResource(R.drawable.mierda)).position(startLatLng).title("Inicio"));


                bloqueado = false;
                place_destination.setText((calle + " " + distrito + " | " + ciudad).replace("null", ""));
                nombredireccion2 = (calle + " " + distrito + " | " + ciudad).replace("null", "");
                // zonafin keeps only the district and city.
                zonafin = distrito + " | " + ciudad;
                place_destination.setVisibility(View.VISIBLE);

                if (destinationMarker != null) {
                    destinationMarker.remove();
                }

                destLatLng = new LatLng(lats, lngs);
                destinationMarker = mMap.addMarker(new MarkerOptions().icon(fromResource(R.drawable.mierda1)).position(latLngShipping).title("Destino"));
                destinationMarker.hideInfoWindow();


                if (startLatLng != null && destLatLng != null) {
                    getPrice(startLatLng, destLatLng);
                }


            }


            //AQUI INICIA MI DESTINO 2
            else if (typePlace == 3) {


                // The second stop is only stored, marked and named. It changes neither destLatLng
                // nor the price, so the fare stays that of the first destination.
                ultimodestinolat = lats;
                ultimodestinolng = lngs;

                String lat= String.valueOf(ultimodestinolat);
                String longds= String.valueOf(ultimodestinolng);

                destino2 =(lat+","+longds);

                destLatLngotros = new LatLng(lats, lngs);
                mMap.addMarker(new MarkerOptions().icon(fromResource(R.drawable.mierda1)).position(destLatLngotros).title("Destino 2"));


                if (destLatLng != null && destLatLngotros != null) {

                    nombredireccion3 = (calle + " " + distrito + " | " + ciudad).replace("null", "");
                    // The shown text becomes "destination - stop 2".
                    place_destination.setText(nombredireccion2+" - "+(calle + " " + distrito + " | " + ciudad).replace("null", ""));

                }


            } else {
                // The third stop is stored in destino3 and marked; its name is appended only when
                // a second stop exists.
                ultimodestinolat = lats;
                ultimodestinolng = lngs;

                String lat= String.valueOf(ultimodestinolat);
                String longds= String.valueOf(ultimodestinolng);

                destino3 =(lat+","+longds);
                // Three lines make room for the combined text.
                place_destination.setLines(3);
                destLatLngotros2 = new LatLng(lats, lngs);
                mMap.addMarker(new MarkerOptions().icon(fromResource(R.drawable.mierda1)).position(destLatLngotros2).title("Destino 3"));


                if (destLatLngotros != null && destLatLngotros2 != null) {

                    place_destination.setText(nombredireccion2+" - "+nombredireccion3+" - "+(calle + " " + distrito + " | " + ciudad).replace("null", ""));

                }
            }

        }


    }

    /**
     * Asks the Directions web service for a driving route. In Retrofit's callback, which runs on
     * the main thread, it stores distance and time, rebuilds the service list, fills the
     * recommended price and time, and, once the map has loaded, fits the camera and redraws the
     * markers. The coordinate strings it sets are what pedir parses later. Failures and bad JSON
     * are only logged.
     */
    public void getPrice(LatLng startLatLng, final LatLng destLatLng) {
        iniciolatitud = String.valueOf(startLatLng.latitude);
        iniciolatitud = iniciolatitud.replace(",", ".");
        iniciolongitud = String.valueOf(startLatLng.longitude);
        iniciolongitud = iniciolongitud.replace(",", ".");

        finlatitud = String.valueOf(destLatLng.latitude);
        finlatitud = finlatitud.replace(",", ".");
        finlongitud = String.valueOf(destLatLng.longitude);
        finlongitud = finlongitud.replace(",", ".");
        try {

            String requestApi = "https://maps.googleapis.com/maps/api/directions/json?" +
                    "mode=driving&" +
                    "transit_routing_preference=less_driving&" +
                    "origin=" + iniciolatitud + "," + iniciolongitud + "&" +
                    "destination=" + finlatitud + "," + finlongitud + "&" +
                    "key=" + key_google;
            // The API key is left out of the log
            Log.e("LINK", requestApi.substring(0, requestApi.indexOf("&key=")));
            mServiceB.getPath(requestApi)

                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response.body() != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body());

                                    JSONArray jsonArray = jsonObject.getJSONArray("routes");
                                    // Each route overwrites polyLineList, while distance and time
                                    // below come from route 0. The request sets no alternatives
                                    // parameter, so the service returns at most one route and both
                                    // refer to the same route.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject route = jsonArray.getJSONObject(i);
                                        JSONObject poly = route.getJSONObject("overview_polyline");
                                        String polyline = poly.getString("points");
                                        polyLineList = decodePolyPoints(polyline);
                                    }
                                    // With no routes, the list from an earlier pricing is still
                                    // here; getJSONObject(0) below then throws JSONException and
                                    // the catch logs it. On the first pricing the list is the
                                    // empty one made in onCreate, so the else branch logs instead.
                                    if (polyLineList.size() > 0) {


                                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                        for (LatLng latLng : polyLineList) {
                                            builder.include(latLng);
                                        }

                                        builder.build();
                                        // Markers are placed at the route's first and last decoded
                                        // points, which lie on the road rather than at the picked
                                        // points.
                                        originario = polyLineList.get(0);
                                        LatLng finruta = polyLineList.get(polyLineList.size() - 1);


                                        JSONArray legs = jsonArray.getJSONObject(0).getJSONArray("legs");
                                        JSONObject legsObject = legs.getJSONObject(0);

                                        JSONObject distance = legsObject.getJSONObject("distance");
                                        String distance_text = distance.getString("text");

                                        // The value is in metres, so "850 m" becomes 0.85 km.
                                        distance_value = distance.getDouble("value") / 1000;

                                        JSONObject time = legsObject.getJSONObject("duration");
                                        time_text = time.getString("text");
                                        // The value is in seconds, so "1 hour 5 mins" becomes 65.
                                        Integer time_value = (int) Math.round(time.getInt("value") / 60.0);



                                        // Both statics are read by the Myadapter built below.
                                        distancia_marcado = distance_value;
                                        tiempo_marcado = time_value;

                                        reference = FirebaseDatabase.getInstance().getReference().child("Servicios");
                                        // The services are read once on each pricing, so the
                                        // service list is rebuilt with the new distance and time.
                                        reference.addListenerForSingleValueEvent(new ValueEventListener() {


                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                list = new ArrayList<>();
                                                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                                                    tipos tipo = dataSnapshot1.getValue(tipos.class);
                                                    list.add(tipo);
                                                }
                                                adapter = new Myadapter(MainActivity.this, list,distancia_marcado,tiempo_marcado,aplica,descuento,laentrega,laentregaconquien,ofrecsido,pedir,edtpreciomodificable,edtnota,recomendacion,txtpreciorecomendado,txttiemporecomendado);
                                                rcvServiceTypes.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
                                                rcvServiceTypes.setAdapter(adapter);
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {
                                                Toast.makeText(MainActivity.this, "Opsss.... Something is wrong", Toast.LENGTH_SHORT).show();

                                            }
                                        });




                                        // True when the distance text has a km unit, as in "12.3
                                        // km"; "850 m" gives false.
                                        resultado = distance_text.contains("km");
                                        // These lines run right after the read above is started,
                                        // not after it returns, so they use distan as it stands
                                        // now. The formatting is the same as the price sheet hint:
                                        // 15.0 shows as "15".
                                        recomendacion.setVisibility(View.VISIBLE);
                                        txtpreciorecomendado.setText("Precio recomendado " + moneda + " " + String.format("%.2f", distan).replace(",",".").replace(".00",""));
                                        edtpreciomodificable.setText(String.format("%.2f", distan).replace(",",".").replace(".00",""));

                                        txttiemporecomendado.setText("Tiempo de viaje ~ " + time_text);







                                        // Fitting the camera and redrawing the markers wait for
                                        // the map to finish loading.
                                        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                            @Override
                                            public void onMapLoaded() {


                                                LatLngBounds bounds1 = builder.build();
                                                int width = getResources().getDisplayMetrics().widthPixels;
                                                int height = getResources().getDisplayMetrics().heightPixels;
                                                Log.d("arana", "error" + height);
                                                // The padding is a fifth of the shorter screen side;
                                                // for example, 1080 x 2340 px gives 216 px.
                                                int padding = (int) (Math.min(width, height) * 0.2);
                                                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds1, padding);

                                                // A 400 px bottom padding shifts the fitted route
                                                // upward.
                                                mMap.setPadding(0, 0, 0, 400);
                                                mMap.animateCamera(cu);
                                                startAnim();




                                                // The picked markers are replaced by markers at the
                                                // route ends; both markers must exist for these
                                                // calls.
                                                mUserMarker.remove();
                                                destinationMarker.remove();

                                                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                                View marker = inflater.inflate(R.layout.custom_marker2, null);

                                                CircleImageView circleImageView = marker.findViewById(R.id.miperfil);

                                                if (imagen_pasajero != null && !TextUtils.isEmpty(imagen_pasajero)) {


                                                    Picasso.get().load(imagen_pasajero).into(circleImageView);
                                                }


                                                mMap.addMarker(new MarkerOptions().icon(fromResource(R.drawable.mierda)).position(originario).title("Mi Ubicacion"));
                                                mMap.addMarker(new MarkerOptions().icon(fromResource(R.drawable.mierda1)).position(finruta).title("Destino"));
                                                // A third marker at the start shows the
                                                // custom_marker2 layout with the passenger photo,
                                                // turned into a bitmap by createDrawableFromView.
                                                mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(getApplicationContext(), marker))).position(originario).title("Mi Ubicacion"));


                                            }
                                        });




                                    } else {
                                        Log.e("muestramelo", "error");
                                    }
                                } catch (JSONException e) {
                                    Log.e("muestramelo", e.getMessage());
                                }
                            }


                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            Log.e("muestramelo", t.getMessage());
                        }

                    });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Draws polyLineList with MapAnimator, or shows a toast if the map is not set yet.
     */
    private void startAnim() {
        if (mMap != null) {
            MapAnimator.getInstance().animateRoute(mMap, polyLineList);
        } else {
            Toast.makeText(getApplicationContext(), "Map not ready", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Centres on milat/milng at zoom 17 over 500 ms with 60 px of top padding; this activity
     * receives the animation's onFinish and onCancel, and both are empty.
     */
    private void posicionarMarker() throws IOException {

        LatLng coordenadas = new LatLng(milat, milng);
        CameraUpdate miUbicacion = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(coordenadas).zoom(17).build());

        mMap.setPadding(0, 60, 0, 0);

        mMap.animateCamera(miUbicacion, 500, this);


    }


    /**
     * Asks for fine location, with request code 1, only when neither fine nor coarse location is
     * granted.
     */
    private void VerificandoPermiso() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }


    }


    /**
     * Stores the map, subscribes to driver markers, centres on the last known point, asks for
     * permission, and sets the camera listeners that drive pickup selection. Moving the camera
     * hides the sheet and shows progress. A camera idle shows them again and, while no destination
     * is chosen, reverse-geocodes the centre as the pickup.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {


        mMap = googleMap;

        mMap.getUiSettings().setMyLocationButtonEnabled(true);

        mMap.getUiSettings().setCompassEnabled(false);


        subscribeToUpdates();



        // Runs only when mapView is set and has a child with id 1. It then moves the view with id
        // 2 to the bottom right and checks the location settings, offering the system dialog
        // (request 51) when they can be resolved.
        if (mapView != null && mapView.findViewById(Integer.parseInt("1")) != null) {
            // Get the button view
            View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            // and next place it, on bottom right (as Google Maps app)
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            // position on right bottom
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.setMargins(0, 0, 40, 180);


            LocationRequest mLocationRequest = LocationRequest.create();
            mLocationRequest.setInterval(10000);
            mLocationRequest.setFastestInterval(5000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(mLocationRequest);

            Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
            task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                }
            });
            task.addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    if (e instanceof ResolvableApiException) {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        try {
                            resolvable.startResolutionForResult(MainActivity.this, 51);
                        } catch (IntentSender.SendIntentException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            });


            mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {


                    // Returning false keeps the map's own behaviour of centring on the user.
                    return false;
                }
            });


        }

        try {
            // milat/milng are still 0.0 here unless a location update or camera idle has already
            // set them.
            posicionarMarker();
        } catch (IOException e) {
            e.printStackTrace();
        }


        VerificandoPermiso();


        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {


                // Every idle shows the request panel; the first idle (primerisima) does not expand
                // the sheet or hide the progress bar.
                rlyt_pedir.setVisibility(View.VISIBLE);


                try {
                    if (mMap.getCameraPosition().target != null) {

                        if (primerisima != true) {


                            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);


                            rlyt_pedir.setVisibility(View.VISIBLE);
                            bah.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.GONE);

                        }
                        primerisima = false;


                        // Only while no destination is chosen does the centre become the pickup;
                        // inicio_ubi_* then hold it for the pickup picker.
                        if (bloqueado) {
                            isDrag(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude);
                            inicio_ubi_lat = mMap.getCameraPosition().target.latitude;
                            inicio_ubi_lng = mMap.getCameraPosition().target.longitude;


                        }


                    }
                } catch (Exception e) {

                }
            }
        });


        // Panning hides the sheet, the address bubble and the request panel, and shows the
        // progress bar until the next idle.
        mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {


                bah.setVisibility(View.GONE);
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);


                rlyt_pedir.setVisibility(View.GONE);

                progress.setVisibility(View.VISIBLE);


            }
        });




    }

    /**
     * Makes the given point the pickup: it sets milat/milng and startLatLng, then reverse-geocodes
     * one address. Except on the very first geocode, it writes "street district | city" to
     * place_location and nombredireccion1 and the street to bah; the street is the address line up
     * to its first comma. getFromLocation blocks the calling thread, and an IOException is printed
     * and leaves the text unchanged.
     */
    private void isDrag(double cor_lat, double cor_lng) {
        milat = cor_lat;
        milng = cor_lng;

        startLatLng = new LatLng(milat, milng);

        Geocoder gc = new Geocoder(getApplicationContext());
        try {
            List<android.location.Address> list = gc.getFromLocation(milat, milng, 1);
            if (list != null) {
                if (list.size() > 0) {

                    locality = list.get(0).getAddressLine(0).split(",")[0];
                    Ciudad = list.get(0).getLocality();
                    Distrito = list.get(0).getSubLocality();

                    // isFirstTime is shared with configureCameraIdle; whichever geocodes first
                    // only clears it.
                    if (!isFirstTime) {

                        place_location.setText((locality + " " + Distrito + " | " + Ciudad).replace("null", ""));
                        nombredireccion1 = (locality + " " + Distrito + " | " + Ciudad).replace("null", "");


                        bah.setText(locality);
                    } else {
                        isFirstTime = false;
                    }

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    //AQUI VAN MIS MARCADORES

    private void subscribeToUpdates() {
        // Adds a child listener on Trabajando/Disponible; every existing and new child goes to
        // setMarker. Changes and removals are ignored, and each call adds one more listener.
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("Trabajando").child("Disponible");
        databaseReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                setMarker(snapshot,carMarker);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Reads a driver entry: l is the [lat, lng] list GeoFire stores, tipo picks the icon and
     * conductor is the title. "Taxi" and "Alerta garneren" get the particular icon, "Mototaxi" and
     * "Flete" the mototaxi icon, and other tipos get no marker. A key already in mMarkers is
     * animated instead of added. Any exception, such as from a missing field, is swallowed.
     */
    private void setMarker(DataSnapshot snapshot,Marker mimarker) {
        try {
            key = snapshot.getKey();
            HashMap<String, Object> value = (HashMap<String, Object>) snapshot.getValue();

            List<Object> coordenadas = (List<Object>) value.get("l");

            // Coordinates can arrive as Long or Double, so both are read through Number.
            Number number = (Number) coordenadas.get(0);
            Number number2 = (Number) coordenadas.get(1);
            final double lat = number.doubleValue();
            final double lng = number2.doubleValue();

            LatLng driverlocation = new LatLng(lat, lng);
            String vehiculo = value.get("tipo").toString();
            String nombre = value.get("conductor").toString();
            if (!mMarkers.containsKey(key)) {

                if (vehiculo.equals("Taxi")){
                    Marker marker = mMap.addMarker(new MarkerOptions().title(nombre).snippet(vehiculo).position(driverlocation).icon(fromResource(R.drawable.particular)).anchor(0.5f, 0.5f));

                    animateCarMove(vehiculo,marker, mPathPolygonPoints.get(0), mPathPolygonPoints.get(1), MOVE_ANIMATION_DURATION);

                    mMarkers.put(key,marker);
                }
                if (vehiculo.equals("Mototaxi")){
                    Marker marker = mMap.addMarker(new MarkerOptions().title(nombre).snippet(vehiculo).position(driverlocation).icon(fromResource(R.drawable.mototaxi)).anchor(0.5f, 0.5f));

                    animateCarMove(vehiculo,marker, mPathPolygonPoints.get(0), mPathPolygonPoints.get(1), MOVE_ANIMATION_DURATION);

                    mMarkers.put(key,marker);
                }
                if (vehiculo.equals("Alerta garneren")){
                    Marker marker = mMap.addMarker(new MarkerOptions().title(nombre).snippet(vehiculo).position(driverlocation).icon(fromResource(R.drawable.particular)).anchor(0.5f, 0.5f));

                    animateCarMove(vehiculo,marker, mPathPolygonPoints.get(0), mPathPolygonPoints.get(1), MOVE_ANIMATION_DURATION);

                    mMarkers.put(key,marker);
                }
                if (vehiculo.equals("Flete")){


                    Marker marker = mMap.addMarker(new MarkerOptions().title(nombre).snippet(vehiculo).position(driverlocation).icon(fromResource(R.drawable.mototaxi)).anchor(0.5f, 0.5f));

                    animateCarMove(vehiculo,marker, mPathPolygonPoints.get(0), mPathPolygonPoints.get(1), MOVE_ANIMATION_DURATION);

                    mMarkers.put(key,marker);
                }


            } else {
                animateCarMove(vehiculo,mMarkers.get(key), mPathPolygonPoints.get(0), mPathPolygonPoints.get(1), MOVE_ANIMATION_DURATION);
            }

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker m : mMarkers.values()) {
                builder.include(m.getPosition());
            }
            builder.build();
        } catch (Exception e) {

        }
    }

    /**
     * Moves the marker from beginLatLng to endLatLng along a straight line over duration, one step
     * every 16 ms, after rotating the icon to the bearing of the leg. vehiculo picks which icon to
     * decode, and "" keeps mMarkerIcon as it was. When the move ends, nextTurnAnimation takes
     * over.
     */
    private void animateCarMove(final String vehiculo, final Marker marker, final LatLng beginLatLng, final LatLng endLatLng, final long duration) {
        final Handler handler = new Handler();
        final long startTime = SystemClock.uptimeMillis();
        final Interpolator interpolator = new LinearInterpolator();
        if (vehiculo.equals("Taxi")){
            mMarkerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.particular);
        }
        if (vehiculo.equals("Mototaxi")){
            mMarkerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.mototaxi);
        }
        if (vehiculo.equals("Alerta garneren")){
            mMarkerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.particular);
        }
        if (vehiculo.equals("Flete")){
            mMarkerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.mototaxi);
        }


        // Calculate the initial angle for the marker
        float initialAngle = (float) (getAngle(beginLatLng, endLatLng) * 180 / Math.PI);
        // Rotate the marker to the initial angle
        Matrix matrix = new Matrix();
        // createBitmap with this matrix returns a rotated copy, sized to fit the rotated image.
        matrix.postRotate(initialAngle);
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(mMarkerIcon, 0, 0, mMarkerIcon.getWidth(), mMarkerIcon.getHeight(), matrix, true));
        marker.setIcon(icon);
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - startTime;
                float t = interpolator.getInterpolation((float) elapsed / duration);
                // t runs from 0 to 1; at t 0.25 the marker is a quarter of the way along.
                double lat = t * endLatLng.latitude + (1 - t) * beginLatLng.latitude;
                double lng = t * endLatLng.longitude + (1 - t) * beginLatLng.longitude;
                double dlng = endLatLng.longitude - beginLatLng.longitude;
                // Crossing the ±180 meridian: the end longitude is shifted by 360 toward the
                // start, so the marker takes the short way. For example, from 179 to -179, dlng is
                // -358, the end becomes 181, and the marker moves 2° east.
                if (Math.abs(dlng) > 180) {
                    double sign = Math.signum(dlng);
                    lng = t * (endLatLng.longitude - sign * 360) + (1 - t) * beginLatLng.longitude;
                }
                LatLng newPosition = new LatLng(lat, lng);
                marker.setPosition(newPosition);

                // Frames repeat until t reaches 1; then the turn at the next corner starts.
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                } else {
                    nextTurnAnimation(marker);
                }
            }
        });
    }

    /**
     * Advances to the next corner. If a point follows it, turns from the bearing of the leg just
     * finished to the bearing of the next leg; at the last point the chain stops.
     */
    private void nextTurnAnimation(final Marker marker) {
        mIndexCurrentPoint++;
        if (mIndexCurrentPoint < mPathPolygonPoints.size() - 1) {
            LatLng prevLatLng = mPathPolygonPoints.get(mIndexCurrentPoint - 1);
            LatLng currentLatLng = mPathPolygonPoints.get(mIndexCurrentPoint);
            LatLng nextLatLng = mPathPolygonPoints.get(mIndexCurrentPoint + 1);
            float beginAngle = (float) (getAngle(prevLatLng, currentLatLng) * 180 / Math.PI);
            float endAngle = (float) (getAngle(currentLatLng, nextLatLng) * 180 / Math.PI);
            animateCarTurn(marker, beginAngle, endAngle, TURN_ANIMATION_DURATION);
        }
    }

    /**
     * Rotates the icon from startAngle to endAngle in a straight line over duration, redrawing a
     * rotated bitmap every 16 ms, then starts the next move.
     */
    private void animateCarTurn(final Marker marker, final float startAngle, final float endAngle, final long duration) {
        final Handler handler = new Handler();
        final long startTime = SystemClock.uptimeMillis();
        final Interpolator interpolator = new LinearInterpolator();
        float angleDiff = endAngle - startAngle;

        // Rotate the marker to the start angle before starting the rotation animation
        Matrix matrix = new Matrix();
        matrix.postRotate(startAngle);
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(mMarkerIcon, 0, 0, mMarkerIcon.getWidth(), mMarkerIcon.getHeight(), matrix, true));
        marker.setIcon(icon);

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - startTime;
                float t = interpolator.getInterpolation((float) elapsed / duration);
                // angleDiff is used as it is; for example, 10° to 100° turns through 90° over the
                // 5 s duration.
                float angle = startAngle + angleDiff * t;

                // Create a new Bitmap with the rotated icon
                Matrix matrix = new Matrix();
                matrix.postRotate(angle);
                Bitmap rotatedMarkerIcon = Bitmap.createBitmap(mMarkerIcon, 0, 0, mMarkerIcon.getWidth(), mMarkerIcon.getHeight(), matrix, true);

                // Set the icon on the marker with the rotated Bitmap
                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(rotatedMarkerIcon);
                marker.setIcon(icon);
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                } else {
                    nextMoveAnimation(marker);
                }
            }
        });
    }

    /**
     * Moves along the leg that starts at the current point, if one remains; vehiculo "" keeps the
     * current icon.
     */
    private void nextMoveAnimation(final Marker marker) {
        if (mIndexCurrentPoint < mPathPolygonPoints.size() - 1) {
            animateCarMove("",marker, mPathPolygonPoints.get(mIndexCurrentPoint), mPathPolygonPoints.get(mIndexCurrentPoint + 1), MOVE_ANIMATION_DURATION);
        }
    }
    /**
     * Initial great-circle bearing from begin to end, in radians from -π to π, measured from north
     * toward east. For example, (0,0) to (0,1) gives dl = π/180 and f1 = f2 = 0, so atan2(sin dl,
     * 0) = π/2, which is 90° once callers multiply by 180/π.
     */
    private double getAngle(LatLng beginLatLng, LatLng endLatLng) {
        double f1 = Math.PI * beginLatLng.latitude / 180;
        double f2 = Math.PI * endLatLng.latitude / 180;
        double dl = Math.PI * (endLatLng.longitude - beginLatLng.longitude) / 180;
        return Math.atan2(Math.sin(dl) * Math.cos(f2), Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl));
    }

    /// GPS Funciones

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only MY_PERMISSION_REQUEST_CODE is matched, and its branch takes no action;
        // VerificandoPermiso asks with code 1.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MY_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                }
                break;


        }
    }

    /**
     * Centres on the device location at zoom 16 and makes it the pickup. Like isDrag, it geocodes
     * one address and writes it unless this is the first geocode, and it sets posi false when it
     * writes.
     */
    private void configureCameraIdle() {

        startLatLng = new LatLng(milat, milng);
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(startLatLng, 16f));


        Geocoder gc = new Geocoder(getApplicationContext());
        try {
            List<android.location.Address> list = gc.getFromLocation(milat, milng, 1);
            if (list != null) {
                if (list.size() > 0) {


                    String localidad = list.get(0).getAddressLine(0).split(",")[0];
                    String distrito = list.get(0).getSubLocality();
                    String ciudad = list.get(0).getLocality();
                    if (!isFirstTime) {


                        place_location.setText((localidad + " " + distrito + " | " + ciudad).replace("null", ""));
                        nombredireccion1 = (localidad + " " + distrito + " | " + ciudad).replace("null", "");

                        bah.setText(localidad);
                        posi = false;

                    } else {
                        isFirstTime = false;
                    }

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    //PARA DECODIFICAR LAS POLIL PLINEAS
    private ArrayList<LatLng> decodePolyPoints2(String encoded) {
        // Same decoding as decodePolyPoints.
        ArrayList<LatLng> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 1;
            do {
                b = encoded.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            shift = 0;
            result = 1;
            do {
                b = encoded.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            poly.add(new LatLng(lat * 1e-5, lng * 1e-5));
        }
        return poly;


    }

    /**
     * Decodes an encoded polyline into points with 1e-5 degree precision. Each value is a run of
     * 5-bit chunks, each the character code minus 63, with 0x20 marking that more chunks follow.
     * Subtracting 64 and seeding result with 1 cancels out: each continuing chunk adds an extra 31
     * << shift, these and the seed total 1 << shift of the last chunk, and that chunk's extra -1
     * takes it away. For example, "?" (63) gives b = -1 and result 0, a delta of 0.
     */
    private ArrayList<LatLng> decodePolyPoints(String encoded) {
        ArrayList<LatLng> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;
        while (index < len) {
            int b, shift = 0, result = 1;
            do {
                b = encoded.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            // Zig-zag sign: odd values are negative, so result 3 gives ~1 = -2 and result 4 gives
            // 2. The deltas accumulate, so each point is relative to the one before.
            lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            shift = 0;
            result = 1;
            do {
                b = encoded.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            poly.add(new LatLng(lat * 1e-5, lng * 1e-5));
        }
        return poly;
    }

    /**
     * Renders a view to a bitmap. The screen size is passed as raw measure specs, whose top two
     * bits are zero, which is MeasureSpec.UNSPECIFIED. The view therefore measures at its own
     * wrap_content size, and the bitmap gets that measured size.
     */
    private Bitmap createDrawableFromView(Context contexto, View view) {


        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        //vinculamos el view (viene siendo el xml personalizado dibujado en el mapa)
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // asignamos el measure
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        // layout (0 , 0 , ancho de la pantalla, alto de la pantalla)
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        // vinculamos el canvas
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        // dibuja
        view.draw(canvas);

        return bitmap;

    }


    /**
     * onStateNotSaved, called right after saving, clears the fragment manager's saved-state mark
     * that super just set.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        onStateNotSaved();
    }




    //AQUI VA MI PROPUESTA
    private void propuestas() {
        // Watches Propuestas/<uid>. Any offers show listFragment in R.id.Container and hide the
        // waiting panel. Zero offers, while the list is shown, restore the panel and remove the
        // container's fragment. The listener is kept in listener.
        mDatabasepro = FirebaseDatabase.getInstance().getReference();
        listener = mDatabasepro.child("Propuestas").child(uid_usuario).addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                int hijos = (int) dataSnapshot.getChildrenCount();
                Log.e("ContentValues", "hijos: " + hijos);

                if (hijos == 0) {
                    if (listFragment.isVisible()) {
                        rlyt_pedir.setVisibility(View.VISIBLE);
                        txtmensajito.setVisibility(View.VISIBLE);
                        imgmensajito.setVisibility(View.VISIBLE);
                        abajodeabajo.setVisibility(View.VISIBLE);

                        getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.Container)).commit();
                    }
                } else {
                    rlyt_pedir.setBackground(ContextCompat.getDrawable(MainActivity.this, R.color.trans_success_stroke_color));
                    rlyt_pedir.setVisibility(View.GONE);
                    txtmensajito.setVisibility(View.GONE);
                    imgmensajito.setVisibility(View.GONE);

                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    Fragment prev = fragmentManager.findFragmentById(R.id.Container);

                    // No transaction is started once the manager is destroyed.
                    if (!fragmentManager.isDestroyed()) {
                        if (prev != null && prev != listFragment) {
                            Log.e("ContentValues", "entro al if: " + hijos);

                            // Another fragment is removed and listFragment added. When
                            // listFragment is already shown, replace leaves it in place: removing
                            // and adding the same instance at once would leave it off the screen.
                            ft.remove(prev);
                            ft.add(R.id.Container, listFragment, "name");
                        } else {
                            Log.e("ContentValues", "entro al else: " + hijos);

                            ft.replace(R.id.Container, listFragment, "name");
                        }
                        ft.commit();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }






    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the updates started in startLocationUpdates; locationCallback is the callback
        // registered there.
        LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
    }

    /**
     * Searches for drivers around lat_u/lng_u with a widening radius. A GeoFire query at radio km
     * reports each driver key inside; each is read once and added to Common.arrayList if its
     * estado is not "Ocupado" and its tipo equals envio_tipo. When a query is ready and radio <
     * limite, radio grows by 1 and a new query runs, so radio 1 and limite 3 query at 1, 2 and 3
     * km, and a driver at 0.5 km is added three times.
     */
    private void findDriver() {
        DatabaseReference drivers = FirebaseDatabase.getInstance().getReference("Trabajando").child("Disponible");
        GeoFire geoFire = new GeoFire(drivers);
        GeoQuery geoQuery = geoFire.queryAtLocation(new GeoLocation(lat_u, lng_u), radio);
        geoQuery.removeAllListeners();
        geoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {

            @Override
            public void onKeyEntered(final String key, GeoLocation location) {
                FirebaseDatabase.getInstance().getReference("Trabajando").child("Disponible").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Disponibilidad disponibilidad = dataSnapshot.getValue(Disponibilidad.class);


                        // Entries without an estado child are skipped.
                        if (dataSnapshot.child("estado").exists()) {
                            String pasoestado_servicio = dataSnapshot.child("estado").getValue().toString();

                            String pasoestado_tipo = dataSnapshot.child("tipo").getValue().toString();



                            if (pasoestado_servicio.equals("Ocupado")) {


                            } else {
                                if (pasoestado_tipo.equals(envio_tipo)) {

                                    Common.arrayList.add(key);
                                    Log.e("charito", key);
                                }

                            }
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }

            @Override
            public void onKeyExited(String s) {

            }

            @Override
            public void onKeyMoved(String s, GeoLocation geoLocation) {

            }

            @Override
            public void onGeoQueryReady() {

                // The chain of queries ends once radio reaches limite.
                if (radio < limite) {
                    radio++;
                    findDriver();
                } else {
                    geoQuery.removeAllListeners();

                }

            }

            @Override
            public void onGeoQueryError(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Looks up the driver's token under Tokens/<driverId> and sends one data message with the full
     * request; no token entry means nothing is sent. String.valueOf turns null fields into "null",
     * such as a rating not yet read. varios here is always the quantity-quantitym-horape text, for
     * example "1-1-no", even for courier requests. ubi must be set, which pedir does before
     * posting r.
     */
    private void sendRequestToDriver(String driverId, IFCMService mService, Context context, LatLng ubi, String lati, String longi, String price, String solicitud, String nombredelusuario, String id, String metodopago, String instruccioncion, String primera, String segunda,String destino2,String destino3) {

        DatabaseReference tokens = FirebaseDatabase.getInstance().getReference("Tokens");
        tokens.orderByKey().equalTo(driverId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot postSnapShot : dataSnapshot.getChildren()) {
                            Token token = postSnapShot.getValue(Token.class);

                            Map<String, String> content = new HashMap<>();
                            content.put("customer", mitoken);
                            content.put("tipo", envio_tipo);
                            content.put("lat", String.valueOf(ubi.latitude));
                            content.put("lng", String.valueOf(ubi.longitude));
                            content.put("uid", String.valueOf(id));
                            content.put("lat2", String.valueOf(lati));
                            content.put("lng2", String.valueOf(longi));
                            content.put("precio", String.valueOf(price));
                            content.put("title", String.valueOf(solicitud));
                            content.put("nombre", String.valueOf(nombredelusuario));
                            content.put("metodo", String.valueOf(metodopago));
                            content.put("instruccion", String.valueOf(instruccioncion));
                            content.put("direccion1", String.valueOf(primera));
                            content.put("direccion2", String.valueOf(segunda));
                            content.put("foto", String.valueOf(imagen_pasajero));
                            content.put("calificacion", String.valueOf(calificacion_usuario));
                            content.put("viajes", String.valueOf(viajes_usuario));
                            content.put("telefono", String.valueOf(telefono_pasajero));
                            content.put("varios", String.valueOf(quantity + "-" + quantitym + "-" + horape));
                            content.put("destino2", String.valueOf(destino2));
                            content.put("destino3", String.valueOf(destino3));

                            DataMessage dataMessage = new DataMessage(token.getToken(), content);
                            mService.sendMessage(dataMessage)
                                    .enqueue(new Callback<FCMResponse>() {
                                        @Override
                                        public void onResponse(Call<FCMResponse> call, Response<FCMResponse> response) {

                                            // response.body() is null on HTTP errors, which counts
                                            // as not sent.
                                            if (response.body() != null && response.body().success == 1) {
                                                Log.d("charis", "salio mensaje");
                                            } else {
                                                Log.d("charis", " no salio mensaje");

                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<FCMResponse> call, Throwable t) {
                                            Log.e("ERROR", t.getMessage());

                                        }
                                    });

                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }


    /**
     * Requests high-accuracy updates every UPDATE_INTERVAL ms (2800), no faster than 1000 ms,
     * delivered on the calling thread's looper, here the main thread. The callback is kept in
     * locationCallback so onDestroy can remove it.
     */
    protected void startLocationUpdates() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();
        LocationServices.getSettingsClient(this).checkLocationSettings(locationSettingsRequest);
        LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(mLocationRequest, locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                onLocationChanged(locationResult.getLastLocation());
            }
        }, Looper.myLooper());
    }




    /**
     * Updates are used only while place_location still shows the placeholder text; each one sets
     * both coordinate pairs and calls configureCameraIdle. The first geocode only clears
     * isFirstTime, so the next update writes the address, and the changed text stops further
     * handling. A geocode that finds nothing or fails also leaves the placeholder, so updates keep
     * being used.
     */
    public void onLocationChanged(Location location) {


        if (place_location.getText().toString().equals("Obteniendo dirección...")) {
            milat = location.getLatitude();
            milng = location.getLongitude();
            milat2 = location.getLatitude();
            milng2 = location.getLongitude();

            configureCameraIdle();

        }

    }

    /**
     * Sends a short "noti" message with the request type and passenger name to the driver's token,
     * alongside the full request.
     */
    private void sendRequestnoti(String driverId, IFCMService mService, String nombresito, String tipo) {
        DatabaseReference tokens = FirebaseDatabase.getInstance().getReference("Tokens");
        tokens.orderByKey().equalTo(driverId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot postSnapShot : dataSnapshot.getChildren()) {
                            Token token = postSnapShot.getValue(Token.class);

                            Map<String, String> content = new HashMap<>();
                            content.put("title", "noti");
                            content.put("tipo", tipo);
                            content.put("nombre", nombresito);


                            DataMessage dataMessage = new DataMessage(token.getToken(), content);
                            mService.sendMessage(dataMessage)
                                    .enqueue(new Callback<FCMResponse>() {
                                        @Override
                                        public void onResponse(Call<FCMResponse> call, Response<FCMResponse> response) {

                                            if (response.body() != null && response.body().success == 1) {
                                                Log.d("charis", "salio mensaje");
                                            } else {
                                                Log.d("charis", " no salio mensaje");

                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<FCMResponse> call, Throwable t) {
                                            Log.e("ERROR", t.getMessage());

                                        }
                                    });

                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    //ANIMAR CAMARA
    private void animateCameraToPosition(LatLng destination, float desiredZoom) {
        // Queues 11001 camera updates on CameraUpdateAnimator: 5500 that zoom out in equal steps
        // from the current zoom to 12, 5500 that zoom back in to desiredZoom, and one final exact
        // move. The target moves along the great circle from the current centre toward
        // destination, with larger steps while zoomed out.
        CameraPosition cameraPosition = mMap.getCameraPosition();
        final LatLng cameraTarget = cameraPosition.target;
        final float cameraZoom = cameraPosition.zoom;
        // Crear un gestor de animación para ejecutar una secuencia de actualizaciones de cámara
        CameraUpdateAnimator cameraUpdateAnimator = new CameraUpdateAnimator(mMap, () -> {
            // Runs when the sequence finishes; done limits the follow-up 5 s zoom to the first
            // finish in this activity.
            if (!done) {
                // Animar a un valor específico de zoom
                mMap.animateCamera(CameraUpdateFactory.zoomTo(desiredZoom), 5000, null);
            }
            done = true;
        });
        // Disminuir el zoom hasta alcanzar el nivel mínimo de 12.0f
        final int zoomDiff = 5500;  // El número de animaciones que se van a realizar.
        for (int i = 0; i < zoomDiff; ++i) {
            // Zoom falls linearly from the current zoom toward 12. For example, from 18 the step
            // is 6/zoomDiff per update.
            float zoom = cameraZoom - ((cameraZoom - 12.0f) / zoomDiff) * i;
            // The fraction of the way is i times 2^(12 - zoom), divided by 2 * zoomDiff. Starting
            // from zoom 18, i = 0 gives 0, and the last step, near zoom 12, gives about 5499/11000
            // ≈ 0.5.
            LatLng nextLatLng = SphericalUtil.interpolate(cameraTarget, destination, (i * (Math.pow(2, 12.0f) / Math.pow(2, zoom))) / (zoomDiff * 2));
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(nextLatLng, zoom);
            cameraUpdateAnimator.add(cameraUpdate, false, 0);
        }

        // Aumento el zoom desde el nivel mínimo hasta el valor deseado
        for (int i = 0; i < zoomDiff; ++i) {
            float zoom = 12.0f + ((desiredZoom - 12.0f) / zoomDiff) * i;
            // Continues from about 0.5: i = 0 at zoom 12 gives (11000 - 5500)/11000 = 0.5, and the
            // last step near zoom 18 gives about (11000 - 10999/64)/11000 ≈ 0.984.
            LatLng nextLatLng = SphericalUtil.interpolate(cameraTarget, destination, (zoomDiff * 2 - ((zoomDiff + i) * (Math.pow(2, 12.0f) / Math.pow(2, zoom)))) / (zoomDiff * 2));
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(nextLatLng, zoom);
            cameraUpdateAnimator.add(cameraUpdate, false, 0);
        }

        // Animar el movimiento final
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(destination, desiredZoom);
        // Only this last update, which lands exactly on destination at desiredZoom, is added with
        // the flag true.
        cameraUpdateAnimator.add(cameraUpdate, true, 0);

        // Ejecutar la animación
        cameraUpdateAnimator.execute();
    }


    /**
     * Callbacks for posicionarMarker's camera animation; neither does anything.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onFinish() {

    }

    /**
     * Posts id_usuario and pantalla "1" as a form to the URL given to execute, under a progress
     * dialog. The response's "success" value goes into isSucess; any network or JSON failure is
     * swallowed and leaves it "0".
     */
    class InsertAsync2 extends AsyncTask<String, Void, Void> {

        ProgressDialog progressDialog;
        String isSucess = "0";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Uses ctx, which onCreate sets before calling execute.
            progressDialog = new ProgressDialog(ctx);
            progressDialog.setMessage("Actualizando estado");
            progressDialog.setTitle("Inicio");
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {

            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormEncodingBuilder()
                    .add("id_usuario", uid_usuario)
                    .add("pantalla", "1")
                    .build();

            Request request = new Request.Builder().url(params[0]).post(formBody).build();

            try {
                // execute() blocks this background thread; the body must be a JSON object with a
                // "success" string.
                String responseString = client.newCall(request).execute().body().string();
                JSONObject jsonObject = new JSONObject(responseString);

                isSucess = jsonObject.getString("success");
                Log.d("isSuccess", isSucess);

            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog closes whether or not the call worked.
            progressDialog.dismiss();

        }
    }

}
