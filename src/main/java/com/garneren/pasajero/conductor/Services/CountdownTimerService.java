/*
 * Foreground service that counts down Common.tiempo minutes and publishes progress through local
 * broadcasts with action "time_info". Each tick sends an Intent whose "VALUE" extra is the
 * remaining time as mm:ss. At the end it sends a late-arrival message, and when the service is
 * destroyed it sends one Intent with no extra. Every start cancels any running timer, reads
 * Common.tiempo again and restarts the count. It also sets the static flag servicecontador and
 * promotes the service to the foreground with an "Estado: ocupado" notification on channel
 * "contadorServiceChannel". onDestroy clears the flag, and START_NOT_STICKY keeps the system from
 * restarting the service after it is killed.
 */
package com.garneren.pasajero.conductor.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Activities.DriverTracking;
import com.garneren.pasajero.conductor.Activities.MainActivityc;
import com.garneren.pasajero.conductor.Common.Common;

import java.util.concurrent.TimeUnit;

public class CountdownTimerService extends Service {
    // Broadcast action for the countdown updates
    public static final String TIME_INFO = "time_info";
    // Timer
    private CounterClass timer;
    /**
     * Static flag that other classes can read to tell whether this countdown is active. It is set
     * in onStartCommand, cleared in onDestroy, and starts as false.
     */
    public static Boolean servicecontador = false;

    public CountdownTimerService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        servicecontador = true;
        // A new start replaces the countdown already running
        if (timer != null) timer.cancel();
        // Common.tiempo minutes for the countdown, each 1 seconds a onTick(..) event is called
        timer = new CounterClass(Common.tiempo*60000, 1000);
        timer.start();



            // SDK >= API26
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and later, tapping the notification opens MainActivityc through an
                // immutable PendingIntent.
                Intent notificationIntent = new Intent(getBaseContext(),MainActivityc.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                 // The channel is registered before the notification is built, because API 26 and
                 // later need it to exist. Its ID matches the builder's "contadorServiceChannel".
                 crearNotificacion();

                Notification notification = new NotificationCompat.Builder(this, "contadorServiceChannel")
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText("Estado: ocupado")
                        .setContentIntent(pendingIntent)
                        .setColor(Color.GREEN)
                        .setSmallIcon(R.drawable.logoe)
                        .build();

                // Uses notification ID 1, the same ID CountdownEspera uses on this API level.
                startForeground(1, notification);
            } else {

                // Before API 26, tapping opens DriverTracking. FLAG_CANCEL_CURRENT replaces any
                // matching PendingIntent, and the foreground ID is 109.
                Intent notificationIntent = new Intent(this, DriverTracking.class);
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                Notification notification = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.logoe)
                        .setContentText("Estado: ocupado")
                        .setContentIntent(contentIntent)
                        .build();

                startForeground(109, notification);
            }


        return START_NOT_STICKY;
    }
    /**
     * On API 26 and later, registration is delegated to createNotificationChannel. On older
     * versions nothing is done.
     */
    public void crearNotificacion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            NotificationChannel serviceChannel = new NotificationChannel(
                    "contadorServiceChannel",
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );


        }
    }
    /**
     * Registers "contadorServiceChannel" at default importance. Registering an ID that already
     * exists keeps that channel and at most updates its name.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "contadorServiceChannel",
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    @Override
    public void onDestroy() { servicecontador = false;
        timer.cancel();
        super.onDestroy();
        // The closing "time_info" broadcast carries no "VALUE" extra, unlike the tick and finish
        // broadcasts. It is sent after the timer is cancelled.
        Intent intent = new Intent(TIME_INFO);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // CounterClass for the countdown
    public class CounterClass extends CountDownTimer {
        public CounterClass(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole hours are removed before formatting, so a countdown longer than an hour shows
            // only minutes and seconds. For example, 4500000 ms is 75 minutes, and 75 − 60 = 15,
            // so it shows "15:00". Seconds are 4500 − 4500 = 0.
            String hms = String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
            System.out.println(hms);
            Intent intent = new Intent(TIME_INFO);
            intent.putExtra("VALUE" ,hms);
            LocalBroadcastManager.getInstance(CountdownTimerService.this).sendBroadcast(intent);
        }

        @Override
        public void onFinish() {
            // Sent once, when Common.tiempo minutes have passed, with a fixed message in place of
            // mm:ss.
            Intent intent = new Intent(TIME_INFO);
            intent.putExtra("VALUE" ,"Llega tarde,llame al pasajero para notificarle");
            LocalBroadcastManager.getInstance(CountdownTimerService.this).sendBroadcast(intent);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
