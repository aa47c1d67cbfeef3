/*
 * Handles Firebase Cloud Messaging pushes for both the passenger and driver sides of the app,
 * reacting to the "title" key of each message's data payload. onMessageReceived is the single
 * entry point: it refreshes the shared fields, reads every payload field once, then runs an
 * if/else chain that writes trip-state integers to the "misesion" preferences, starts or stops
 * countdown services, opens activities, sends local broadcasts, stores notices in SQLite and posts
 * system notifications. Most notification cases come as pairs, an API 26+ builder that creates a
 * channel and an older channel-less builder, selected by SDK level at the call site. The private
 * helpers read fields set at the top of onMessageReceived, so they assume it has already run for
 * the current message.
 */
package com.garneren.pasajero.usuario.Service;

import static android.content.ContentValues.TAG;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Activities.Cancelando_conductor;
import com.garneren.pasajero.conductor.Activities.ChoferHome;
import com.garneren.pasajero.conductor.Activities.CustommerCall;
import com.garneren.pasajero.conductor.Activities.DriverTracking;
import com.garneren.pasajero.conductor.Activities.MessageActivityc;
import com.garneren.pasajero.conductor.Model.Token;
import com.garneren.pasajero.usuario.Activities.MainActivity;
import com.garneren.pasajero.usuario.Activities.MessageActivity;
import com.garneren.pasajero.usuario.Activities.Notificaciones;
import com.garneren.pasajero.usuario.Activities.RateActivity;
import com.garneren.pasajero.usuario.Activities.Splash;
import com.garneren.pasajero.usuario.Activities.servicio_aceptado;
import com.garneren.pasajero.usuario.Common.Common;
import com.garneren.pasajero.usuario.Constans.NotificationHelper;
import com.garneren.pasajero.usuario.Helper.Utilities;
import com.garneren.pasajero.usuario.Model.PushNotification;
import com.garneren.pasajero.usuario.Remote.IFCMService;
import com.garneren.pasajero.usuario.database.SqliteDatabase;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;

/**
 * The system creates and calls this service; all work happens inside the overridden callbacks, and
 * the fields below carry state from onMessageReceived into the private helpers it calls.
 */
public class MyFirebaseMessaging extends FirebaseMessagingService {


    /**
     * Rebuilt for every message and released in three places: before the next message replaces it,
     * by its completion listener after the "Propuesta" sound plays, and in onDestroy if it never
     * played.
     */
    MediaPlayer mediaPlayer ;
    IFCMService mService;
    /**
     * Reassigned to this service on every message.
     */
    Context ctx;
    /**
     * Holds the image most recently downloaded by getBitmapfromUrl for the "Mensaje" and
     * "llegando" cases; it is null whenever that download failed.
     */
    Bitmap bitmap;

    /**
     * Time-zone setting from the preferences, read per message and passed to
     * Utilities.obtenerFechaActual when a notice is stored; it defaults to "" when the key is
     * absent.
     */
    String zonahoraria;
    /**
     * Recreated per message; used only by sendNewPromoBroadcast to store notices.
     */
    private SqliteDatabase mDatabase;
    /**
     * The "misesion" preferences, shared by onMessageReceived and cancelandousuario to overwrite
     * trip-state integers.
     */
    SharedPreferences pref;
    /**
     * The signed-in driver's stored vehicle type; "servicio" and "noti" requests are dropped
     * unless the payload's "tipo" equals it exactly.
     */
    String tipo_vehiculo;
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e("NEW_TOKEN",s);
        // Pushes to the driver are sent to Tokens/<driver uid>, which ChoferHome writes at sign-in.
        String uid = getSharedPreferences("misesion", MODE_PRIVATE).getString(getString(R.string.id_conductor), "");
        // When no driver id is stored, nothing is written. Otherwise the Token wrapper overwrites
        // any earlier token under that driver's node, so only the latest token is kept.
        if (!uid.isEmpty()) FirebaseDatabase.getInstance().getReference("Tokens").child(uid).setValue(new Token(s));

    }

    @Override
    public void onDestroy() {
        // A player still sounding releases itself when the sound completes.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) mediaPlayer.release();
        super.onDestroy();
    }



    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Any exception raised while handling a message is caught and printed here, so a failing
        // message is dropped instead of crashing the service, and any later steps for that message
        // are skipped.
        try{
            Log.e(TAG, "FCM USUARIO: " + remoteMessage);
            // The driver's announcements (data "solicitud": "Comunicado") go to the driver side's handling.
            if ("Comunicado".equals(remoteMessage.getData().get("solicitud"))) com.garneren.pasajero.conductor.Service.MyFirebaseMessaging.recibir(this, remoteMessage);

            ctx=this;
            mService = Common.getFCMService();
            // A new helper is built for each message; the stored notice goes through this
            // instance.
            mDatabase= new SqliteDatabase(this);
            // The "misesion" file holds the trip-state integers that the
            // branches below overwrite.
            pref = getApplicationContext().getSharedPreferences("misesion", MODE_PRIVATE);
            zonahoraria=pref.getString(getString(R.string.zona_horaria),"");

            // A new MediaPlayer is built for every incoming message, whether or not the
            // "Propuesta" branch plays it; the previous message's player is released first, and
            // one left unplayed when the service stops is released in onDestroy.
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer= MediaPlayer.create(this,R.raw.on);
            // Read fresh for each message, so a vehicle change saved elsewhere applies to the next
            // push.
            tipo_vehiculo=pref.getString(getString(R.string.vehiculo_conductor),"");

            if (remoteMessage.getData()!=null){
                // All fields are read up front; a key missing from the payload yields null, and
                // the branches pass those nulls on as intent extras or notification text.
                final Map<String, String> data = remoteMessage.getData();
                final String  title= data.get("title");
                final String  message= data.get("message");
                final String body=data.get("body");
                final String id_co=data.get("id_co");
                final String customerco=data.get("customerco");
                final String precio=data.get("precio");
                final String image=data.get("image");
                final String lat=data.get("lat");
                final String tiempo=data.get("tiempo");
                final String lng=data.get("lng");
                final String lat2=data.get("lat2");
                final String lng2=data.get("lng2");
                final String nombre=data.get("nombre");
                final String telefono=data.get("telefono");
                final String metodo=data.get("metodo");
                final String foto=data.get("foto");
                final String instruccion=data.get("instruccion");
                final String uid=data.get("uid");
                final String direccion2=data.get("direccion2");
                final String direccion1=data.get("direccion1");
                final String calificacionn=data.get("calificacion");
                final String viajes=data.get("viajes");
                final String varios=data.get("varios");
                final String tipo=data.get("tipo");
                final String customer=data.get("customer");

                // For "Cancelado" the only effect is the "cancel_pickup" local broadcast to in-app
                // receivers. No preference changes and no notification are made.
                if (title.equals("Cancelado")){
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    LocalBroadcastManager.getInstance(MyFirebaseMessaging.this).sendBroadcast(new Intent("cancel_pickup"));

                } else if (title.equals("LLEGO")){
                    // commit() writes synchronously, so the new position value is on disk before
                    // the countdown service and the activity below are started.
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt(getString(R.string.posicion),3);
                    editor.commit();
                    // This is the CountdownTimerService from this package. The driver-side
                    // "cancelo_viaje" branch stops a different class in the conductor package.
                    Intent timer = new Intent(this,CountdownTimerService.class);
                    this.startService(timer);

                    Intent intent = new Intent(getBaseContext(), servicio_aceptado.class);
                    intent.putExtra("idconductor", id_co);
                    intent.putExtra("preciopropuesta", precio);
                    // NEW_TASK is required when starting an activity from a Service; CLEAR_TASK
                    // additionally wipes the existing task, so servicio_aceptado becomes its only
                    // activity and Back does not return to earlier screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The message text becomes the channel id in the API 26 variant, so each
                        // distinct text gets a channel of its own.
                        showArrivedNotificationAPI26(message);

                    } else {
                        showArrivedNotification(message);
                    }



                } else if (title.equals("conductorcancela")){
                    // The driver cancelled: the passenger's position is reset and the app is
                    // restarted from Splash.
                    cancelandousuario(message);

                }else if (title.equals("DropOff")){

                    SharedPreferences.Editor editor = pref.edit();
                    // Marks the end of the trip for the passenger with 4, then shows the closing
                    // notice and opens the rating screen with the fare.
                    editor.putInt(getString(R.string.posicion),4);
                    editor.commit();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        showfinalizaycalificaO(message);
                    } else {
                        showfinalizaycalifica(message);

                    }
                    Intent intent = new Intent(this, RateActivity.class);
                    intent.putExtra("precio",precio);
                    // Only NEW_TASK is added here, so unlike the other launches the existing back
                    // stack is kept under RateActivity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);



                }else if (title.equals("Propuesta")){
                    // While the passenger's static state is "ocupado", an incoming proposal is
                    // ignored entirely: no sound and no notification.
                    if (Common.estado_pasajero.equals("ocupado")){

                    }else {
                        mediaPlayer.setVolume(100,100);
                        mediaPlayer.setLooping(false);
                        // Once the sound has played, the player releases itself.
                        mediaPlayer.setOnCompletionListener(mp -> { mp.release(); if (mediaPlayer == mp) mediaPlayer = null; });
                        // Plays the "on" sound built at the top of the method. The notification
                        // below uses the payload's "body" as its title and the proposed price as
                        // its text.
                        mediaPlayer.start();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            showreporte0 (body,precio);
                        } else {
                            showreporte(body,precio);
                        }
                    }


                }else if (title.equals("Mensaje")){
                    // Downloads the image synchronously. onMessageReceived runs off the main
                    // thread, which is what lets this network call block here.
                    bitmap=getBitmapfromUrl(image);
                    // The notice is stored with the notification payload's title and body, or
                    // with the data's for a data-only message.
                    sendNewPromoBroadcast(remoteMessage,image);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Only the "body" is shown; the stored copy may take its title and body
                        // from the notification payload instead.
                        shownotificacioncomunicado(bitmap,body);
                    } else {
                        shownotificacioncomunicadomen(bitmap,body);
                    }

                } else if (title.equals("Chat")){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Passenger-side chat: the sender fields go to MessageActivity so tapping
                        // opens that conversation. This case uses the payload's "message" key,
                        // while "Chatc" uses "body".
                        shownotificacionchato(customerco,id_co,message);
                    } else {
                        shownotificacionchat(message);
                    }



                }else if (title.equals("Chatc")){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Driver-side chat: "customer" fills the helper's customerco parameter
                        // (sent as "tokensito") and "uid" fills idco (sent as "userid").
                        shownotificacionchatoc(customer,uid,body);
                    } else {
                        shownotificacionchatc(body);
                    }


                } else if (title.equals("aceptado")){

                    SharedPreferences.Editor editor = pref.edit();
                    // Writes the driver-side key posicionconductor, not the passenger's posicion,
                    // so the two roles keep separate trip states in the same preferences file.
                    editor.putInt(getString(R.string.posicionconductor),2);
                    editor.commit();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        aceptadooreo(nombre);
                    } else {
                        aceptado(nombre);
                    }

                    Log.d(TAG, "conductor recibe: lat" +lat+" lng:"+lng+ " uid"+uid+
                            " lat2" +lat2 + " lng2" +lng2+" nombre" +
                            nombre );

                    // Each trip field is copied individually under its payload key; a field absent
                    // from the payload arrives as a null extra.
                    Intent intent = new Intent(getBaseContext(), DriverTracking.class);
                    intent.putExtra("lat", lat);
                    intent.putExtra("lng", lng);
                    intent.putExtra("uid", uid);
                    intent.putExtra("lat2", lat2);
                    intent.putExtra("lng2", lng2);
                    intent.putExtra("nombre", nombre);
                    intent.putExtra("tipo", tipo);
                    intent.putExtra("telefono", telefono);
                    intent.putExtra("customer", customer);
                    intent.putExtra("instruccion", instruccion);
                    intent.putExtra("metodo", metodo);
                    intent.putExtra("tiempo", tiempo);
                    intent.putExtra("precio", precio);
                    intent.putExtra("foto", foto);



                    intent.putExtra("direccion1",direccion1);
                    intent.putExtra("direccion2",direccion2);

                    // Clearing the task makes DriverTracking the driver's only screen once the
                    // client accepts.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                }else  if (title.equals("servicio")) {

                    // A ride request opens CustommerCall only when the driver's static status is
                    // exactly "Disponible" and the vehicle types match. For example, a stored
                    // "moto" against a payload tipo of "auto" drops the request silently.
                    if (com.garneren.pasajero.conductor.Common.Common.esti.equals("Disponible")) {
                        Log.d("segundo: ", "" + com.garneren.pasajero.conductor.Common.Common.esti);
                        Log.d("segundo: ", tipo_vehiculo + "  =" + tipo);
                        if (tipo_vehiculo.equals(tipo)) {


                            Intent intent = new Intent(getBaseContext(), CustommerCall.class);
                            intent.putExtra("lat", lat);
                            intent.putExtra("lng", lng);
                            intent.putExtra("uid", uid);
                            intent.putExtra("lat2", lat2);
                            intent.putExtra("lng2", lng2);
                            intent.putExtra("precio", precio);
                            intent.putExtra("nombre", nombre);
                            intent.putExtra("telefono", telefono);
                            intent.putExtra("customer", customer);
                            intent.putExtra("instruccion", instruccion);
                            intent.putExtra("metodo", metodo);
                            intent.putExtra("direccion1", direccion1);
                            intent.putExtra("direccion2", direccion2);
                            intent.putExtra("foto", foto);

                            // CustommerCall also gets the client's rating, trip count and
                            // "varios", which DriverTracking does not receive.
                            intent.putExtra("calificacion", calificacionn);
                            intent.putExtra("viajes", viajes);
                            intent.putExtra("varios", varios);

                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                        }
                    }


                } else if (title.equals("despacho")) {
                    // A dispatcher's request for this driver. CustommerDespa reads the message's
                    // keys (uid, lat, lng, lat2, lng2, precio, nombre, customer, customer2,
                    // serviciotipo, metodo, ...) as its extras.
                    Intent intent = new Intent(getBaseContext(), com.garneren.pasajero.conductor.Activities.CustommerDespa.class);
                    // Every key of the data map is copied, "title" included, so the extras mirror
                    // the payload exactly.
                    for (Map.Entry<String, String> dato : data.entrySet()) intent.putExtra(dato.getKey(), dato.getValue());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                } else if (title.equals("cancelo_viaje")){

                    SharedPreferences.Editor editor = pref.edit();
                    // Resets the driver's position to 1 before leaving the trip screens.
                    editor.putInt(getString(R.string.posicionconductor),1);
                    editor.commit();

                    Intent timer = new Intent(this,com.garneren.pasajero.conductor.Services.CountdownTimerService.class);
                    // Stops the driver-side countdown; stopService on a service that is not
                    // running has no effect.
                    stopService(timer);

                    Intent i = new Intent(this, Cancelando_conductor.class);
                    // Only NEW_TASK is added, so Cancelando_conductor opens on top of the existing
                    // stack.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(i);

                }else if (title.equals("rechazado")){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        rechazadooreo(nombre);
                    } else {
                        rechazado(nombre);
                    }
                    // The "rechazito" broadcast is sent later from the main thread, after the
                    // notification has already been posted.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            LocalBroadcastManager.getInstance(MyFirebaseMessaging.this).sendBroadcast(new Intent("rechazito"));
                        }
                    });

                }else if (title.equals("seguridad")){

                    // "seguridad" has no notification or state change; it only posts the "verifi"
                    // broadcast on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            LocalBroadcastManager.getInstance(MyFirebaseMessaging.this).sendBroadcast(new Intent("verifi"));
                        }
                    });

                } else if (title.equals("llegando")){

                        SharedPreferences.Editor editor = pref.edit();
                        // Sets the driver's position to 3 when the passenger is on the way.
                        editor.putInt(getString(R.string.posicionconductor),3);
                        editor.commit();

                    // The passenger's photo is fetched from the "foto" URL; if it fails, the
                    // notification still posts with a null image.
                    bitmap=getBitmapfromUrl(foto);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        llegandousuariodooreo(bitmap,nombre);
                    } else {
                        llegandousuario(bitmap,nombre);
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            LocalBroadcastManager.getInstance(MyFirebaseMessaging.this).sendBroadcast(new Intent("llegando"));
                        }
                    });

                }   else if (title.equals("noti")) {

                    // Uses the same availability and vehicle-type filters as "servicio", but only
                    // posts a notification and opens no screen.
                    if (com.garneren.pasajero.conductor.Common.Common.esti.equals("Disponible")) {

                        if (tipo_vehiculo.equals(tipo)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                shownotiservicioo(nombre);
                            } else {
                                shownotiservicio(nombre);
                            }
                        }

                    }


                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Pre-API 26 notice that the client accepted the fare. It uses the channel-less builder and a
     * PendingIntent over an empty Intent.
     */
    private void aceptado(String nombre) {
        Intent i = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, i, PendingIntent.FLAG_ONE_SHOT );

        NotificationCompat.Builder mNotifyBuilder;
        NotificationManager mNotificationManager;

        mNotifyBuilder = new NotificationCompat.Builder(getBaseContext());
        mNotifyBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.logoe)
                .setContentTitle("Servicio Aceptado")
                .setContentText("El cliente acepto su tarifa")
                .setContentIntent(pendingIntent);
        mNotificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = 2;
        // Id 2 is shared by the accept, reject, new-service, arriving-passenger and pre-26 message
        // notices, so each one replaces whichever of them is showing. For example, "aceptado"
        // followed by "rechazado" leaves only the rejection.
        mNotificationManager.notify(notificationId, mNotifyBuilder.build());




    }

    /**
     * Pre-API 26 form of the driver-side chat notice, prefixing the text with "Su pasajero dice:
     * ".
     */
    private void shownotificacionchatc(String mensaje) {
        Intent i = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, i, PendingIntent.FLAG_ONE_SHOT );

        NotificationCompat.Builder mNotifyBuilder;
        NotificationManager mNotificationManager;

        mNotifyBuilder = new NotificationCompat.Builder(getBaseContext());
        mNotifyBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.logoe)
                .setContentTitle("Chat de pasajero")
                .setContentText("Su pasajero dice: "+mensaje)
                .setContentIntent(pendingIntent);
        mNotificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = 5;
        mNotificationManager.notify(notificationId, mNotifyBuilder.build());
    }

    /**
     * API 26+ driver-side chat notice. Tapping it opens MessageActivityc with the sender's ids as
     * extras.
     */
    private void shownotificacionchatoc(String customerco, String idco, String mensaje) {

        Intent mainIntent = new Intent(this, MessageActivityc.class);
        mainIntent.putExtra("userid",idco);
        mainIntent.putExtra("tokensito",customerco);

        int icon = R.drawable.logoe;
        // Request code 0 and the same target class mean an existing matching PendingIntent is
        // returned; FLAG_UPDATE_CURRENT replaces its extras with this sender's.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);//flag inmutable
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        String CHANNEL_ID = "Chat";// The id of the channel.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id "Chat" is shared with the passenger chat. Recreating an existing channel only
            // updates its name, here the latest message text, and the settings below apply only
            // when the channel is first created.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, mensaje, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setShowBadge(true);
            mNotifyMgr.createNotificationChannel(notificationChannel);
        }
        mBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setVibrate(new long[] { 0, 1000, 500, 1000 })
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setSmallIcon(icon)
                .setContentIntent(contentIntent)
                .setContentTitle("Chat")
                .setContentText("Pasajero dice: "+mensaje);
        // Fixed id 5 means each new chat message replaces the previous one, whichever side sent
        // it.
        mNotifyMgr.notify(5, mBuilder.build());
    }

    /**
     * API 26+ accept notice. Using the client's name as the channel id creates a separate channel
     * for each distinct name, for example two clients with different names yield two entries in
     * the app's channel settings.
     */
    private void aceptadooreo(String nombre) {
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ID = nombre;// The id of the channel.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, nombre+" El cliente acepto su tarifa", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(true);
            mNotifyMgr.createNotificationChannel(notificationChannel);
        }
        mBuilder.setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.logoe)
                .setContentTitle("Servicio aceptado")
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText("☺️"+nombre+" El cliente acepto su tarifa"))
                .setContentInfo("Servicio aceptado");
        // No content intent is set, so tapping only dismisses it through auto-cancel.
        mNotifyMgr.notify(2, mBuilder.build());
    }

 /**
  * Pre-API 26 reject notice with fixed text; it replaces any other id-2 notification.
  */
 private void rechazado(String nombre) {
        Intent i = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, i, PendingIntent.FLAG_ONE_SHOT );

        NotificationCompat.Builder mNotifyBuilder;
        NotificationManager mNotificationManager;

        mNotifyBuilder = new NotificationCompat.Builder(getBaseContext());
        mNotifyBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.logoe)
                .setContentTitle("Oferta rechazada")
                .setContentText("Oferta rechazada")
                .setContentIntent(pendingIntent);
        mNotificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = 2;
        mNotificationManager.notify(notificationId, mNotifyBuilder.build());




    }

    /**
     * API 26+ reject notice, following the accept variant: a channel per client name and id 2, so
     * it replaces a pending acceptance.
     */
    private void rechazadooreo(String nombre) {
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ID = nombre;// The id of the channel.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, nombre+" rechazo su oferta de viaje", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(true);
            mNotifyMgr.createNotificationChannel(notificationChannel);
        }
        mBuilder.setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.logoe)
                .setContentTitle("Oferta rechazada")
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText("☹️"+nombre+" ha rechazado su oferta de viaje"))
                .setContentInfo("Oferta rechazada");
        mNotifyMgr.notify(2, mBuilder.build());
    }

    /**
     * Pre-API 26 new-service notice shown when "noti" passes both driver filters.
     */
    private void shownotiservicio(String nombre) {
        Intent i = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, i, PendingIntent.FLAG_ONE_SHOT );

        NotificationCompat.Builder mNotifyBuilder;
        NotificationManager mNotificationManager;

        mNotifyBuilder = new NotificationCompat.Builder(getBaseContext());
        mNotifyBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.logoe)
                .setContentTitle("🚖 Nuevo Servicio 🚖")
                .setContentText(nombre+" solicita un servicio de taxi 🚖 ☺")
                .setContentIntent(pendingIntent);
        mNotificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = 2;
        mNotificationManager.notify(notificationId, mNotifyBuilder.build());




    }

    /**
     * API 26+ new-service notice. Tapping it brings ChoferHome up as the only activity of a new
     * task.
     */
    private void shownotiservicioo(String nombre) {

        Intent intente = new Intent(this, ChoferHome.class);
        intente.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intente.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intente, PendingIntent.FLAG_IMMUTABLE);

        // The sound URI is built from this package name and the raw resource nuevo_servicio.
        Uri path = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.nuevo_servicio);

        // The builder's initial channel id is replaced on API 26+ below. On older versions the
        // channel is ignored and the sound set here is used directly.
        NotificationCompat.Builder noBuilder = new NotificationCompat.Builder(this, "default_notification_channel_id")
                .setSmallIcon(R.drawable.logoe)
                .setContentTitle(" 🚖 Nuevo Servicio 🚖")
                .setSound(path)
                .setContentIntent(pendingIntent)
                .setContentText("solicitan un servicio de taxi");

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Alarm usage lets the custom sound play as an alarm stream, which may apply under
            // settings that silence ordinary notification sounds.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM).build();
            NotificationChannel notificationChannel = new NotificationChannel("NOTIFICATION_CHANNEL_ID", "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            // A channel's sound and vibration are fixed once it first exists, so changing the
            // resource or pattern here does not affect devices where the channel was already
            // created.
            notificationChannel.setSound(path, audioAttributes);
            noBuilder.setChannelId("NOTIFICATION_CHANNEL_ID");
            notificationManager.createNotificationChannel(notificationChannel);
        }


        notificationManager.notify(2, noBuilder.build());


    }

    /**
     * Pre-API 26 arriving-passenger notice that shows the downloaded photo as a big picture.
     */
    private void llegandousuario(Bitmap bitmap, String nombre) {
        Intent i = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, i, PendingIntent.FLAG_ONE_SHOT );

        NotificationCompat.Builder mNotifyBuilder;
        NotificationManager mNotificationManager;

        mNotifyBuilder = new NotificationCompat.Builder(getBaseContext());
        mNotifyBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.logoe)
                .setContentTitle(nombre)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                .setContentText("El pasajero está llegando")
                .setContentIntent(pendingIntent);
        mNotificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = 2;
        mNotificationManager.notify(notificationId, mNotifyBuilder.build());



    }

    /**
     * API 26+ arriving-passenger notice. It opens DriverTracking without the trip extras the
     * "aceptado" launch supplies and uses the name as the channel id.
     */
    private void llegandousuariodooreo(Bitmap bitmap, String nombre) {
        Intent intente = new Intent(getBaseContext(), DriverTracking.class);
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0,
                intente, PendingIntent.FLAG_IMMUTABLE);


        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ID = nombre;// The id of the channel.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "El pasajero está llegando", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(true);
            mNotifyMgr.createNotificationChannel(notificationChannel);
        }
        mBuilder.setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setLargeIcon(bitmap)
                .setContentIntent(mPendingIntent)
                .setSmallIcon(R.drawable.logoe)
                .setContentTitle(nombre)
                .setContentInfo(nombre)
                .setVibrate(new long[]{1000, 1000})
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText("El pasajero está llegando"));


        // Id 1 is shared with the passenger-side arrival and trip-end notices.
        mNotifyMgr.notify(1, mBuilder.build());

    }

    /**
     * Pre-API 26 message notice with the image as a big picture; id 2 replaces any other id-2
     * notification.
     */
    private void shownotificacioncomunicadomen(Bitmap bitmap, String mensaje) {
        Intent i = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, i, PendingIntent.FLAG_ONE_SHOT );

        NotificationCompat.Builder mNotifyBuilder;
        NotificationManager mNotificationManager;

        mNotifyBuilder = new NotificationCompat.Builder(getBaseContext());
        mNotifyBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.logoe)
                .setContentTitle("Mensaje")
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                .setContentText(mensaje)
                .setContentIntent(pendingIntent);
        mNotificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = 2;
        mNotificationManager.notify(notificationId, mNotifyBuilder.build());




    }

    /**
     * API 26+ message notice. It is built by NotificationHelper and opens Notificaciones in a
     * fresh task when tapped.
     */
    private void shownotificacioncomunicado(Bitmap bitmap, String mensaje) {

        Intent i = new Intent(this, Notificaciones.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String title="Mensaje";
        NotificationHelper notificationHelper=new NotificationHelper(getBaseContext());

        Notification.Builder builder= notificationHelper.getRapiNotification(title,bitmap,mensaje,pendingIntent,defaultSoundUri);
        // The id is the current time in milliseconds truncated to int, so successive notices
        // almost always get different ids and stack instead of replacing each other.
        notificationHelper.getManager().notify((int) System.currentTimeMillis(),builder.build());
    }

    /**
     * Returns a value in [min, max] inclusive. For example, with 0 and 1000 the bound is
     * (1000-0)+1 = 1001, so nextInt gives 0..1000 and adding 0 leaves that range. Two draws of the
     * same number make one notification replace the other.
     */
    private int getRandomNumber(int min, int max) {
        return (new Random()).nextInt((max-min)+1)+min;
    }

    /**
     * API 26+ driver-arrival notice for the passenger. The incoming message becomes the channel id
     * while the text shown is fixed.
     */
    private void showArrivedNotificationAPI26 (String body) {
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ID = body;// The id of the channel.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "LLEGO", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(true);
            mNotifyMgr.createNotificationChannel(notificationChannel);
        }
        mBuilder.setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.logoe)
                .setContentTitle("Conductor esperando")
                .setContentText("🚖 Su conductor acaba de llegar 🚖")
                .setContentInfo("Tu conductor espera por ti");

        mNotifyMgr.notify(1, mBuilder.build());
    }
    /**
     * Resets the passenger's position to 1 and restarts the app from Splash; the body text is not
     * shown.
     */
    private void cancelandousuario(String body) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(getString(R.string.posicion),1);
        editor.commit();

        Intent i = new Intent(this,Splash.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Pre-API 26 driver-arrival notice that shows the incoming message text under the title
     * "LLEGO".
     */
    private void showArrivedNotification(String body) {
        Intent i = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, i, PendingIntent.FLAG_ONE_SHOT );

        NotificationCompat.Builder mNotifyBuilder;
        NotificationManager mNotificationManager;

        mNotifyBuilder = new NotificationCompat.Builder(getBaseContext());
        mNotifyBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.logoe)
                .setContentTitle("LLEGO")
                .setContentText(body)
                .setContentIntent(pendingIntent);
        mNotificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = 1;
        mNotificationManager.notify(notificationId, mNotifyBuilder.build());

    }

    /**
     * Blocking download of an image. Any failure, such as a null or malformed URL, a network error
     * or an HTTP error when reading, is printed and yields null. Because it performs network I/O
     * it must not be called on the main thread.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            // The connection is wrapped by Firebase Performance Monitoring so the request is
            // recorded in its network metrics.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null when the response is not a decodable image, and that null
            // is returned as is.
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        } finally {
            // Runs on both the success and failure paths, closing the connection even when the
            // input was never read.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Stores a received notice and tells open screens to reload it. The imagenurl is stored as
     * given even when the download failed.
     */
    private void sendNewPromoBroadcast(RemoteMessage remoteMessage, String imagenurl) {
        // A data-only message has no notification payload; its data's "title" and "body" are stored.
        RemoteMessage.Notification notificacion = remoteMessage.getNotification();
        String titulo = notificacion != null ? notificacion.getTitle() : remoteMessage.getData().get("title");
        String cuerpo = notificacion != null ? notificacion.getBody() : remoteMessage.getData().get("body");
        // The timestamp is formatted by Utilities.obtenerFechaActual using the stored time-zone
        // setting read in onMessageReceived.
        PushNotification pushNotification=new PushNotification(titulo,cuerpo, Utilities.obtenerFechaActual(zonahoraria),imagenurl);
        Log.e(TAG, "comunicado1: " + titulo);
        Log.e(TAG, "comunicado2: " + cuerpo);
        // The row is added before "carga" is broadcast.
        mDatabase.addNotificacion(pushNotification);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
            }
        });
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("carga"));
    }

    /**
     * Pre-API 26 trip-end notice with fixed text; the mensaje argument is not shown.
     */
    private void showfinalizaycalifica(String mensaje) {

        Intent i = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, i, PendingIntent.FLAG_ONE_SHOT );

        NotificationCompat.Builder mNotifyBuilder;
        NotificationManager mNotificationManager;

        mNotifyBuilder = new NotificationCompat.Builder(getBaseContext());
        mNotifyBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.logoe)
                .setContentTitle("Viaje finalizado")
                .setContentText("Gracias por confiar en nosotros")
                .setContentIntent(pendingIntent);
        mNotificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = 1;
        mNotificationManager.notify(notificationId, mNotifyBuilder.build());




    }

    /**
     * API 26+ trip-end notice. Its tap target is RateActivity without the "precio" extra, unlike
     * the direct launch in the DropOff branch.
     */
    private void showfinalizaycalificaO(String mensaje) {
        Intent intente = new Intent(getBaseContext(), RateActivity.class);
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, intente, PendingIntent.FLAG_IMMUTABLE);//flag inmutable


        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The incoming message is the channel id, so differing texts create differing channels,
        // all with the same name.
        String CHANNEL_ID = mensaje;// The id of the channel.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Viaje finalizado exitosamente", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(true);
            mNotifyMgr.createNotificationChannel(notificationChannel);
        }
        mBuilder.setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.logoe)
                .setContentIntent(mPendingIntent)
                .setContentTitle("Viaje finalizado exitosamente")
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText("☺️ gracias por la preferencia, somos  " + getString(R.string.app_name) + " Seguridad y garantia las 24 horas del dia"))
                .setContentInfo("Viaje finalizado exitosamente");
        mNotifyMgr.notify(1, mBuilder.build());
    }
    /**
     * Pre-API 26 proposal notice. For example, with Common.moneda "$" and precio "12" the text
     * reads "Acepta tu viaje por $ 12". It has a random id so several proposals can show at once.
     */
    private void showreporte(String nombre,String precio) {
        Intent i = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, i, PendingIntent.FLAG_ONE_SHOT );

        NotificationCompat.Builder mNotifyBuilder;
        NotificationManager mNotificationManager;

        mNotifyBuilder = new NotificationCompat.Builder(getBaseContext());
        mNotifyBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.logoe)
                .setContentTitle(""+nombre)
                .setContentText("Acepta tu viaje por "+ Common.moneda+" " +precio)
                .setContentIntent(pendingIntent);
        mNotificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = getRandomNumber(0,1000);
        mNotificationManager.notify(notificationId, mNotifyBuilder.build());




    }

    /**
     * API 26+ proposal notice. Tapping it opens MainActivity; the sender text is used as both the
     * channel id and part of the title.
     */
    private void showreporte0(String nombre,String precio) {
        Intent intente = new Intent(getBaseContext(), MainActivity.class);
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0,
                intente, PendingIntent.FLAG_IMMUTABLE);

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ID = nombre;// The id of the channel.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, nombre + " Acepte tu viaje por el precio ofrecido", NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setShowBadge(true);
            mNotifyMgr.createNotificationChannel(notificationChannel);
        }
        mBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setWhen(System.currentTimeMillis())
                .setVibrate(new long[] { 0, 1000, 500, 1000 })
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setSmallIcon(R.drawable.logoe)
                .setContentTitle(nombre + " quiere aceptar tu viaje")
                .setContentText("Acepta tu viaje por el precio ofrecido");
        // A random id in 0..1000 lets several proposals stay visible together instead of replacing
        // one another.
        mNotifyMgr.notify(getRandomNumber(0, 1000), mBuilder.build());
    }

    /**
     * Pre-API 26 passenger-side chat notice, prefixing the text with "Su conductor dice: ".
     */
    private void shownotificacionchat(String mensaje) {
        Intent i = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, i, PendingIntent.FLAG_ONE_SHOT );

        NotificationCompat.Builder mNotifyBuilder;
        NotificationManager mNotificationManager;

        mNotifyBuilder = new NotificationCompat.Builder(getBaseContext());
        mNotifyBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.logoe)
                .setContentTitle("Chat de conductor")
                .setContentText("Su conductor dice: "+mensaje)
                .setContentIntent(pendingIntent);
        mNotificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = 5;
        mNotificationManager.notify(notificationId, mNotifyBuilder.build());
    }

    /**
     * API 26+ passenger-side chat notice. It shares the "Chat" channel and id 5 with the
     * driver-side one, so a new message from either side replaces the shown one.
     */
    private void shownotificacionchato(String customerco,String idco, String mensaje) {
        Intent mainIntent = new Intent(this, MessageActivity.class);
        mainIntent.putExtra("userid", idco);
        mainIntent.putExtra("tokensito", customerco);
        // As with the driver chat, request code 0 means an existing PendingIntent to
        // MessageActivity is reused, with its extras replaced by FLAG_UPDATE_CURRENT.
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);//flag inmutable

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ID = "Chat";// The id of the channel.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, mensaje, NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setShowBadge(true);
            mNotifyMgr.createNotificationChannel(notificationChannel);
        }
        mBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setVibrate(new long[] { 0, 1000, 500, 1000 })
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setSmallIcon(R.drawable.logoe)
                .setContentIntent(mPendingIntent)
                .setContentTitle("Mensaje")
                .setContentText("conductor dice: "+mensaje);
        mNotifyMgr.notify(5, mBuilder.build());


    }

}
