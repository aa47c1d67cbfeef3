package com.garneren.pasajero.usuario.Model;

/**
 * The passenger's rating of a driver, pushed under Calificacion/<uid conductor>: rates is the
 * number of stars as text, comments the chosen remarks, icon the passenger's photo.
 */
public class Rate {

    private String rates;
    private String comments;
    private String icon;

    public Rate() {
    }

    public String getRates() { return rates; }
    public void setRates(String rates) { this.rates = rates; }

    public String getComments() { return comments; }
    public void setComments(String comments) { this.comments = comments; }

    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
}
