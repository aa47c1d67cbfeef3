/*
 * Gives access to the system NotificationManager and to one notification channel for this app's
 * notifications. On Android O and later the constructor registers the channel with default
 * importance, lights, vibration, a gray light and private lock-screen visibility.
 * getRapiNotification then returns a builder on that channel with title, big text, large icon,
 * sound, tap intent and auto-cancel, which the caller still has to build and pass to the manager.
 */
package com.garneren.pasajero.conductor.Constans;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import com.garneren.pasajero.R;

public class NotificationHelper extends ContextWrapper{

    private static final String RAPI_CHANNEL_ID = "com.altokesocio.cali.altokeusuario";
    private static final String RAPI_CHANNEL_NAME = "altoke";
    private NotificationManager manager;



    public NotificationHelper(Context base) {
        super(base);


        // Channels exist only from Android O; on older versions nothing is registered.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createChannels();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannels() {
        NotificationChannel channel = new NotificationChannel(RAPI_CHANNEL_ID, RAPI_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setLightColor(Color.GRAY);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        // Each new helper registers the same id again, which keeps the existing channel rather
        // than adding another.
        getManager().createNotificationChannel(channel);

    }

    public NotificationManager getManager() {
        if (manager == null)
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        return manager;
    }

    /**
     * The Builder constructor that takes a channel id exists only from Android O, and the
     * annotation only silences the lint check, so callers must check the version first.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public Notification.Builder getRapiNotification(String title, Bitmap icon, String notificaionText, PendingIntent contentIntent, Uri sonidos){

        return new Notification.Builder(getApplicationContext(), RAPI_CHANNEL_ID)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setSound(sonidos)
                .setLargeIcon(icon)
                .setStyle(new Notification.BigTextStyle().bigText(notificaionText))
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.logoe);
    }
}
