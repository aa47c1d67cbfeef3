package com.garneren.pasajero.conductor.Model;

/**
 * A device's messaging token, stored under Tokens/<uid> as {"token": ...} so that others can
 * send it pushes.
 */
public class Token {
    private String token;

    public Token(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
