/*
 * Plain data holder for one trip history entry, with a no-argument constructor, an all-fields
 * constructor, and a getter and setter for each of its thirteen fields. Nothing is validated or
 * derived: each setter stores its argument and each getter returns the stored value or reference.
 */
package com.garneren.pasajero.conductor.Model;

import java.util.List;

public class Historial {

    private String pasajero;
    private String inicio;
    private String fin;
    /**
     * This is a raw List with no element type, so callers must cast its elements. It is kept apart
     * from coord_inicio, and setting one does not change the other.
     */
    private List Coordenadas_inicio;
    private List Coordenadas_fin;
    private String precio;
    private String foto;
    private String fecha;
    private String coord_inicio;
    private String coord_fin;
    private String comision;
    private String conductor;
    /**
     * Held as an int, so values above 2,147,483,647 do not fit.
     */
    private int timestamp;

    /**
     * Leaves every String and List null and timestamp at 0, so values arrive only through the
     * setters.
     */
    public Historial() {

    }

    public String getComision() {
        return comision;
    }

    public void setComision(String comision) {
        this.comision = comision;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public String getConductor() {
        return conductor;
    }

    public void setConductor(String conductor) {
        this.conductor = conductor;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public String getPasajero() {
        return pasajero;
    }

    public void setPasajero(String pasajero) {
        this.pasajero = pasajero;
    }

    public String getInicio() {
        return inicio;
    }

    public void setInicio(String inicio) {
        this.inicio = inicio;
    }

    public String getFin() {
        return fin;
    }

    public void setFin(String fin) {
        this.fin = fin;
    }

    public String getPrecio() {
        return precio;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getCoord_inicio() {
        return coord_inicio;
    }

    public void setCoord_inicio(String coord_inicio) {
        this.coord_inicio = coord_inicio;
    }

    public String getCoord_fin() {
        return coord_fin;
    }

    public void setCoord_fin(String coord_fin) {
        this.coord_fin = coord_fin;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object.
     */
    public List getCoordenadas_inicio() {
        return Coordenadas_inicio;
    }

    public void setCoordenadas_inicio(List coordenadas_inicio) {
        Coordenadas_inicio = coordenadas_inicio;
    }

    public List getCoordenadas_fin() {
        return Coordenadas_fin;
    }

    public void setCoordenadas_fin(List coordenadas_fin) {
        Coordenadas_fin = coordenadas_fin;
    }

    /**
     * Arguments come in a different order from the fields: foto first, pasajero seventh and the
     * two lists last. Most of them are Strings, so swapped arguments still compile, and callers
     * must match this exact order.
     */
    public Historial(String foto_, String iniciov, String finv, String precioo, String fechav, String conductor_, String pasajerov, String comision_, int timestamp_, String coord_inicio_, String coord_fin_, List coordenadas_inicio, List coordenadas_fin) {
        pasajero = pasajerov;
        inicio = iniciov;
        fin = finv;
        coord_inicio = coord_inicio_;
        coord_fin = coord_fin_;
        Coordenadas_inicio = coordenadas_inicio;
        Coordenadas_fin = coordenadas_fin;
        timestamp = timestamp_;
        precio = precioo;
        fecha = fechav;
        comision = comision_;
        foto = foto_;
        conductor = conductor_;

    }
}
