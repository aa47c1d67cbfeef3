package com.garneren.pasajero.usuario.Model;

/**
 * A past trip from Usuarios/<uid>/Historial/<key>: fin is the destination text and coord_fin
 * its "lat,lng".
 */
public class direcciones {

    private String fin;
    private String coord_fin;

    public direcciones() {
    }

    public String getFin() { return fin; }
    public void setFin(String fin) { this.fin = fin; }

    public String getCoord_fin() { return coord_fin; }
    public void setCoord_fin(String coord_fin) { this.coord_fin = coord_fin; }
}
