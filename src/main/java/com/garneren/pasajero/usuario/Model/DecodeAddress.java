package com.garneren.pasajero.usuario.Model;

/**
 * Text shown on a map marker. The passenger's map only declares fields of this type.
 */
public class DecodeAddress {
}
