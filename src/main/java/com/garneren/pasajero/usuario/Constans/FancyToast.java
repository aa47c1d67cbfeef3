package com.garneren.pasajero.usuario.Constans;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helper with the type and icon arguments of the screens' calls; every type shows the
 * message as a standard toast.
 */
public class FancyToast {
    public static final int INFO = 4;

    public static Toast makeText(Context context, String message, int duration, int type, boolean androidIcon) {
        return Toast.makeText(context, message, duration);
    }
}
