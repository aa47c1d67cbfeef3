package com.garneren.pasajero.usuario.Constans;

import android.content.Context;

import com.garneren.pasajero.conductor.Constans.Tiposervicio_Adapter;

/**
 * Spinner adapter for payment methods: icon and name per row, the vehicle-type spinner row
 * without its second text.
 */
public class metodopago_Adapter extends Tiposervicio_Adapter {

    public metodopago_Adapter(Context applicationContext, String[] iconos, String[] nombres) {
        super(applicationContext, iconos, nombres, new String[iconos.length]);
    }
}
