package com.garneren.pasajero.usuario.Model;

/**
 * A received announcement as stored in the passenger's SQLite table, with the fields of the
 * driver's conductor.Model.PushNotification; id is the row id, 0 until the row is read back.
 */
public class PushNotification extends com.garneren.pasajero.conductor.Model.PushNotification {

    public PushNotification(int id, String title, String description, String fecha, String image) {
        super(id, title, description, fecha, image);
    }

    public PushNotification(String title, String description, String fecha, String image) {
        super(title, description, fecha, image);
    }
}
