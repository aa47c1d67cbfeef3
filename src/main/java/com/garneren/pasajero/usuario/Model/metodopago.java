package com.garneren.pasajero.usuario.Model;

/**
 * A payment method from Metodo_pago/<key>. The records there use the capitalised keys "Nombre"
 * and "Icono" (icon address), so the fields carry those exact names and the database fills them
 * directly.
 */
public class metodopago {

    private String Nombre;
    private String Icono;

    public metodopago() {
    }

    public String getNombre() { return Nombre; }

    public String getIcono() { return Icono; }
}
