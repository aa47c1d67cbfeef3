package com.garneren.pasajero.usuario.Helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date helpers for the passenger side.
 */
public class Utilities {

  //fecha y hora actual "yyyy-MM-dd HH:mm:ss" en la zona horaria dada (p. ej. "America/Lima")
  public static String obtenerFechaActual(String zonaHoraria) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    simpleDateFormat.setTimeZone(TimeZone.getTimeZone(zonaHoraria));
    return simpleDateFormat.format(new Date());
  }
}
