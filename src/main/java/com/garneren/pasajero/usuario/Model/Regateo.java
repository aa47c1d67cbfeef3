package com.garneren.pasajero.usuario.Model;

import java.util.List;

/**
 * A passenger's ride or delivery request, written under Solicitudes/<tipo>/<uid>. Drivers read
 * the same node as conductor.Model.Regateo, so the property names of the two classes must stay
 * the same. coordenadas_* hold [lat, lng]; distancia holds the pickup geohash; timestamp is in
 * seconds.
 */
public class Regateo {

    private String nombre;
    private String direccion1;
    private String direccion2;
    /**
     * A list rather than a double[], since the database hands arrays back as lists; the tests fill
     * it with Arrays.asList(lat, lng).
     */
    private List<Double> coordenadas_inicio;
    private List<Double> coordenadas_fin;
    private String telefono;
    /**
     * An open request is written as "Pendiente"; once a driver accepts a dispatched trip, the
     * dispatch test expects "Conductor en camino" here.
     */
    private String status;
    /**
     * The accepting driver's name, for example "Rosa" under Solicitudes/despacho/p1 after the
     * dispatch test's accept.
     */
    private String conductor;
    private String precio;
    private String nota;
    private String pago;
    private String foto;
    /**
     * The passenger's trip count as an int, for example 7 in the tests, while calificacion holds a
     * rating as text, such as "4.5".
     */
    private int cantviaje;
    private String calificacion;
    private String distancia;
    private String tipo;
    private String varios;
    /**
     * Repeats the uid that is also the node's key, so a reader holding only the object still knows
     * whose request it is.
     */
    private String uidUsuario;
    private String fecha;
    /**
     * For example, the tests write the current epoch seconds minus 120, which makes a request two
     * minutes old.
     */
    private int timestamp;
    /**
     * The requesting phone's messaging token, which the tests take from FirebaseMessaging.
     */
    private String token;

    public Regateo() {
    }

    public String getNombre() { return nombre; }
    public void setNombre(String nombre) { this.nombre = nombre; }

    public String getDireccion1() { return direccion1; }
    public void setDireccion1(String direccion1) { this.direccion1 = direccion1; }

    public String getDireccion2() { return direccion2; }
    public void setDireccion2(String direccion2) { this.direccion2 = direccion2; }

    public List<Double> getCoordenadas_inicio() { return coordenadas_inicio; }
    public void setCoordenadas_inicio(List<Double> coordenadas_inicio) { this.coordenadas_inicio = coordenadas_inicio; }

    public List<Double> getCoordenadas_fin() { return coordenadas_fin; }
    public void setCoordenadas_fin(List<Double> coordenadas_fin) { this.coordenadas_fin = coordenadas_fin; }

    public String getTelefono() { return telefono; }
    public void setTelefono(String telefono) { this.telefono = telefono; }

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    public String getConductor() { return conductor; }
    public void setConductor(String conductor) { this.conductor = conductor; }

    public String getPrecio() { return precio; }
    public void setPrecio(String precio) { this.precio = precio; }

    public String getNota() { return nota; }
    public void setNota(String nota) { this.nota = nota; }

    public String getPago() { return pago; }
    public void setPago(String pago) { this.pago = pago; }

    public String getFoto() { return foto; }
    public void setFoto(String foto) { this.foto = foto; }

    public int getCantviaje() { return cantviaje; }
    public void setCantviaje(int cantviaje) { this.cantviaje = cantviaje; }

    public String getCalificacion() { return calificacion; }
    public void setCalificacion(String calificacion) { this.calificacion = calificacion; }

    public String getDistancia() { return distancia; }
    public void setDistancia(String distancia) { this.distancia = distancia; }

    public String getTipo() { return tipo; }
    public void setTipo(String tipo) { this.tipo = tipo; }

    public String getVarios() { return varios; }
    public void setVarios(String varios) { this.varios = varios; }

    public String getUidUsuario() { return uidUsuario; }
    public void setUidUsuario(String uidUsuario) { this.uidUsuario = uidUsuario; }

    public String getFecha() { return fecha; }
    public void setFecha(String fecha) { this.fecha = fecha; }

    public int getTimestamp() { return timestamp; }
    public void setTimestamp(int timestamp) { this.timestamp = timestamp; }

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
}
