/*
 * Holds a counter cont_ref and a string Cod. The no-argument constructor leaves them at 0 and
 * null, and the other constructor sets both.
 */
package com.garneren.pasajero.conductor.Model;

public class Referidaso {

    private int cont_ref;
    private String Cod;

    public Referidaso() { }

    public int getCont_ref() {
        return cont_ref;
    }

    public void setCont_ref(int cont_ref) {
        this.cont_ref = cont_ref;
    }

    public String getCod() {
        return Cod;
    }

    public void setCod(String cod) {
        Cod = cod;
    }

    public Referidaso(int cont_ref, String cod){
        this.cont_ref = cont_ref;
        Cod = cod;

    }
}
