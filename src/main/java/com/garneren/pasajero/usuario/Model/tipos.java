package com.garneren.pasajero.usuario.Model;

/**
 * A service type from Servicios/<key> or Repartidores/<key> with its fare: precio_base plus
 * precio_distancia per km and precio_tiempo per minute, at least precio_minimo, and
 * porcentaje_nocturno as the fraction added at night. Nombre and Icono are named as the data
 * writes them.
 */
public class tipos {

    private String Nombre;
    private double precio_base;
    private double porcentaje_nocturno;
    private double precio_minimo;
    private double precio_distancia;
    private double precio_tiempo;
    private String Icono;
    private String detalle;

    public tipos() {
    }

    public String getNombre() { return Nombre; }
    public void setNombre(String nombre) { this.Nombre = nombre; }

    public double getPrecio_base() { return precio_base; }
    public void setPrecio_base(double precio_base) { this.precio_base = precio_base; }

    public double getPorcentaje_nocturno() { return porcentaje_nocturno; }
    public void setPorcentaje_nocturno(double porcentaje_nocturno) { this.porcentaje_nocturno = porcentaje_nocturno; }

    public double getPrecio_minimo() { return precio_minimo; }
    public void setPrecio_minimo(double precio_minimo) { this.precio_minimo = precio_minimo; }

    public double getPrecio_distancia() { return precio_distancia; }
    public void setPrecio_distancia(double precio_distancia) { this.precio_distancia = precio_distancia; }

    public double getPrecio_tiempo() { return precio_tiempo; }
    public void setPrecio_tiempo(double precio_tiempo) { this.precio_tiempo = precio_tiempo; }

    public String getIcono() { return Icono; }
    public void setIcono(String icono) { this.Icono = icono; }

    public String getDetalle() { return detalle; }
    public void setDetalle(String detalle) { this.detalle = detalle; }
}
