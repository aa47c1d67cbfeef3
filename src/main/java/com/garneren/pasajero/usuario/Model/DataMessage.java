package com.garneren.pasajero.usuario.Model;

import java.util.Map;

/**
 * Body of a push sent through IFCMService: the receiver's messaging token and the key/value data
 * its messaging service reads. Gson writes it as {"to": ..., "data": {...}}.
 */
public class DataMessage {
    public String to;
    public Map<String, String> data;

    public DataMessage(String to, Map<String, String> data) {
        this.to = to;
        this.data = data;
    }
}
