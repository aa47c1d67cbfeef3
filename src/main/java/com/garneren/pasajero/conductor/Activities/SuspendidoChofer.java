package com.garneren.pasajero.conductor.Activities;

import com.garneren.pasajero.R;

/**
 * Shown to a driver whose account is suspended (from sign-in or ChoferHome), with the name from
 * the "nombre" extra.
 */
public class SuspendidoChofer extends NuevoChofer2 {
    {
        layout = R.layout.activity_suspendido_chofer;
        aviso = "Hola %s, tu cuenta está suspendida. Comunícate con la central para reactivarla.";
    }
}
