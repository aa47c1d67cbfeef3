package com.garneren.pasajero.usuario.Model;

/**
 * A received announcement as stored in the passenger's SQLite table; id is the row id, 0 until
 * the row is read back.
 */
public class PushNotification {

    private int id;
    private String mTitle;
    private String mDescription;
    private String fecha;
    private String image;

    public PushNotification(int id, String title, String description, String fecha, String image) {
        this(title, description, fecha, image);
        this.id = id;
    }

    public PushNotification(String title, String description, String fecha, String image) {
        mTitle = title;
        mDescription = description;
        this.fecha = fecha;
        this.image = image;
    }

    public int getId() { return id; }

    public String getTitle() { return mTitle; }

    public String getDescription() { return mDescription; }

    public String getFecha() { return fecha; }

    public String getImage() { return image; }
}
