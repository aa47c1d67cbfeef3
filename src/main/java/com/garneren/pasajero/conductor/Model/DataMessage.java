package com.garneren.pasajero.conductor.Model;

import java.util.Map;

/**
 * Body of a push sent through the driver's IFCMService: the passenger side's
 * usuario.Model.DataMessage, {"to": ..., "data": {...}}.
 */
public class DataMessage extends com.garneren.pasajero.usuario.Model.DataMessage {

    public DataMessage(String to, Map<String, String> data) {
        super(to, data);
    }
}
