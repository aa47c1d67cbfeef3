/*
 * Handles incoming push messages on the driver side. Each message's data map is read, but only
 * messages whose "solicitud" value is "Comunicado" are acted on. For those, the picture at the
 * "image" URL is downloaded into the bitmap field, and the announcement is saved to
 * SqliteDatabase. A local "carga" broadcast is then sent, and a notification titled "Comunicado"
 * is shown with that picture and the "body" text: through NotificationHelper on API 26 and later,
 * or through NotificationCompat before that. onMessageReceived sets up the database and time-zone
 * fields that sendNewPromoBroadcast reads, so it must run first. New registration tokens are only
 * logged.
 */
package com.garneren.pasajero.conductor.Service;

import static android.content.ContentValues.TAG;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Activities.Notificacionesc;
import com.garneren.pasajero.conductor.Constans.NotificationHelper;
import com.garneren.pasajero.conductor.Model.PushNotification;
import com.garneren.pasajero.conductor.database.SqliteDatabase;
import com.garneren.pasajero.conductor.utils.MobUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class MyFirebaseMessaging extends FirebaseMessagingService {
    /**
     * Last downloaded announcement picture. It is written in onMessageReceived and handed to the
     * notification builders, and it is null when the download or decode failed.
     */
    Bitmap bitmap;
    private SqliteDatabase mDatabase;
    SharedPreferences pref;
    /**
     * Time zone text read from the "misesion" preferences on each message, or empty when none is
     * stored. sendNewPromoBroadcast uses it to date the saved notification.
     */
    String zonahoraria;
    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        Log.e("NEW_TOKEN", s);
    }

    /** Runs this handling for a message that the app's declared messaging service received. */
    public static void recibir(Context context, RemoteMessage remoteMessage) {
        MyFirebaseMessaging servicio = new MyFirebaseMessaging();
        // Gives the hand-made instance a Context, so that getString, getSharedPreferences,
        // getApplicationContext and system services work inside onMessageReceived.
        servicio.attachBaseContext(context);
        servicio.onMessageReceived(remoteMessage);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // The database handle and preferences are rebuilt for every message, because this method
        // is the only place that sets them.
        mDatabase = new SqliteDatabase(this);
        pref = this.getApplicationContext().getSharedPreferences("misesion", MODE_PRIVATE);
        zonahoraria = pref.getString(getString(R.string.zona_horaria),"");
        String lat,lng,lat2,lng2;
        String customer=null,precio=null,tiempo=null,nombre,direccion1,direccion2,metodo,telefono=null,solicitud=null,calificacion,viajes,varios,foto=null,instruccion=null,uid,body=null,customer2;
        String image=null;
        try{
            Log.e(TAG, "FCM CONDUCTOR: "+remoteMessage );
            // Every value is read from the data map. A message without a "solicitud" key makes the
            // equals call below throw, so that message ends in the catch block and is only logged.
            if (remoteMessage.getData() != null) {
                Map<String,String> data = remoteMessage.getData();
                customer = data.get("customer");
                customer2 = data.get("customer2");
                lat = data.get("lat");
                 tiempo = data.get("tiempo");
                 precio = data.get("precio");
                lng = data.get("lng");
                lat2 = data.get("lat2");
                 lng2 = data.get("lng2");
                 nombre = data.get("nombre");
                 telefono = data.get("telefono");
                 solicitud = data.get("solicitud");
                 image = data.get("image");
                 metodo = data.get("metodo");
                 foto = data.get("foto");
                 instruccion = data.get("instruccion");
                 uid = data.get("uid");
                 body = data.get("body");
                 direccion2 = data.get("direccion2");
                 direccion1 = data.get("direccion1");
                 calificacion = data.get("calificacion");
                 viajes = data.get("viajes");
                 varios = data.get("varios");
                if (solicitud.equals("Comunicado")){
                    // The download runs on the calling thread, before anything is stored or shown.
                    bitmap = getBitmapfromUrl(image);
                    // The announcement is stored and broadcast before the system notification is
                    // posted.
                    sendNewPromoBroadcast(remoteMessage,image);
                    // API 26 and later need a notification channel, which the helper path
                    // supplies. Older versions use the builder without a channel.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        showArrivedNotificationAPI26(bitmap,body);
                    }
                    else{
                        showArrivedNotification(bitmap,body);
                    }
                }
            }
        }
        catch (Exception e) {
            // Any failure while handling a message, whether download, database or notification, is
            // printed and logged here, and is never rethrown.
            e.printStackTrace();
            Log.e(TAG, "nollego: "+remoteMessage);
        }
    }
    /**
     * Opens an HTTP connection to imageUrl and decodes the response stream with BitmapFactory,
     * which yields null for data it cannot decode. Any exception, including a null or malformed
     * URL or a URL whose connection is not an HttpURLConnection, is printed and returns null. The
     * finally block disconnects whether the call succeeds or fails.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {

        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        } finally {
            if (connection != null) connection.disconnect();
        }
    }
    private void sendNewPromoBroadcast(RemoteMessage remoteMessage,String image) {
        // Title and body come from the message's notification payload, or from the data map's
        // "title" and "body" for a data-only message. The date is formatted using the stored time zone.
        RemoteMessage.Notification notificacion = remoteMessage.getNotification();
        String titulo = notificacion != null ? notificacion.getTitle() : remoteMessage.getData().get("title");
        String cuerpo = notificacion != null ? notificacion.getBody() : remoteMessage.getData().get("body");
        PushNotification mPushNotification = new PushNotification(titulo, cuerpo,MobUtils.obtenerFechaActual(zonahoraria),image);
        Log.e(TAG, "comunicado1: "+ titulo);
        Log.e(TAG, "comunicado2: "+ cuerpo);
        mDatabase.addNotificacion(mPushNotification);
        new Handler(Looper.getMainLooper()).post(new Runnable(){
            @Override
            public void run() {
            }
        });
        // A local broadcast with action "carga" and no extras reaches only receivers registered
        // with LocalBroadcastManager in this process. By then the row above is already in the
        // database.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("carga"));
    }
    private void showArrivedNotification(Bitmap image,String body) {
        // Before API 26 the fixed ID 2 makes each announcement replace the previous one.
        // Tapping opens Notificacionesc, as on the API 26 path. FLAG_ONE_SHOT lets the PendingIntent
        // fire only once.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getBaseContext(), 0, new Intent(this, Notificacionesc.class), PendingIntent.FLAG_ONE_SHOT);
        // The one-argument builder sets no channel, which is why this path is used only below API
        // 26.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext());
        Notification notification = builder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.logoe)
                .setContentTitle("Comunicado")
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image))
                .setContentText(body)
                .setContentIntent(resultPendingIntent)
                .build();
        NotificationManager manager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(2, notification);
    }
    private void showArrivedNotificationAPI26(Bitmap image,String body) {
        Intent contentIntent = new Intent(this, Notificacionesc.class);
        // NEW_TASK together with CLEAR_TASK opens Notificacionesc as the root of a fresh task,
        // clearing whatever task was there.
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
        // replaces its extras. FLAG_IMMUTABLE stops other apps from changing it.
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationHelper mNotificationHelper = new NotificationHelper(getBaseContext());
        Notification.Builder builder = mNotificationHelper.getRapiNotification("Comunicado",image,
                body,
                pendingIntent,
                defaultSoundUri);
        // The ID comes from the current time in milliseconds, cut to its low 32 bits, so it can be
        // negative. Each announcement therefore normally gets its own entry instead of replacing
        // the last one.
        mNotificationHelper.getManager().notify((int)System.currentTimeMillis(), builder.build());
    }
}
