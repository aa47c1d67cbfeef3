package com.garneren.pasajero.conductor.Model;

/**
 * One rating record: rates is the number of stars as text (e.g. "4.0"), comments the chosen
 * remarks and icon the rater's photo.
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
