package com.garneren.pasajero.usuario.Model;

/**
 * A driver's live entry under Trabajando/Disponible/<uid>. The passenger's map reads its fields
 * (estado, tipo) straight from the snapshot, so nothing is mapped here.
 */
public class Disponibilidad {

    public Disponibilidad() {
    }
}
