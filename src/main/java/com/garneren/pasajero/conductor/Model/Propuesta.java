/*
 * Plain data holder for a driver's offer. Firebase Realtime Database fills it through the empty
 * constructor and the getter and setter pairs, so each stored key must match a property name here.
 */
package com.garneren.pasajero.conductor.Model;

/**
 * A driver's offer for a request, written under Propuestas/<uid pasajero>/<uid conductor>.
 * timestamp is in seconds; preciopropuesta is the price the driver offers.
 */
public class Propuesta {

    private String nombre;
    private String empresa;
    /**
     * Seconds, not milliseconds, as the class comment states, so compare it only with other times
     * in the same unit.
     */
    private int timestamp;
    private String modelo;
    /**
     * Rating and price are kept as the text that was written and are not parsed here.
     */
    private String calificacion;
    private String preciopropuesta;
    private String tiempo;
    private String distancia;
    private String foto;
    private String uid;
    private String token;

    /**
     * Firebase needs this empty constructor to create the object before it calls the setters.
     */
    public Propuesta() {
    }

    public String getNombre() { return nombre; }
    public void setNombre(String nombre) { this.nombre = nombre; }

    public String getEmpresa() { return empresa; }
    public void setEmpresa(String empresa) { this.empresa = empresa; }

    public int getTimestamp() { return timestamp; }
    public void setTimestamp(int timestamp) { this.timestamp = timestamp; }

    public String getModelo() { return modelo; }
    public void setModelo(String modelo) { this.modelo = modelo; }

    public String getCalificacion() { return calificacion; }
    public void setCalificacion(String calificacion) { this.calificacion = calificacion; }

    public String getPreciopropuesta() { return preciopropuesta; }
    public void setPreciopropuesta(String preciopropuesta) { this.preciopropuesta = preciopropuesta; }

    public String getTiempo() { return tiempo; }
    public void setTiempo(String tiempo) { this.tiempo = tiempo; }

    public String getDistancia() { return distancia; }
    public void setDistancia(String distancia) { this.distancia = distancia; }

    public String getFoto() { return foto; }
    public void setFoto(String foto) { this.foto = foto; }

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
}
