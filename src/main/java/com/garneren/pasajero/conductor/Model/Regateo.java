package com.garneren.pasajero.conductor.Model;

/**
 * A passenger's request as read from Solicitudes/<tipo>/<uid>: the record that the passenger
 * writes as usuario.Model.Regateo, with the same properties.
 */
public class Regateo extends com.garneren.pasajero.usuario.Model.Regateo {
}
