package com.garneren.pasajero.conductor.Model;

/**
 * A device's messaging token, stored under Tokens/<uid> as {"token": ...} (usuario.Model.Token)
 * so that others can send it pushes.
 */
public class Token extends com.garneren.pasajero.usuario.Model.Token {

    public Token(String token) {
        setToken(token);
    }
}
