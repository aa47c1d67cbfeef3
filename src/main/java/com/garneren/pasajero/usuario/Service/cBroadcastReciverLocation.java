package com.garneren.pasajero.usuario.Service;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/**
 * Starts and stops this side's location service, cServiceLocation, for the screens, and keeps its
 * serviceRunning flag, so that a second start is not asked for while the first is on its way.
 */
public class cBroadcastReciverLocation {
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public void iniciar() {
        cServiceLocation.serviceRunning = true;
        ContextCompat.startForegroundService(context, new Intent(context, cServiceLocation.class));
    }

    public void cerrar() {
        cServiceLocation.serviceRunning = false;
        context.stopService(new Intent(context, cServiceLocation.class));
    }
}
