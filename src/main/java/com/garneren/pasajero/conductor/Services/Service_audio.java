package com.garneren.pasajero.conductor.Services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.garneren.pasajero.R;

/**
 * Rings the new-request sound in a loop while CustommerCall or CustommerDespa is shown; they end
 * it with stopService.
 */
public class Service_audio extends Service {

    MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // MediaPlayer.create returns null when the sound cannot be prepared.
        if (player == null) player = MediaPlayer.create(this, R.raw.nuevo_servicio);
        if (player != null) {
            player.setLooping(true);
            player.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.stop();
            player.release();
        }
        super.onDestroy();
    }
}
