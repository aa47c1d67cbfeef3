/*
 * Wraps a Context to set up one notification channel and build notifications that post to it. On
 * Android O and later, the constructor registers the channel, so any builder from this class has a
 * channel to use. The NotificationManager is fetched once on first use and then reused.
 */
package com.garneren.pasajero.usuario.Constans;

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

import androidx.annotation.RequiresApi;

import com.garneren.pasajero.R;

public class NotificationHelper extends ContextWrapper {
    /**
     * Every notification built here uses this channel id, so it must match the channel registered
     * in createChannels.
     */
    private static final String RAPI_CHANNEL_ID = "com.altocio.cali.akeusuario";
    private static final String RAPI_CHANNEL_NAME = "altoke";

    private NotificationManager manager;

    public NotificationHelper(Context base) {
        super(base);
        // Channels exist only from API 26; on older versions this is skipped and nothing else is
        // set up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createChannels();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannels() {
        NotificationChannel rapiChannel = new NotificationChannel(RAPI_CHANNEL_ID,
                RAPI_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        rapiChannel.enableLights(true);
        rapiChannel.enableVibration(true);
        rapiChannel.setLightColor(Color.GRAY);
        // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
        rapiChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getManager().createNotificationChannel(rapiChannel);
    }

    /**
     * Lazily fetches the system service on first call and returns the cached instance afterwards.
     */
    public NotificationManager getManager() {
        if (manager == null)
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        return manager;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder getRapiNotification(String title, Bitmap iconoGm, String body, PendingIntent pendingIntent, Uri soundUri) {
        return new Notification.Builder(getApplicationContext(), RAPI_CHANNEL_ID)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setLargeIcon(iconoGm)
                .setStyle(new Notification.BigTextStyle().bigText(body))
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.logoe);


    }

}
