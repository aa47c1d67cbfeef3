/*
 * Runs the passenger's end-of-trip rating screen. It reads the trip's values from the misesion
 * preferences and loads the driver's name and photo from the Chofer node. The user picks 1 to 5
 * stars, which relabels five toggle buttons, and may add a comment. Submit marks the order
 * concluido, stops the location service, increments the user's trip count, cancels notifications
 * and calls submitRateDetails. That method pushes a Rate under Calificacion, averages all of the
 * driver's rates, writes the average to the driver and then restarts MainActivity in a fresh task.
 * The preference keys posicion and uidconductor are rewritten at several of these steps, and
 * creating the screen also deletes the user's Chats entries.
 */
package com.garneren.pasajero.usuario.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.garneren.pasajero.R;
import com.garneren.pasajero.usuario.Common.Common;
import com.garneren.pasajero.usuario.Constans.FancyToast;
import com.garneren.pasajero.usuario.Model.Rate;
import com.garneren.pasajero.usuario.Remote.IFCMService;
import com.garneren.pasajero.usuario.Remote.IGoogleAPI;
import com.garneren.pasajero.usuario.Service.cBroadcastReciverLocation;
import com.garneren.pasajero.usuario.Service.cServiceLocation;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import dmax.dialog.SpotsDialog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * Keeps the screen's state in fields that the click and Firebase callbacks share: the five toggle
 * flags and their captured labels, the star count, the trip values read from preferences and the
 * database references that submit writes through.
 */
public class RateActivity extends AppCompatActivity {
    //ASIGNAR VALOR A RATING BAR
    MaterialRatingBar ratingBar;
    /**
     * Whole stars, rounded from the bar's float rating; 0 means nothing has been chosen yet, and
     * it is the only value the submit button checks before writing anything.
     */
    int ratingStars = 0;
    //ASIGNAR VALOR AL TEXTO(ExLogio, Malo, Bueno ) DEL RATING BAR
    TextView txtelogio;
    //ASIGNAR VALOR AL TEXTO RECLAMOS Y EXTRAS DEL DRIVER
    Button txtitemuno;
    Button txtitemdos;
    Button txtitemtres;
    Button txtitemcuatro;
    Button txtitemcinco;
    //METODO PARA DE COMENTARIO Y LIKE
    String unoo,doss,tress,cuatroo,cincoo;
    /**
     * Selection flag for each item button, paired by position with unoo to cincoo; a label is null
     * until its button is first pressed and becomes an empty string when it is deselected, and
     * submitRateDetails handles both when it builds the comment.
     */
    boolean uno=false;
    boolean dos=false;
    boolean tres=false;
    boolean cuatro=false;
    boolean cinco=false;
    //ASIGNAR VALOR NOMBRE Y FOTO DEL DRIVER
    TextView txtnombre;
    CircleImageView avatar_image;
    //ASIGNAR VALORES ENVIADOS POR FIREBASE
    Button btnSubmit;
    FirebaseDatabase database;
    //ACTUALIZAR VALOR DEL RATEDATOS DEL DRIVER
    DatabaseReference  driverInformationRef;
    //ASIGNAR AL RATING BAR COMENTARIO ESCRITOS.
    MaterialEditText edtComment;
    DatabaseReference bbdd;
    //VALORES PARA CREAR EL SERVICIO DE ENVIO DE LA CALIFICACIÓN
    DatabaseReference rateDetailRef;
    IFCMService mService;
    IGoogleAPI mServicev;
   //VALOR LATLON DEL DESTINO
    LatLng destino2;
    cBroadcastReciverLocation oB;
    //AGREGAR LOS VIAJES DE CADA USUARIO
    int cant_viaje;
    ///GUARDAR LOS DATOS ENVIADOS EN LOS SHARED Y GUARDDADOS EN DRIVER
    SharedPreferences pref;
    /**
     * Trip values loaded in onCreate, each falling back to an empty string when its key is absent;
     * recojoid is the driver key used for every Chofer and Calificacion path.
     */
    String recojoprecio,recojoDireccion1,recojoDireccion2,recojoid,recojoidusurio,recojonombre,
            recojoCliente,recojodireccionf,recojotelefono,recojopromo,moneda,foto_cliente,uid_usuario;

    TextView txt_precio;
    Context ctx;
    FirebaseAuth auth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
       //ORIENTACION DE LA PANTALLA SIN ESPECIFICAR
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        auth = FirebaseAuth.getInstance();
        //INCIAR A PREFERENCIA DEL VIAJE
        ctx=this;
        // All trip state lives in the private misesion file; every write here uses commit, which
        // writes synchronously and returns only once the change is stored.
        pref = getApplicationContext().getSharedPreferences("misesion", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Sets posicion to 5 while this screen is showing; the rating listener, the submit button
        // and submitRateDetails later set it to 1.
        editor.putInt(getString(R.string.posicion), 5);
        editor.commit();
        //INICIAR FIREBASE
        database = FirebaseDatabase.getInstance();
        driverInformationRef = database.getReference("Chofer");
        //VISTAS: NOMBRE, AVATAR, BOTONES DE RECLAMOS, ETC
        txtnombre= findViewById(R.id.txtnombre);
        txtelogio= findViewById(R.id.txtelogio);
        txtitemcinco= findViewById(R.id.txtitemcinco);
        txtitemdos= findViewById(R.id.txtitemdos);
        txtitemtres= findViewById(R.id.txtitemtres);
        txtitemcuatro= findViewById(R.id.txtitemcuatro);
        txtitemuno= findViewById(R.id.txtitemuno);
        // All five item buttons toggle the same way. The first press fills the button
        // (curved_shape3, white text) and records its current label; the next press restores
        // curved_shape6 with black text and clears the label to an empty string. The label is read
        // at press time, so changing the stars later does not change an item that is already
        // selected.
        txtitemuno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(uno==false){
                    uno=true;
                    txtitemuno.setBackground(getResources().getDrawable(R.drawable.curved_shape3));
                    txtitemuno.setTextColor(getResources().getColor(R.color.colorWhite));
                    unoo=txtitemuno.getText().toString();
                }else {
                    uno=false;
                    txtitemuno.setBackground(getResources().getDrawable(R.drawable.curved_shape6));
                    txtitemuno.setTextColor(getResources().getColor(R.color.negro));
                    unoo="";
                }
            }
        });
        txtitemdos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dos==false){
                    dos=true;
                    txtitemdos.setBackground(getResources().getDrawable(R.drawable.curved_shape3));
                    txtitemdos.setTextColor(getResources().getColor(R.color.colorWhite));
                    doss=txtitemdos.getText().toString();
                }else {
                    dos=false;
                    txtitemdos.setBackground(getResources().getDrawable(R.drawable.curved_shape6));
                    txtitemdos.setTextColor(getResources().getColor(R.color.negro));
                    doss="";
                }
            }
        });
        txtitemtres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tres==false){
                    tres=true;
                    txtitemtres.setBackground(getResources().getDrawable(R.drawable.curved_shape3));
                    txtitemtres.setTextColor(getResources().getColor(R.color.colorWhite));
                    tress=txtitemtres.getText().toString();
                }else {
                    tres=false;
                    txtitemtres.setBackground(getResources().getDrawable(R.drawable.curved_shape6));
                    txtitemtres.setTextColor(getResources().getColor(R.color.negro));
                    tress="";
                }
            }
        });
        txtitemcuatro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cuatro==false){
                    cuatro=true;
                    txtitemcuatro.setBackground(getResources().getDrawable(R.drawable.curved_shape3));
                    txtitemcuatro.setTextColor(getResources().getColor(R.color.colorWhite));
                    cuatroo=txtitemcuatro.getText().toString();
                }else {
                    cuatro=false;
                    txtitemcuatro.setBackground(getResources().getDrawable(R.drawable.curved_shape6));
                    txtitemcuatro.setTextColor(getResources().getColor(R.color.negro));
                    cuatroo="";
                }
            }
        });
        txtitemcinco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cinco==false){
                    cinco=true;
                    txtitemcinco.setBackground(getResources().getDrawable(R.drawable.curved_shape3));
                    txtitemcinco.setTextColor(getResources().getColor(R.color.colorWhite));
                    cincoo=txtitemcinco.getText().toString();
                }else {
                    cinco=false;
                    txtitemcinco.setBackground(getResources().getDrawable(R.drawable.curved_shape6));
                    txtitemcinco.setTextColor(getResources().getColor(R.color.negro));
                    cincoo="";
                }
            }
        });
        btnSubmit = findViewById(R.id.btnSubmit);
        ratingBar = findViewById(R.id.ratingBar);
        edtComment = findViewById(R.id.edtComment);
        avatar_image=findViewById(R.id.avatar_image);
        txt_precio=findViewById(R.id.txtprecior);
        mService = Common.getFCMService();
        //TRAER LOS DATOS GUARDADOS EN LOS SHARED PREFERENCES
        recojoDireccion2= pref.getString(getString(R.string.nombredir2), "");
        cant_viaje= pref.getInt(getString(R.string.viajesusuario),0);
        recojoprecio = pref.getString(getString(R.string.preciopropuesta), "");
        recojonombre=pref.getString(getString(R.string.cliente), "");
        recojoidusurio=pref.getString(getString(R.string.uid_usuario), "");
        // Choosing stars clears the stored driver id, so a recreated screen takes it from its saved state.
        recojoid=savedInstanceState != null ? savedInstanceState.getString("uidconductor") : pref.getString(getString(R.string.uidconductor), "");
        recojoCliente=pref.getString(getString(R.string.cliente), "");
        recojoDireccion1=pref.getString(getString(R.string.nombredir1), "");
        recojodireccionf=pref.getString(getString(R.string.nombredir2), "");
        recojotelefono=pref.getString(getString(R.string.telefono), "");
        recojopromo=pref.getString(getString(R.string.promo), "");
        moneda=pref.getString(getString(R.string.moneda), "");
        foto_cliente=pref.getString(getString(R.string.foto_cliente), "");
        uid_usuario=pref.getString(getString(R.string.uid_usuario), "");
        // Builds the price as currency, a space and the amount, then drops a trailing dot-zero
        // run: 12.00 shows as 12 while 12.50 is kept.
        String xPrecio=moneda+" "+recojoprecio;
        txt_precio.setText(xPrecio.replaceAll("\\.0+$",""));
        // Fills the driver's name and avatar asynchronously from Chofer/<recojoid>.
        mostrardetalle(recojoid);
        //ENVIAR CALIFICACION DE 1 A 5
        ratingBar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(MaterialRatingBar ratingBar, float rating) {
                // Rounds the float to whole stars, so 3.5 becomes 4 and 2.4 becomes 2. The ifs
                // below are separate but at most one matches, and any value outside 1 to 5 leaves
                // the labels unchanged.
                ratingStars = Math.round(rating);
                ///ACTUALIZADOR DEL VALOR DEL TEXTO DEL RATING BAR
                if (ratingStars == 1) {
                    txtelogio.setText("Muy Malo");
                    txtitemuno.setText("Conductor grosero");
                    txtitemdos.setText("Mala condición del auto");
                    txtitemtres.setText("Conducción temeraria");
                    txtitemcuatro.setText("Auto diferente");
                    txtitemcinco.setText("Conductor diferente");
                }if (ratingStars == 2) {
                    txtelogio.setText("Malo");
                    txtitemuno.setText("Conductor grosero");
                    txtitemdos.setText("Mala condicion del auto");
                    txtitemtres.setText("Conducción temeraria");
                    txtitemcuatro.setText("Auto diferente");
                    txtitemcinco.setText("Conductor diferente");
                }if (ratingStars == 3) {
                    txtelogio.setText("Regular");
                    txtitemuno.setText("Conducción");
                    txtitemdos.setText("Mala condición del auto");
                    txtitemtres.setText("Malos modales");
                    txtitemcuatro.setText("Mucha conversación");
                    txtitemcinco.setText("Aroma del Auto");
                }if (ratingStars == 4) {
                    txtelogio.setText("Bueno");
                    txtitemuno.setText("Conducción");
                    txtitemdos.setText("Condición del auto");
                    txtitemtres.setText("Malos modales");
                    txtitemcuatro.setText("Buen ambiente");
                    txtitemcinco.setText("Aroma del Auto");
                }if (ratingStars == 5) {
                    txtelogio.setText("Excelente");
                    txtitemuno.setText("Buen Automóvil");
                    txtitemdos.setText("Buena musica");
                    txtitemtres.setText("Llego puntual");
                    txtitemcuatro.setText("Conductor amable");
                    txtitemcinco.setText("Buen Ambiente");
                }
                // Every rating change also saves posicion 1, blanks the stored driver id and
                // rewrites the current trip count, so the preferences already look finished before
                // submit; the in-memory recojoid and onSaveInstanceState still hold the id for
                // this screen.
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt(getString(R.string.posicion), 1);
                editor.putString(getString(R.string.uidconductor), "");
                editor.putInt(getString(R.string.viajesusuario),cant_viaje);
                editor.commit();
            }

        });
        //ENVIAR DATOS CON EL BOTON ENVIAR CALIFICACION
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until at least one star is chosen, submit only shows a hint and writes nothing.
                if (ratingStars == 0) { ///validacion de los inputs
                    FancyToast.makeText(getApplication(), "Porfavor califique el servicio del conductor", Toast.LENGTH_SHORT, FancyToast.INFO, true).show();
                } else {
                    ///ENVIA COMO ESTADO CONCLUIDO=TERMINADO
                    FirebaseDatabase.getInstance()
                            .getReference("Pedidos")
                            .child(uid_usuario)
                            .child("estado")
                            .setValue("concluido");
                    //DETIENE EL SERVICIO DE UBICACION
                    cServiceLocation.serviceRunning=false;
                    // Clears the static serviceRunning flag of cServiceLocation as well as
                    // stopping the service, so the flag and the service agree.
                    stopService(new Intent(RateActivity.this,cServiceLocation.class));
                    // Increments the trip counter read from preferences once per press, so 7
                    // becomes 8. The same value goes to Usuarios/<recojoidusurio>/viajes and back
                    // into preferences below.
                    cant_viaje=cant_viaje+1;
                    Map<String,Object>users = new HashMap<>();
                    users.put("viajes",cant_viaje);
                    //GUARDA LA CANTIDAD DE VIAJES EN USUARIOS
                    FirebaseDatabase.getInstance().getReference("Usuarios").child(recojoidusurio)
                            .updateChildren(users)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {

                                }
                            });
                    //CERRAR EL RECEPTOR SI EXISTE
                    if (oB!=null){
                        oB.cerrar();
                    }
                    // Cancels every notification this app still shows, not only the ones tied to
                    // the trip.
                    NotificationManager notificationManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                    // Stores the incremented trip count together with the same posicion and
                    // driver-id reset that the rating listener does, before the detailed rating is
                    // sent.
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt(getString(R.string.posicion), 1);
                    editor.putString(getString(R.string.uidconductor), "");
                    editor.putInt(getString(R.string.viajesusuario),cant_viaje);
                    editor.commit();
                    //ENVIA LOS DATOS DE FORMA DETALLADA DE LA CALIFICACION DEL VIAJE
                    submitRateDetails(recojoid);
                }
            }
        });
        mServicev = Common.getGoogleService();
///BORRA LOS NODOS DE CHATS ENVIADOS POR EL USUARIO
        bbdd= FirebaseDatabase.getInstance().getReference("Chats");
        // Runs once at creation. It queries Chats for every entry whose sender equals uid_usuario
        // and removes each one by its key; if the query is cancelled, nothing is removed.
        bbdd.orderByChild("sender").equalTo(uid_usuario).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot dSnapshot : dataSnapshot.getChildren()) {
                    String mKey = dSnapshot.getKey();
                    FirebaseDatabase.getInstance().getReference("Chats")
                            .child(mKey).removeValue();
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void getData(DataSnapshot dataSnapshot) {
        for (DataSnapshot ds : dataSnapshot.getChildren()) {
            String uid = ds.getKey();
            String city = ds.child("city").getValue(String.class);
            String name = ds.child("name").getValue(String.class);
        }
    }

    /**
     * Sends the rating for driverId. With a non-empty id it pushes a Rate, rereads all of the
     * driver's rates to average them, writes that average and then moves to MainActivity. With an
     * empty id it only resets preferences and moves on after the same 1200 ms delay. The spinner
     * stays until one of the callbacks dismisses it.
     */
    private void submitRateDetails(final String driverId) {
        //CONDICIONAL SI ES QUE TIENE UN  DRIVER ID ES CASO CONTRARIO.
     if (!driverId.equals("")){
        // Ratings are kept as a list of pushed children under Calificacion/<driverId>, one per
        // submitted trip.
        rateDetailRef = database.getReference("Calificacion");
        AlertDialog waitingDialog = new SpotsDialog(this);
        waitingDialog.show();

        // Stores the star count as text, so 4 stars become "4", which the averaging below parses
        // back.
        Rate rateDetail = new Rate();
        rateDetail.setRates(String.valueOf(ratingStars));
        // Joins the typed comment and the five item labels with commas; a label that was never
        // pressed is null and appears as the word null in the joined text.
        String comentarios=edtComment.getText().toString()+","+unoo+","+doss+","+tress+","+cuatroo+","+cincoo;

        // Removing the word null covers labels that were never pressed; deselected items stay as
        // empty slots between commas.
        String sinnulos=comentarios.replace("null","");
        if (TextUtils.isEmpty(sinnulos)) {
            rateDetail.setComments("");
        }else{

        // Collapses double commas, then cuts one trailing comma. For example, typed Ok with items
        // one to four selected and the fifth never pressed goes from Ok,A,B,C,D,null to
        // Ok,A,B,C,D, and ends as Ok,A,B,C,D.
        String comentariosfinal=sinnulos.replace(",,",",");
        // The else branch guarantees at least one character, so reading the last character stays
        // in range.
        if (comentariosfinal.charAt(comentariosfinal.length()-1) == ',') {
            comentariosfinal = comentariosfinal.substring(0, comentariosfinal.length()-1);
        }
        rateDetail.setComments(comentariosfinal);
        }
        // Attaches the passenger photo URL from preferences so the driver's rating list can show
        // who rated.
        rateDetail.setIcon(foto_cliente);

        // onComplete fires whether or not the push succeeded, and on error the failure listener
        // below fires too, so the rates are reread in both cases.
        rateDetailRef.child(driverId)
                .push()
                .setValue(rateDetail)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Reads every rate of this driver once, including the one just pushed when
                        // that push succeeded.
                        rateDetailRef.child(driverId)
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // Sums and counts all stored rates. A comma in a stored
                                        // value is turned into a dot so Double.parseDouble accepts
                                        // it, so "4,5" reads as 4.5.
                                        double ratingSum = 0;
                                        int ratingCount = 0; // CANTIDAD DE CALIFICACIONES
                                        for (DataSnapshot data : dataSnapshot.getChildren()) {
                                            ratingSum += Double.parseDouble(String.valueOf(data.child("rates").getValue()).replace(",","."));
                                            ratingCount++;
                                        }
                                        @SuppressLint({"DefaultLocale","SetTextI18n","LocalSuppress"})
                                        DecimalFormat df1 = new DecimalFormat("#.##");
                                        // Averages and keeps at most two decimals: 5, 4 and 4 give
                                        // 13/3 = 4.333, shown as 4.33, while 5 and 5 give 5.
                                        // DecimalFormat follows the default locale, so a comma
                                        // separator is changed to a dot before storing.
                                        String averageRating = df1.format(ratingSum / ratingCount).replace(",",".");
                                        // cambiorate writes rates to the same Chofer child as the
                                        // update below, and each write shows its own toast.
                                        cambiorate(averageRating);   ///LA RATE DEL USUARIO AL DRIVER.

                                        // Writes the average as text under
                                        // Chofer/<recojoid>/rates; only this write's outcome
                                        // decides whether the screen moves on or shows an error.
                                        Map<String,Object>driverUpdateInfo = new HashMap<>();
                                        driverUpdateInfo.put("rates",averageRating);
                                        driverInformationRef.child(recojoid)////RUTA DEL DRIVER
                                                .updateChildren(driverUpdateInfo)///ACTUALIZA AQUI EL RATE DEL DRIVER
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        // Dismisses the spinner, resets posicion and the
                                                        // driver id once more, then waits 1200 ms before
                                                        // starting MainActivity.
                                                        waitingDialog.dismiss();
                                                        ///PARA ELIMINAR CAMPOS EN LA BASE DE PASAJERO LOS SHARED PREFERENCES
                                                        SharedPreferences.Editor editor = pref.edit();
                                                        editor.putInt(getString(R.string.posicion), 1);
                                                        editor.putString(getString(R.string.uidconductor), "");
                                                        editor.commit();
                                                        Toast.makeText(RateActivity.this, getString(R.string.calificacionenvia),Toast.LENGTH_SHORT).show();

                                                        //CAMBIO A LA PANTALLA PRINCIPAL MAIN
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // These flags start MainActivity in a new task and
                                                                // clear the existing one, which removes this screen
                                                                // and every screen behind it; finish closes this one
                                                                // as well.
                                                                Intent i = new Intent(RateActivity.this, MainActivity.class);
                                                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                startActivity(i);
                                                                finish();
                                                            }
                                                        }, 1200);
                                                    }
                                                })
                                                .addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception e) {
                                                        // On failure the spinner closes and the screen stays
                                                        // open. Pressing submit again reruns the whole
                                                        // submit path, including the order status, the trip
                                                        // increment and a new pushed rate.
                                                        waitingDialog.dismiss();
                                                        Toast.makeText(RateActivity.this,"Error Calificacion No Enviada",Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        // A cancelled read leaves the pushed rate in place but
                                        // writes no average and does not navigate.
                                        waitingDialog.dismiss();
                                        Toast.makeText(RateActivity.this,"Error Calificacion No Enviada",Toast.LENGTH_SHORT).show();
                                    }
                                });

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        waitingDialog.dismiss();
                        Toast.makeText(RateActivity.this, "Rate failed", Toast.LENGTH_SHORT).show();
                    }
                });
       }else{
         // Empty driver id: no rate is stored, and only the local reset and the navigation run.
         AlertDialog waitingDialog = new SpotsDialog(this);
            waitingDialog.show();

        ///PARA ELIMINAR CAMPOS EN LA BASE DE PASAJERO LOS SHARED PREFERENCES
           SharedPreferences.Editor editor = pref.edit();
           editor.putInt(getString(R.string.posicion), 1);
           editor.putString(getString(R.string.uidconductor), "");
           // This branch also clears the seguridad key, which the driver-id branch leaves
           // unchanged.
           editor.putString(getString(R.string.seguridad), "");
           editor.commit();
           Toast.makeText(RateActivity.this, getString(R.string.calificacionenvia),Toast.LENGTH_SHORT).show();

           //CAMBIO A LA PANTALLA PRINCIPAL MAIN
           new Handler().postDelayed(new Runnable() {
               @Override
               public void run() {
                   // Here the spinner closes only when the delayed jump runs, 1200 ms after the
                   // toast.
                   waitingDialog.dismiss();
                   Intent i = new Intent(RateActivity.this, MainActivity.class);
                   i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                   startActivity(i);
                   finish();
               }
           }, 1200);
        }
    }
    //ACTUALIZANDO EL RATE EN EL DRIVER
    private void cambiorate(String averageRating) {
        // Builds a one-key update, so updateChildren touches no other child of the driver.
        Map<String, Object> mapRate = new HashMap<>();
        if(!TextUtils.isEmpty(averageRating)){
            mapRate.put("rates", averageRating);}
        // Shows calificacionenvia on success, so together with the toast in submitRateDetails the
        // message can appear twice.
        FirebaseDatabase.getInstance()
                .getReference("Chofer")
                .child(recojoid)
                .updateChildren(mapRate)///SOLO EL RATE
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Toast.makeText(RateActivity.this, getString(R.string.calificacionenvia), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(RateActivity.this,
                                    "Estado: Error",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
     ///DETALLE DEL DRIVER
    private void mostrardetalle(final String uid) {
        // goOnline reconnects the database client if it was taken offline with goOffline, so this
        // one-shot read can reach the server.
        FirebaseDatabase.getInstance().goOnline();
        // Reads the driver once; if the driver node does not exist, the avatar and name views are
        // left untouched.
        FirebaseDatabase.getInstance().getReference("Chofer").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // Name and photo are set only when avatarperfil exists, and the name is read
                    // alongside it without its own check. Without avatarperfil, only the launcher
                    // icon is shown and the name is not set.
                    if (snapshot.child("avatarperfil").exists()) {
                        String chofer_avatar = (snapshot.child("avatarperfil").getValue()).toString();
                        String chofer_nombre = (snapshot.child("name").getValue()).toString();
                        Picasso.get().load(chofer_avatar).into(avatar_image);
                        txtnombre.setText(chofer_nombre);
                    }else{
                        avatar_image.setImageResource(R.mipmap.ic_launcher);
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the in-memory driver id because the rating listener blanks the copy in
        // preferences, which onCreate would otherwise read.
        outState.putString("uidconductor", recojoid);
    }

    /**
     * Empty override, so the back key does nothing and the screen is left only through the submit
     * path.
     */
    @Override
    public void onBackPressed() {
    }

}
