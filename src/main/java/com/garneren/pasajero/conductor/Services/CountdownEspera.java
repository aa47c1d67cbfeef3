/*
 * Foreground service that runs a five-minute countdown and publishes it through local broadcasts
 * with action "time". Each tick sends an Intent whose "VALUE" extra is the remaining time as
 * mm:ss. At the end it sends the text "Ya no puedes cancelar", and when the service is destroyed
 * it sends one Intent with no extra. Every start cancels any running timer and begins again from
 * five minutes. It also sets the static flag servicecontadore and promotes the service to the
 * foreground with an "Estado: ocupado" notification. onDestroy clears the flag and stops the
 * timer, and START_NOT_STICKY keeps the system from restarting the service after it is killed.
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

import java.util.concurrent.TimeUnit;

public class CountdownEspera extends Service {
    // Broadcast action for the countdown updates
    public static final String TIME_INFO = "time";
    // Timer
    private CounterClass timere;
    /**
     * Static flag that other classes can read to tell whether this service is counting. It is set
     * in onStartCommand, cleared in onDestroy, and starts as false.
     */
    public static Boolean servicecontadore = false;

    public CountdownEspera() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        servicecontadore = true;

        // A new start replaces the countdown already running
        if (timere != null) timere.cancel();
        // 5 minutes for the countdown, each 1 seconds a onTick(..) event is called
        timere = new CounterClass(300000, 1000);
        timere.start();

            // SDK >= API26
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and later, tapping the notification opens MainActivityc.
                // FLAG_IMMUTABLE is used so the PendingIntent cannot be changed by other apps.
                Intent notificationIntent = new Intent(getBaseContext(),MainActivityc.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                // The channel must exist before startForeground on API 26 and later. Its ID must
                // match the one passed to the builder below.
                crearNotificacion();

                Notification notification = new NotificationCompat.Builder(this, "contadorServicee"+"SPERA")
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText("Estado: ocupado")
                        .setContentIntent(pendingIntent)
                        .setColor(Color.GREEN)
                        .setSmallIcon(R.drawable.logoe)
                        .build();

                // Uses notification ID 1, the same ID CountdownTimerService uses on this API
                // level.
                startForeground(1, notification);
            } else {

                // Before API 26, tapping opens DriverTracking. FLAG_CANCEL_CURRENT drops any
                // matching PendingIntent before making a new one, and the foreground ID is 19.
                Intent notificationIntent = new Intent(this, DriverTracking.class);
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                Notification notification = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.logoe)
                        .setContentText("Estado: ocupado")
                        .setContentIntent(contentIntent)
                        .build();

                startForeground(19, notification);
            }


        return START_NOT_STICKY;
    }

    /**
     * On API 26 and later, the channel is registered by createNotificationChannel. On older
     * versions nothing is done.
     */
    public void crearNotificacion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            NotificationChannel serviceChannel = new NotificationChannel(
                    "contadorServicee"+"SPERA",
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );


        }
    }
    /**
     * Registers the "contadorServicee"+"SPERA" channel at default importance. Registering an ID
     * that already exists keeps that channel and at most updates its name, so calling this on
     * every start does not duplicate it.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "contadorServicee"+"SPERA",
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    @Override
    public void onDestroy() { servicecontadore = false;
        timere.cancel();
        super.onDestroy();
        // The closing "time" broadcast carries no "VALUE" extra, which sets it apart from the tick
        // and finish broadcasts. It is sent after the timer is cancelled.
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
            // Minutes and seconds are computed with whole hours removed. For example, 299000 ms
            // gives 4 minutes and 299 − 240 = 59 seconds, shown as "04:59". The first tick arrives
            // as soon as the timer starts.
            String hms = String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
            System.out.println(hms);
            Intent intent = new Intent(TIME_INFO);
            intent.putExtra("VALUE" ,hms);
            LocalBroadcastManager.getInstance(CountdownEspera.this).sendBroadcast(intent);

        }

        @Override
        public void onFinish() {
            // Sent once, when the five minutes run out, with a fixed message in place of mm:ss.
            Intent intent = new Intent(TIME_INFO);
            intent.putExtra("VALUE" ,"Ya no puedes cancelar");
            LocalBroadcastManager.getInstance(CountdownEspera.this).sendBroadcast(intent);        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
