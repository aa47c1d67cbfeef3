package com.garneren.pasajero.conductor.Activities;

import com.garneren.pasajero.conductor.Constans.NotificacionesAdapter;
import com.garneren.pasajero.conductor.Model.PushNotification;
import com.garneren.pasajero.conductor.database.SqliteDatabase;
import com.garneren.pasajero.usuario.Activities.Notificaciones;

import java.util.Collections;
import java.util.List;

/**
 * The driver's stored notices ("Comunicado" pushes), newest first: the passenger's Notificaciones
 * screen on the driver's store.
 */
public class Notificacionesc extends Notificaciones {

    @Override
    protected void cargar() {
        List<PushNotification> avisos = new SqliteDatabase(this).listNotificaciones();
        Collections.reverse(avisos);
        lista.setAdapter(new NotificacionesAdapter(this, avisos));
    }
}
