/*
 * Plain data holder for one user account with thirty-three fields: identity and contact data,
 * vehicle data, image values for several documents, dates, four int counters and a boolean
 * situacion. The no-argument constructor leaves every field at its default, and the long
 * constructor assigns every field from the argument of the same name. Nothing is checked or
 * derived, and each accessor only reads or writes its one field.
 */
package com.garneren.pasajero.conductor.Model;

public class User {

    private String name;
    private String email;
    private String password;
    /**
     * imei is kept as a String, so leading zeros and its exact text are preserved.
     */
    private String imei;
    private String uid;
    private String phone;
    private String estado;
    private String placa;
    private String modelo;
    /**
     * rates is a String, not a number, so any arithmetic on it needs parsing by the caller.
     */
    private String rates;
    private String color;
    /**
     * The avatar fields hold String values only, and this class loads no images.
     */
    private String avatarperfil;
    private String avatarvehiculo;
    private String avatarcirculacion;
    private String avatarlicencia;
    private String avatarrtv;
    private String ine;
    private String avatartarjetac;
    /**
     * timestamp and timeModificacion are ints, capped at 2,147,483,647.
     */
    private int timestamp;
    private String marca;

    private String fecha;
    private String año;

    //Adicional
    private String tipo;
    private String empresa;
    private String ciudad;
    private String avatarfotocheck;
    private String fechaModificacion;
    private int timeModificacion;
    private String adicional;
    /**
     * recarga and adicional are Strings, so any numeric meaning they carry has to be parsed by
     * callers.
     */
    private String recarga;
    private boolean situacion;
    private int viaje;
    private int cupon;

    /**
     * Leaves every String null, the four int fields at 0 and situacion false, so a User built this
     * way holds no values until its setters run.
     */
    public User() { }


    /**
     * Takes thirty-three arguments in an order unrelated to the field order, with ciudad first and
     * viaje last. Twenty-eight of them are Strings, so swapping two of them still compiles and
     * silently stores values in the wrong fields.
     */
    public User(String ciudad, String ine, String avatartarjetac, String uid, String empresa, String avatarfotocheck, int cupon, boolean situacion, String adicional, String fechaModificacion, String avatarrtv, String fecha, int timestamp, int timeModificacion, String recarga, String tipo, String año, String marca, String avatarperfil, String avatarvehiculo, String avatarlicencia, String avatarcirculacion, String imei, String name, String phone, String placa, String modelo, String rates, String color, String email, String password,String estado, int viaje){
        this.name = name;

        this.ciudad = ciudad;
        this.ine = ine;
        this.avatartarjetac = avatartarjetac;
        this.uid = uid;
        this.empresa = empresa;
        this.avatarfotocheck = avatarfotocheck;
        this.timestamp = timestamp;
        this.adicional = adicional;
        this.timeModificacion = timeModificacion;
        this.fechaModificacion = fechaModificacion;
        this.cupon = cupon;
        this.imei = imei;
        this.tipo = tipo;
        this.año = año;
        this.fecha = fecha;
        this.recarga = recarga;
        this.marca = marca;
        this.avatarrtv = avatarrtv;
        this.phone = phone;
        this.placa = placa;
        this.modelo = modelo;
        this.rates = rates;
        this.color = color;
        this.email = email;
        this.password = password;
        this.estado = estado;
        this.avatarperfil = avatarperfil;
        this.avatarvehiculo = avatarvehiculo;
        this.avatarlicencia = avatarlicencia;
        this.avatarcirculacion = avatarcirculacion;
        this.viaje = viaje;
        this.situacion = situacion;
    }

    /**
     * fecha and timestamp are stored independently, so the two can disagree.
     */
    public String getFecha() { return fecha; }

    public void setFecha(String fecha) { this.fecha = fecha; }

    public String getAño() { return año; }

    public void setAño(String año) { this.año = año; }

    /**
     * The boolean accessor is named getSituacion, not isSituacion, and pairs with setSituacion.
     */
    public boolean getSituacion() { return situacion; }

    public void setSituacion(boolean situacion) { this.situacion = situacion; }

    /**
     * Returns the int stored at construction or by setTimestamp. No conversion from fecha takes
     * place.
     */
    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) { this.tipo = tipo; }

    public String getRecarga() {
        return recarga;
    }

    public void setRecarga(String recarga) {
        this.recarga = recarga;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getAvatarperfil() {
        return avatarperfil;
    }

    public void setAvatarperfil(String avatarperfil) {
        this.avatarperfil = avatarperfil;
    }

    public String getAvatarvehiculo() {
        return avatarvehiculo;
    }

    public void setAvatarvehiculo(String avatarvehiculo) {
        this.avatarvehiculo = avatarvehiculo;
    }

    public String getAvatarcirculacion() {
        return avatarcirculacion;
    }

    public void setAvatarcirculacion(String avatarcirculacion) {
        this.avatarcirculacion = avatarcirculacion;
    }

    public String getAvatarlicencia() {
        return avatarlicencia;
    }

    public void setAvatarlicencia(String avatarlicencia) {
        this.avatarlicencia = avatarlicencia;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getImei(){
        return imei;
    }

    /**
     * setImei stores the value without checking its length or digits.
     */
    public void setImei(String imei){this.imei = imei;}

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPlaca(){
        return placa;
    }

    public void setPlaca(String placa){
        this.placa = placa;
    }

    public String getModelo(){
        return modelo;
    }

    public void setModelo(String modelo){this.modelo = modelo; }

    public String getRates() {
        return rates;
    }

    public void setRates(String rates) {
        this.rates = rates;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEstado(){
        return estado;
    }

    public void setEstado(String estado){
        this.estado = estado;
    }

    /**
     * viaje is a plain int, and setViaje stores any value, negative ones included.
     */
    public int getViaje(){return viaje;}

    public void setViaje(int viaje){ this.viaje = viaje;}

    public String getAvatarrtv() {return  avatarrtv;}

    public void setAvatarrtv(String avatarrtv) {this.avatarrtv = avatarrtv; }

    /**
     * timeModificacion and fechaModificacion are separate fields, and setting one does not update
     * the other.
     */
    public int getTimeModificacion(){return timeModificacion;}

    public void setTimeModificacion(int timeModificacion){this.timeModificacion = timeModificacion;}

    public String getFechaModificacion(){return fechaModificacion;}

    public void setFechaModificacion(String fechaModificacion){this.fechaModificacion = fechaModificacion;}

    public String getAdicional() {
        return adicional;
    }

    public void setAdicional(String adicional) {
        this.adicional = adicional;
    }

    /**
     * cupon has no lower bound, and setCupon accepts negative values.
     */
    public int getCupon() { return cupon;}

    public void setCupon(int cupon) {this.cupon = cupon;}

    public String getAvatarfotocheck() { return avatarfotocheck;    }

    public void setAvatarfotocheck(String avatarfotocheck) {this.avatarfotocheck = avatarfotocheck;}

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getIne() {
        return ine;
    }

    public void setIne(String ine) {
        this.ine = ine;
    }

    public String getAvatartarjetac() { return avatartarjetac; }

    public void setAvatartarjetac(String avatartarjetac) { this.avatartarjetac = avatartarjetac; }

    public String getCiudad() {
        return ciudad;
    }

    /**
     * Like every setter here, setCiudad accepts null and overwrites the previous value.
     */
    public void setCiudad(String ciudad) {
        this.ciudad = ciudad;
    }

}
