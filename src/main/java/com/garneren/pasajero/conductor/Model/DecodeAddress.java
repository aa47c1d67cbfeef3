package com.garneren.pasajero.conductor.Model;

/**
 * Text shown on a map marker, such as a route's "12 min\n3.4 km".
 */
public class DecodeAddress {

    private String address;

    public DecodeAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
