package com.garneren.pasajero.conductor.Common;

import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.CountDownTimer;

import com.garneren.pasajero.conductor.Model.User;
import com.garneren.pasajero.conductor.Remote.IFCMService;
import com.garneren.pasajero.conductor.Remote.IGoogleAPI;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

/**
 * The driver side's shared state, the writes that publish the driver's and a trip's state, and
 * the clients for pushes and routes (on the addresses set in the passenger side's Common).
 */
public class Common {
    /** The signed-in driver's uid, also the driver's folder in Storage. */
    public static String ID;
    public static String TOKEN_FB;
    public static User currentUser;
    /** "Disponible", "No Disponible", "Ocupado" or "Suspendido"; offline until the driver goes online. */
    public static String esti = "No Disponible";
    public static boolean isReady;
    public static ArrayList<String> arrayList = new ArrayList<>();
    /** Minutes counted down while the driver is on the way to the passenger. */
    public static int tiempo;
    /** The first fix of the driver's home screen. */
    public static double milat, milng;
    /** The newest fix of the location service. */
    public static Location mLastLocation;
    public static FusedLocationProviderClient mFusedLocationClient;
    public static LocationCallback locationCallback;
    public static CountDownTimer countDownTimer, countDownTimerbb, countDownTimerdeteniendo;

    /** Publishes the driver's state as Chofer/<uid>/estado, which the home screen reads back at start. */
    public static void cambio_estado(String uid, String estado) {
        FirebaseDatabase.getInstance().getReference("Chofer").child(uid).child("estado").setValue(estado);
    }

    /** Sets the passenger's Usuarios/<uid>/estado; drivers accept only a "libre" passenger. */
    public static void cambio_estado_usuario(String uid, String estado) {
        FirebaseDatabase.getInstance().getReference("Usuarios").child(uid).child("estado").setValue(estado);
    }

    /** Moves the request Solicitudes/<tipo>/<uid> out of "Pendiente", so other drivers no longer list it. */
    public static void cambio_solicitud(String estado, String uid, String tipo) {
        FirebaseDatabase.getInstance().getReference("Solicitudes").child(tipo).child(uid).child("status").setValue(estado);
    }

    /** Names the driver who took the request Solicitudes/<tipo>/<uid> (its "conductor"). */
    public static void enviamiinfo(String nombre, String uid, String tipo) {
        FirebaseDatabase.getInstance().getReference("Solicitudes").child(tipo).child(uid).child("conductor").setValue(nombre);
    }

    /** Largest power of two that keeps the decoded image at least reqWidth x reqHeight. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth)
            inSampleSize *= 2;
        return inSampleSize;
    }

    public static IFCMService getFCMService() {
        return com.garneren.pasajero.usuario.Common.Common.fcm().create(IFCMService.class);
    }

    public static IGoogleAPI getGoogleAPI() {
        return com.garneren.pasajero.usuario.Common.Common.google().create(IGoogleAPI.class);
    }
}
