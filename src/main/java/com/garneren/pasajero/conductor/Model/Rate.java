package com.garneren.pasajero.conductor.Model;

/**
 * One rating record under Calificacion/<uid>, as the passenger writes it (usuario.Model.Rate).
 */
public class Rate extends com.garneren.pasajero.usuario.Model.Rate {
}
