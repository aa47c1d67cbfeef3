package com.garneren.pasajero.usuario.Service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Activities.Splashc;
import com.garneren.pasajero.usuario.Common.Common;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.PushRelay;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.maps.directions.RouteServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * One trip's two phones on this app instance, as their sign-ins leave them: the driver
 * conductor1 (Rosa) and the passenger pasajero1 (Ana), both reached at this instance's token.
 */
public final class Viaje {
    public static final String CONDUCTOR = "conductor1", PASAJERO = "pasajero1";
    public static String token;

    /** Starts the stand-in servers and writes both sides' prefs and records. */
    public static Application preparar() {
        PushRelay.start();
        RouteServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The host decodes no sound; every sound the app plays is taken as one second long.
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        token = FirebaseMessaging.getInstance().getToken().getResult();
        com.garneren.pasajero.conductor.Common.Common.esti = "Disponible";
        com.garneren.pasajero.conductor.Services.CountdownTimerService.servicecontador = false;
        Common.estado_pasajero = "libre";
        // The app's start: the splash copies the back office's settings (moneda, comision 10 %, key, ...) into prefs.
        Robolectric.buildActivity(Splashc.class).setup();
        idle();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        String[] prefs = {"id_conductor", CONDUCTOR, "nombre_conductor", "Rosa", "tokenmio", token, "vehiculo_conductor", "Taxi",
                "comision_conductor", "20", "viaje_conductor", "3",
                "uid_usuario", PASAJERO, "mitoken", token, "cliente", "Ana", "telefono", "987654321", "foto_cliente", "",
                "iniciolat", "-12.046", "iniciolng", "-77.042", "finlat", "-12.12", "finlng", "-77.03",
                "nombredir1", "Av. Lima 100", "nombredir2", "Jr. Cusco 200", "enviotipaso", "Taxi"};
        android.content.SharedPreferences.Editor e = app.getSharedPreferences("misesion", 0).edit().putInt(app.getString(R.string.viajesusuario), 2);
        for (int i = 0; i < prefs.length; i += 2) {
            e.putString(app.getString(app.getResources().getIdentifier(prefs[i], "string", app.getPackageName())), prefs[i + 1]);
        }
        e.commit();
        Map<String, Object> chofer = new HashMap<>();
        String[] datos = {"name", "Rosa", "marca", "Kia", "modelo", "Rio", "color", "Rojo", "placa", "ABC123", "phone", "999888777", "rates", "5", "recarga", "20"};
        for (int i = 0; i < datos.length; i += 2) chofer.put(datos[i], datos[i + 1]);
        FirebaseDatabase.getInstance().getReference("Chofer").child(CONDUCTOR).setValue(chofer);
        FirebaseDatabase.getInstance().getReference("Tokens").child(CONDUCTOR).child("token").setValue(token);
        FirebaseDatabase.getInstance().getReference("Usuarios").child(PASAJERO).child("viajes").setValue(2);
        idle();
        return app;
    }

    /** A push as the other phone or the back office sends it: data, and a notification title and body if given. */
    public static void push(Map<String, String> data, String... notificacion) throws Exception {
        JsonObject m = new JsonObject();
        m.addProperty("to", token);
        m.add("data", new Gson().toJsonTree(data));
        if (notificacion.length == 2) {
            JsonObject n = new JsonObject();
            n.addProperty("title", notificacion[0]);
            n.addProperty("body", notificacion[1]);
            m.add("notification", n);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(Common.fcmURL + "fcm/send").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(m.toString().getBytes(StandardCharsets.UTF_8));
        c.getInputStream().close();
        idle();
    }

    public static Map<String, String> datos(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** The next screen the app started of the given class, skipping others. */
    public static Intent abierta(Class<?> pantalla) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(pantalla.getName())) return i;
        }
        throw new AssertionError(pantalla.getSimpleName() + " not started");
    }

    /** Waits for the app (a push on its way) to start a screen, then as abierta. */
    public static Intent abrir(Class<?> pantalla) throws InterruptedException {
        esperar(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return abierta(pantalla);
    }

    public static Object leer(String ruta) {
        Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference(ruta).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return out[0];
    }

    /** Idles the main looper until the condition holds (the local servers answer on other threads). */
    public static void esperar(BooleanSupplier hecho) throws InterruptedException {
        for (int i = 0; i < 100 && !hecho.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        if (!hecho.getAsBoolean()) throw new AssertionError("timed out");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
