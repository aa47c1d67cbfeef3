package com.garneren.pasajero.usuario.Service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The passenger's count of the five minutes the driver waits at the pickup (as the driver's
 * CountdownEspera), started by the "LLEGO" push. Each second "mm:ss" goes out as "VALUE" on the
 * local TIME_INFO broadcast, which servicio_aceptado shows.
 */
public class CountdownTimerService extends Service {
    public static final String TIME_INFO = "espera_conductor";
    CountDownTimer timer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (timer != null) timer.cancel();
        timer = new CountDownTimer(300000, 1000) {
            @Override
            public void onTick(long falta) {
                enviar(String.format("%02d:%02d", falta / 60000, falta / 1000 % 60));
            }

            @Override
            public void onFinish() {
                enviar("00:00");
                stopSelf();
            }
        }.start();
        return START_NOT_STICKY;
    }

    private void enviar(String valor) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(TIME_INFO).putExtra("VALUE", valor));
    }

    @Override
    public void onDestroy() {
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
