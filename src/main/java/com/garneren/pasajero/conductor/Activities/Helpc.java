package com.garneren.pasajero.conductor.Activities;

import com.garneren.pasajero.R;
import com.garneren.pasajero.usuario.Activities.Help;

/**
 * The driver's help screen (drawer item nav_recarga): Help with the driver's text.
 */
public class Helpc extends Help {
    {
        layout = R.layout.activity_helpc;
    }
}
