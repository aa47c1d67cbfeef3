package com.garneren.pasajero.conductor.Model;

/**
 * Answer to a push sent through the driver's IFCMService, as usuario.Model.FCMResponse.
 */
public class FCMResponse extends com.garneren.pasajero.usuario.Model.FCMResponse {
}
