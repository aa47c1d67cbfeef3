/*
 * Drives one trip across both phones inside a single Robolectric process, with the Viaje helpers
 * and the shared CONDUCTOR and PASAJERO ids tying the two sides together. aceptar plays the
 * passenger taking an offer. The driver-side tests then build activities from the intents it
 * yields and from data in the Realtime Database, and correr replays the countdown services the app
 * asked to start. The screens talk through the database, started intents and local broadcasts, so
 * each step idles the main looper or moves its clock forward before asserting. TripDetail is
 * checked for its fare math, the balance it charges and the records it writes; the two countdown
 * services are checked for going quiet once restarted and destroyed.
 */
package com.garneren.pasajero.conductor.Activities;

import static com.garneren.pasajero.usuario.Service.Viaje.CONDUCTOR;
import static com.garneren.pasajero.usuario.Service.Viaje.PASAJERO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Services.CountdownEspera;
import com.garneren.pasajero.conductor.Services.CountdownTimerService;
import com.garneren.pasajero.usuario.Activities.MainActivity;
import com.garneren.pasajero.usuario.Activities.RateActivity;
import com.garneren.pasajero.usuario.Activities.Splash;
import com.garneren.pasajero.usuario.Activities.propuestas_cercanas;
import com.garneren.pasajero.usuario.Activities.servicio_aceptado;
import com.garneren.pasajero.usuario.Service.Viaje;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

@RunWith(RobolectricTestRunner.class)
public class TripTest {

    /** The passenger takes Rosa's offer in propuestas_cercanas; returns the DriverTracking its "aceptado" push opens. */
    private static Intent aceptar() throws Exception {
        Viaje.preparar();
        Map<String, Object> oferta = Map.of("nombre", "Rosa", "modelo", "Kia Rio", "calificacion", "5", "preciopropuesta", "10",
                "tiempo", "4", "uid", CONDUCTOR, "token", Viaje.token, "foto", "");
        // The offer sits under Propuestas/PASAJERO/CONDUCTOR, where propuestas_cercanas looks for
        // it, and its token field carries Viaje.token.
        FirebaseDatabase.getInstance().getReference("Propuestas").child(PASAJERO).child(CONDUCTOR).setValue(oferta);
        AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A bare AppCompatActivity hosts the fragment; commitNow attaches it at once, so its views
        // exist before idling and lookup.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new propuestas_cercanas()).commitNow();
        Viaje.idle();
        RecyclerView lista = main.findViewById(R.id.rcvpropuestas);
        // RecyclerView creates view holders only during layout, so without this measure and layout
        // pass findViewHolderForAdapterPosition(0) would return null and the click would throw.
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 480, 800);
        // Tapping aceptar on the single row is the step that sends the passenger to
        // servicio_aceptado and the driver toward DriverTracking.
        lista.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnaceptar).performClick();
        Viaje.abierta(servicio_aceptado.class);
        return Viaje.abrir(DriverTracking.class);
    }

    /** Runs the next service the app asked for, as Android would. */
    private static ServiceController<? extends Service> correr(Class<? extends Service> clase) {
        // getNextStartedService removes the oldest recorded start request, so calls must follow
        // the order in which the app started services; the assertion fails if the app started some
        // other class first.
        Intent pedido = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(clase.getName(), pedido.getComponent().getClassName());
        // The recorded request intent is handed to a fresh service instance, started with flags 0
        // and start id 1.
        return Robolectric.buildService(clase, pedido).create().startCommand(0, 1);
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void anAcceptedOfferRunsOnTheDriversPhoneFromPickupToTripDetail() throws Exception {
        // setup runs create, start and resume with the intent aceptar produced, so the labels
        // below come from that intent or from the data it loads.
        DriverTracking tracking = Robolectric.buildActivity(DriverTracking.class, aceptar()).setup().get();
        assertEquals("Ana", texto(tracking, R.id.txtnombre));
        assertEquals("Av. Lima 100", texto(tracking, R.id.txtdireccion1));
        assertEquals("Jr. Cusco 200", texto(tracking, R.id.txtdireccion2));
        assertEquals("S/ 10", texto(tracking, R.id.txtprecio));
        // Blocks until the route time is known, because it reappears later as the time extra of
        // TripDetail.
        Viaje.esperar(() -> !tracking.tiempo_ruta.isEmpty());

        // Pickup countdown: one simulated second after it starts, the label reads 03:59, so it
        // counts down from four minutes.
        ServiceController<? extends Service> tarde = correr(CountdownTimerService.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("03:59", texto(tracking, R.id.txtcontador));

        // The first tap on btnllegue marks arrival and opens the passenger's servicio_aceptado
        // with the driver id. The test then ends the pickup countdown by hand and runs the waiting
        // countdown the app requested; that one reads 04:59 after a second, so it counts from five
        // minutes.
        tracking.findViewById(R.id.btnllegue).performClick();
        Intent llego = Viaje.abrir(servicio_aceptado.class);
        assertEquals(CONDUCTOR, llego.getStringExtra("idconductor"));
        tarde.destroy();
        correr(CountdownEspera.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("04:59", texto(tracking, R.id.txtcontador));

        // A second tap on the same button ends the trip and opens TripDetail with the agreed price
        // 10 and the route time waited for above; the passenger is sent on to RateActivity.
        tracking.findViewById(R.id.btnllegue).performClick();
        Intent detalle = Viaje.abierta(TripDetail.class);
        assertEquals("10", detalle.getStringExtra("precio"));
        assertEquals(tracking.tiempo_ruta, detalle.getStringExtra("time"));
        Viaje.abrir(RateActivity.class);
    }

    @Test
    public void eachSideCancellingTheTripTakesTheOtherPhoneOutOfIt() throws Exception {
        // The first half has the passenger cancel from servicio_aceptado, and the second half has
        // the driver cancel from DriverTracking.
        Application app = Viaje.preparar();
        servicio_aceptado pasajero = Robolectric.buildActivity(servicio_aceptado.class,
                new Intent().putExtra("idconductor", CONDUCTOR).putExtra("preciopropuesta", "10")).setup().get();
        Viaje.idle();
        pasajero.findViewById(R.id.btncancelar).performClick();
        Viaje.abierta(MainActivity.class);
        // The passenger's cancel reaches the driver as a Cancelando_conductor screen that shows
        // the driver name Rosa, with posicionconductor set to 1 in the session.
        Intent cancelado = Viaje.abrir(Cancelando_conductor.class);
        Cancelando_conductor aviso = Robolectric.buildActivity(Cancelando_conductor.class, cancelado).setup().get();
        assertEquals("Rosa", texto(aviso, R.id.txtusu));
        assertEquals(1, app.getSharedPreferences("misesion", 0).getInt(app.getString(R.string.posicionconductor), 0));
        // Left alone for five simulated seconds, the notice opens MainActivityc by itself and
        // finishes; a notice built without extras reaches the same screen through btnCerrar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Viaje.abierta(MainActivityc.class);
        assertTrue(aviso.isFinishing());
        Robolectric.buildActivity(Cancelando_conductor.class).setup().get().findViewById(R.id.btnCerrar).performClick();
        Viaje.abierta(MainActivityc.class);

        // posicion is set to 3 first, so the check at the end proves that the driver's cancel puts
        // it back to 1 rather than leaving it unset.
        app.getSharedPreferences("misesion", 0).edit().putInt(app.getString(R.string.posicion), 3).commit();
        // This driver screen is built directly from pickup and destination coordinates plus the
        // passenger uid and token, without going through aceptar.
        DriverTracking conductor = Robolectric.buildActivity(DriverTracking.class, new Intent().putExtra("lat", "-12.046").putExtra("lng", "-77.042")
                .putExtra("lat2", "-12.12").putExtra("lng2", "-77.03").putExtra("uid", PASAJERO).putExtra("customer", Viaje.token)).setup().get();
        conductor.findViewById(R.id.btncancelar).performClick();
        Viaje.abierta(ChoferHome.class);
        Viaje.abrir(Splash.class);
        assertEquals(1, app.getSharedPreferences("misesion", 0).getInt(app.getString(R.string.posicion), 0));
    }

    @Test
    public void tripDetailChargesTheCommissionKeepsTheHistoryAndRatesThePassenger() throws Exception {
        Robolectric.buildActivity(DriverTracking.class, aceptar()).setup();
        // A coupon of 5 and a chat message are seeded so the test can confirm that the coupon is
        // left as it was and that opening TripDetail empties Chats.
        FirebaseDatabase.getInstance().getReference("Chofer").child(CONDUCTOR).child("cupon").setValue(5);
        FirebaseDatabase.getInstance().getReference("Chats").push().setValue(Map.of("sender", CONDUCTOR, "receiver", PASAJERO, "message", "Llegué"));
        TripDetail detalle = Robolectric.buildActivity(TripDetail.class,
                new Intent().putExtra("precio", "10").putExtra("time", "9").putExtra("distance", "4.2")).setup().get();
        Viaje.idle();
        // Worked fare for a price of 10: the discount shows a commission of 1, and the total drops
        // from a balance of 20 (the untouched value the closing test sees) to 19.
        assertEquals("S/ 10", texto(detalle, R.id.txtFee));
        assertEquals("S/ 1", texto(detalle, R.id.txtdescuento));
        assertEquals("S/ 19", texto(detalle, R.id.txtsaldototaldescuento));
        assertEquals("S/ 3.5", texto(detalle, R.id.txtBaseFare));
        // Chats is already gone before any close tap, so opening the screen is what removes it.
        assertNull(Viaje.leer("Chats"));

        ((MaterialRatingBar) detalle.findViewById(R.id.ratingBar)).setRating(4);
        // Closing with a rating of 4 writes one history entry, the charged balance as the string
        // 19.00 and the passenger's rating as "4", then returns to ChoferHome.
        detalle.findViewById(R.id.btncerrar).performClick();
        Viaje.idle();
        // Only the first child under Historial/CONDUCTOR is read; with one finished trip, that
        // child is this trip's record.
        Map<?, ?> historial = (Map<?, ?>) ((Map<?, ?>) Viaje.leer("Historial/" + CONDUCTOR)).values().iterator().next();
        assertEquals("10", historial.get("precio"));
        assertEquals("Ana", historial.get("pasajero"));
        assertEquals("19.00", Viaje.leer("Chofer/" + CONDUCTOR + "/recarga"));
        assertEquals("4", Viaje.leer("Usuarios/" + PASAJERO + "/calificacion"));
        assertEquals(5.0, ((Number) Viaje.leer("Chofer/" + CONDUCTOR + "/cupon")).doubleValue(), 0);
        Viaje.abierta(ChoferHome.class);
    }

    @Test
    public void aTripWithoutStoredDestinationOpensTripDetail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(DriverTracking.class, aceptar()).setup();
        // Empty stored destination coordinates, plus an intent with no time or distance, must
        // still give the same total of 19 rather than stop the screen.
        app.getSharedPreferences("misesion", 0).edit().putString(app.getString(R.string.lat2conductor), "")
                .putString(app.getString(R.string.lng2conductor), "").commit();
        TripDetail detalle = Robolectric.buildActivity(TripDetail.class, new Intent().putExtra("precio", "10")).setup().get();
        Viaje.idle();
        assertEquals("S/ 19", texto(detalle, R.id.txtsaldototaldescuento));
    }

    @Test
    public void closingBeforeTheMapIsReadyKeepsTheBalance() throws Exception {
        Robolectric.buildActivity(DriverTracking.class, aceptar()).setup();
        // Only create runs here, so the activity never reaches start or resume. The first close
        // tap leaves the balance at 20, and only a second tap charges it down to 19.00.
        TripDetail detalle = Robolectric.buildActivity(TripDetail.class, new Intent().putExtra("precio", "10")).create().get();
        ((MaterialRatingBar) detalle.findViewById(R.id.ratingBar)).setRating(4);
        detalle.findViewById(R.id.btncerrar).performClick();
        assertEquals("20", Viaje.leer("Chofer/" + CONDUCTOR + "/recarga"));
        detalle.findViewById(R.id.btncerrar).performClick();
        assertEquals("19.00", Viaje.leer("Chofer/" + CONDUCTOR + "/recarga"));
    }

    @Test
    public void aNewStartOfACountdownReplacesTheRunningOne() {
        com.garneren.pasajero.conductor.Common.Common.tiempo = 4;
        List<String> tardios = new ArrayList<>();
        // Collects every VALUE extra broadcast after a countdown has been restarted and destroyed;
        // any entry means a timer kept ticking.
        BroadcastReceiver oyente = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getStringExtra("VALUE") != null) tardios.add(intent.getStringExtra("VALUE"));
            }
        };
        for (Class<? extends Service> clase : List.of(CountdownTimerService.class, CountdownEspera.class)) {
            // Each service is started, run for two seconds, started again with start id 2 and
            // destroyed at once. The receiver is registered only after that, so during the next
            // three seconds it can only catch ticks that outlived the service.
            ServiceController<? extends Service> cuenta = Robolectric.buildService(clase).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            cuenta.startCommand(0, 2).destroy();
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(oyente,
                    new IntentFilter(clase == CountdownEspera.class ? CountdownEspera.TIME_INFO : CountdownTimerService.TIME_INFO));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        assertEquals(List.of(), tardios);
    }
}
