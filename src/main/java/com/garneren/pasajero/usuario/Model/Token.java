package com.garneren.pasajero.usuario.Model;

/**
 * A driver's messaging token, read from Tokens/<uid> ({"token": ...}), which the driver's side
 * writes there.
 */
public class Token {
    private String token;

    public Token() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
