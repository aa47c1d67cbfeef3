package com.garneren.pasajero.conductor.Activities;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.garneren.pasajero.R;
import com.garneren.pasajero.SplashGeneral;
import com.garneren.pasajero.conductor.Common.Common;
import com.garneren.pasajero.conductor.Model.User;
import com.garneren.pasajero.conductor.Services.cServiceLocation;
import com.garneren.pasajero.usuario.Model.Regateo;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.PushRelay;
import com.google.maps.directions.RouteServer;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The driver side as the app's start leaves it, and small moves of the driver's phone, for this package's tests. */
final class Conductor {

    /**
     * Registers a driver (an account and Chofer/<uid>, as MainRegistere writes them), starts the app
     * on the driver side (SplashGeneral, Splashc copying the settings into prefs) and signs in on
     * MainActivityc; returns the ChoferHome intent the sign-in starts.
     */
    static Intent ingresar(String tipo, String recarga) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PushRelay.start();
        RouteServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class); // Android creates the manifest's providers at start; tests don't
        // Animations off, as the developer setting does: Robolectric would run the 30 s bars to their end
        // in one idle, moving the clock 30 s (and with it the screens' timers).
        ValueAnimator.setDurationScale(0);
        // The sounds of res/raw play (Robolectric decodes no media of its own).
        ShadowMediaPlayer.setMediaInfoProvider(sonido -> new ShadowMediaPlayer.MediaInfo());
        // The driver side's statics outlive one test's app instance.
        cServiceLocation.serviceRunning = false;
        Common.esti = "No Disponible";
        Common.mLastLocation = null;
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword("rosa@correo.com", "secreto1");
        idle();
        User u = new User();
        u.setName("Rosa");
        u.setSituacion(true);
        u.setEstado("No Disponible");
        u.setTipo(tipo);
        u.setRecarga(recarga);
        u.setRates("4.8");
        u.setViaje(3);
        u.setAvatarperfil("");
        u.setAvatarvehiculo("");
        u.setColor("Rojo");
        u.setAño("2019");
        u.setMarca("Kia");
        u.setModelo("Rio");
        u.setPlaca("ABC123");
        u.setPhone("999888777");
        u.setEmpresa("Entregas");
        FirebaseDatabase.getInstance().getReference("Chofer").child(auth.getCurrentUser().getUid()).setValue(u);
        auth.signOut();
        idle();

        Robolectric.buildActivity(SplashGeneral.class).setup().get().findViewById(R.id.btnconductor).performClick();
        Robolectric.buildActivity(Splashc.class, abierta(Splashc.class)).setup();
        idle();
        MainActivityc login = Robolectric.buildActivity(MainActivityc.class, abierta(MainActivityc.class)).setup().get();
        ((EditText) login.findViewById(R.id.txtemail)).setText("rosa@correo.com");
        ((EditText) login.findViewById(R.id.txtclave)).setText("secreto1");
        login.findViewById(R.id.btnSignIn).performClick();
        idle();

        return abierta(ChoferHome.class);
    }

    /** A passenger's open request (this phone's token), as usuario MainActivity writes it under Solicitudes/<tipo>/<uid>. */
    static void solicitud(String tipo, String uid, double lat, double lng, String precio, String varios) {
        Regateo r = new Regateo();
        r.setNombre("Ana " + uid);
        r.setDireccion1("Av. Arequipa 100");
        r.setDireccion2("Jr. Cusco 5");
        r.setCoordenadas_inicio(Arrays.asList(lat, lng));
        r.setCoordenadas_fin(Arrays.asList(lat - 0.03, lng));
        r.setStatus("Pendiente");
        r.setPrecio(precio);
        r.setNota("");
        r.setPago("Efectivo");
        r.setCantviaje(7);
        r.setCalificacion("4.5");
        r.setTipo(tipo);
        r.setVarios(varios);
        r.setUidUsuario(uid);
        r.setTimestamp((int) (System.currentTimeMillis() / 1000) - 120);
        r.setToken(FirebaseMessaging.getInstance().getToken().getResult());
        FirebaseDatabase.getInstance().getReference("Solicitudes").child(tipo).child(uid).setValue(r);
        idle();
    }

    /** The driver's phone stands here. */
    static final double LAT = -12.0464, LNG = -77.0428;

    /** Opens ChoferHome with the sign-in's intent and switches it online, the location service running. */
    static ActivityController<ChoferHome> enLinea(Intent home) {
        ActivityController<ChoferHome> ch = Robolectric.buildActivity(ChoferHome.class, home).setup();
        idle();
        fijar(LAT, LNG);
        ch.get().findViewById(R.id.onlineOfflineSwitch).performClick();
        iniciado(cServiceLocation.class);
        fijar(LAT, LNG);
        return ch;
    }

    /** The next stop of a service of the given class, skipping others. */
    static void parado(Class<?> servicio) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
            if (i.getComponent().getClassName().equals(servicio.getName())) return;
        }
        throw new AssertionError(servicio.getSimpleName() + " not stopped");
    }

    /** The next screen of the given class the app starts (waiting for it), skipping others. */
    static Intent abierta(Class<?> pantalla) {
        Intent[] hallada = new Intent[1];
        esperar(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(pantalla.getName())) {
                    hallada[0] = i;
                    return true;
                }
            }
            return false;
        });
        return hallada[0];
    }

    /** Runs the service of this class the app asked for next, as Android would. */
    static <S extends Service> S iniciado(Class<S> servicio) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(servicio.getName())) return Robolectric.buildService(servicio, i).create().startCommand(0, 1).get();
        }
        throw new AssertionError(servicio.getSimpleName() + " not started");
    }

    /** A GPS fix on the phone. */
    static void fijar(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();
    }

    /** Waits for a notification with this title on the phone (pushes come through the local relay). */
    static void avisado(String titulo) {
        NotificationManager avisos = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        esperar(() -> shadowOf(avisos).getAllNotifications().stream().anyMatch(n -> titulo.equals(shadowOf(n).getContentTitle())));
    }

    static DataSnapshot leer(String ruta) {
        DataSnapshot[] out = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(ruta).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return out[0];
    }

    /** Idles the main looper until the condition holds (answers of the local servers come on other threads). */
    static void esperar(BooleanSupplier hecho) {
        for (int i = 0; i < 100; i++) {
            if (hecho.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
        throw new AssertionError("timed out");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
