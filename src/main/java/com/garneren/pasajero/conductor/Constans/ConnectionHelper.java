/*
 * Reports whether the active network, as ConnectivityManager sees it, exists and is connected.
 */
package com.garneren.pasajero.conductor.Constans;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a working network connection.
 */
public class ConnectionHelper {

    private final Context context;

    public ConnectionHelper(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives a null NetworkInfo, so that case returns false before
        // isConnected is asked.
        return info != null && info.isConnected();
    }
}
