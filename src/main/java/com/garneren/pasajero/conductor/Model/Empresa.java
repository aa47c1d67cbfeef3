package com.garneren.pasajero.conductor.Model;

/**
 * A partner company from Empresas/<key>; icono is its logo address.
 */
public class Empresa {

    private String icono;

    public Empresa() {
    }

    public String getIcono() { return icono; }
    public void setIcono(String icono) { this.icono = icono; }
}
