package com.garneren.pasajero.conductor.Model;

/**
 * Answer to a push sent through IFCMService: success is 1 when the token was known and the message
 * accepted, 0 otherwise.
 */
public class FCMResponse {
    public int success;
}
