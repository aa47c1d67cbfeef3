/*
 * Robolectric tests of the driver's dispatch screen, CustommerDespa. Each test signs a driver in
 * and brings them online through Conductor, sends a "despacho" push for passenger p1 through the
 * local relay, opens the screen with the intent that push starts, and then swipes accept or
 * decline. Results are checked through the screens started next and the request's fields in the
 * database. abre waits briefly and then drains the started-activity queue, to show that a screen
 * was not opened a second time.
 */
package com.garneren.pasajero.conductor.Activities;

import static com.garneren.pasajero.conductor.Activities.Conductor.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.garneren.pasajero.R;
import com.garneren.pasajero.usuario.Common.Common;
import com.garneren.pasajero.usuario.Model.DataMessage;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DispatchTest {

    @Test
    public void swipingAcceptTakesTheDispatchedTripIntoDriverTracking() throws Exception {
        enLinea(ingresar("Taxi", "20"));
        FirebaseDatabase.getInstance().getReference("Usuarios").child("p1").child("estado").setValue("libre");
        CustommerDespa despacho = abrir(despacho(null));
        // The name arrives with the push, and relay answers come on other threads, so the test
        // waits for it instead of reading it once.
        esperar(() -> "Ana".equals(((TextView) despacho.findViewById(R.id.txtnombre)).getText().toString()));
        // The push's precio value "15" is shown as "Precio : 15".
        assertEquals("Precio : 15", ((TextView) despacho.findViewById(R.id.txtpreciaso)).getText().toString());

        despacho.findViewById(R.id.btnAccept).performClick();
        idle();
        assertEquals("p1", abierta(DriverTracking.class).getStringExtra("uid"));
        // Accepting writes the status under the driver's own type, Taxi, and the driver's name
        // under the despacho node, as the next line checks.
        assertEquals("Conductor en camino", leer("Solicitudes/Taxi/p1/status").getValue());
        assertEquals("Rosa", leer("Solicitudes/despacho/p1/conductor").getValue());
    }

    @Test
    public void swipingDeclineAnswersCanceladoAndGoesHome() throws Exception {
        enLinea(ingresar("Taxi", "20"));
        abrir(despacho(null)).findViewById(R.id.btnDecline).performClick();
        abierta(ChoferHome.class);
    }

    @Test
    public void acceptingBeforeThePassengersStateHasArrivedTakesAFreeTrip() throws Exception {
        enLinea(ingresar("Taxi", "20"));
        FirebaseDatabase.getInstance().getReference("Usuarios").child("p1").child("estado").setValue("libre");
        ActivityController<CustommerDespa> despacho = Robolectric.buildActivity(CustommerDespa.class, despacho(null));
        // the swipe comes right after onCreate, before the database's first answer
        new Handler(Looper.getMainLooper()).post(() -> despacho.get().findViewById(R.id.btnAccept).performClick());
        despacho.setup();
        assertEquals("p1", abierta(DriverTracking.class).getStringExtra("uid"));
    }

    @Test
    public void aTripTakenByAnotherDriverStopsTheCountdown() throws Exception {
        enLinea(ingresar("Taxi", "20"));
        FirebaseDatabase.getInstance().getReference("Usuarios").child("p1").child("estado").setValue("Ocupado");
        abrir(despacho(null)).findViewById(R.id.btnAccept).performClick();
        abierta(ChoferHome.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(abre(ChoferHome.class));
    }

    @Test
    public void aDeclineAnsweredOnBothTokensGoesHomeOnce() throws Exception {
        enLinea(ingresar("Taxi", "20"));
        // Passing this phone's token as customer2 sends the decline answer to both tokens, and
        // both reach this same phone.
        abrir(despacho(FirebaseMessaging.getInstance().getToken().getResult())).findViewById(R.id.btnDecline).performClick();
        abierta(ChoferHome.class);
        assertFalse(abre(ChoferHome.class));
    }

    @Test
    public void anErrorAnswerOfThePushServerCrashesNeitherAcceptNorDecline() throws Exception {
        enLinea(ingresar("Taxi", "20"));
        FirebaseDatabase.getInstance().getReference("Usuarios").child("p1").child("estado").setValue("libre");
        // Common.fcmURL is static and outlives the test, so it is saved here and restored in
        // finally.
        String relay = Common.fcmURL;
        try {
            // The push is sent before the URL is swapped, because despacho itself needs the
            // working relay to deliver it.
            Intent pedido = despacho(null);
            Common.fcmURL = Common.googleAPIUrl; // the route server has no fcm/send: 404 and no body
            abrir(pedido).findViewById(R.id.btnAccept).performClick();
            abierta(DriverTracking.class);
            assertFalse(abre(ChoferHome.class));
            // The relay URL is restored before the second push for the same reason, then swapped
            // again for the decline.
            Common.fcmURL = relay;
            pedido = despacho(null);
            Common.fcmURL = Common.googleAPIUrl;
            abrir(pedido).findViewById(R.id.btnDecline).performClick();
            assertFalse(abre(ChoferHome.class));
        } finally {
            Common.fcmURL = relay;
        }
    }

    /** The dispatcher's "despacho" push for the passenger p1 (this phone's token, and customer2 unless null); returns the screen's intent. */
    private static Intent despacho(String central) throws Exception {
        // This phone's own token is both the recipient and the customer, so each push sent comes
        // back to this app.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        Map<String, String> c = new HashMap<>();
        c.put("title", "despacho");
        c.put("uid", "p1");
        c.put("customer", token);
        c.put("serviciotipo", "UA");
        c.put("lat", "-12.06");
        c.put("lng", "-77.04");
        c.put("lat2", "-12.09");
        c.put("lng2", "-77.04");
        c.put("precio", "15");
        c.put("nombre", "Ana");
        c.put("direccion2", "Jr. Cusco 5");
        c.put("metodo", "Efectivo");
        if (central != null) c.put("customer2", central);
        // A success of 1 means the relay accepted the single message; execute() blocks until its
        // answer arrives.
        assertEquals(1, Common.getFCMService().sendMessage(new DataMessage(token, c)).execute().body().success);
        idle();
        return abierta(CustommerDespa.class);
    }

    private static CustommerDespa abrir(Intent pedido) {
        return Robolectric.buildActivity(CustommerDespa.class, pedido).setup().get();
    }

    /** Whether the app started a screen of this class, once the push server's answers are in. */
    private static boolean abre(Class<?> pantalla) throws InterruptedException {
        // Twenty rounds of 50 ms sleeps and idles, about one second, let the push server's answers
        // arrive and be handled on the main thread.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            idle();
        }
        // Reading the queue removes what it returns, so a later check sees only screens started
        // after this one.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(pantalla.getName())) return true;
        }
        return false;
    }
}
