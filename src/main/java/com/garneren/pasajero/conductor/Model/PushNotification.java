/*
 * Holds one push notification's id, title, description, date string and image value. One
 * constructor sets the id and the other leaves it at 0.
 */
package com.garneren.pasajero.conductor.Model;

public class PushNotification {

    private int id;
    private String fecha;
    private String mTitle;
    private String image;
    private String mDescription;

    public int getId() { return id;    }

    public void setId(int id) { this.id = id;    }


    /**
     * The title and description properties are backed by the fields mTitle and mDescription.
     */
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setFecha(String fecha) { this.fecha=fecha;    }

    public String getFecha() {
        return fecha;
    }

    public void setImage(String image) { this.image=image;    }

    public String getImage() {
        return image;
    }

    public PushNotification(int id, String title, String description, String fecha, String image) {
        this.id = id;
        this.image = image;
        mTitle = title;
        mDescription = description;
        this.fecha = fecha;
    }

    /**
     * Works like the five-argument constructor without the id, which stays 0. There is no
     * no-argument constructor.
     */
    public PushNotification(String title, String description,String fecha, String image) {
        mTitle = title;
        this.image = image;
        mDescription = description;
        this.fecha = fecha;

    }

}
