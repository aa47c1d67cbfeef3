/*
 * Drives the driver's incoming-request screen, CustommerCall, under Robolectric. Each test signs a
 * driver in and puts them online. It then sends a "servicio" data message built by llamar through
 * the FCM service and builds the screen from the intent that the message starts. The tests click
 * through the price and arrival-time dialogs, then check what is written under
 * Propuestas/p1/<uid>, which screen opens next and whether Service_audio stops. Advancing the main
 * looper with idleFor runs the 30-second timeouts and delayed work. abre drains the
 * started-activity queue, so it only sees screens started after the last check that read that
 * queue.
 */
package com.garneren.pasajero.conductor.Activities;

import static com.garneren.pasajero.conductor.Activities.Conductor.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Services.Service_audio;
import com.garneren.pasajero.usuario.Common.Common;
import com.garneren.pasajero.usuario.Model.DataMessage;
import com.developer.kalert.KAlertDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IncomingRequestTest {
    @Test
    public void offersATypedPriceAndPushesIt() throws Exception {
        // The uid comes from the home intent's id_conductor extra, and the proposal is read back
        // under that same key.
        String uid = enLinea(ingresar("Taxi", "20")).get().getIntent().getStringExtra("id_conductor");
        // Going by the assertions below, the first field of varios is shown as the number of
        // people (2) and the last as the time (10:30).
        CustommerCall cc = llamada("2-1-10:30");
        assertEquals("Ana", text(cc, R.id.nombre_usu));
        assertEquals("Av. Arequipa 100", text(cc, R.id.edtdireccioninicio));
        assertEquals("S/ 15", text(cc, R.id.precio_usu));
        assertEquals("2", text(cc, R.id.txtcantpersona));
        assertEquals("10:30", text(cc, R.id.horahora));
        iniciado(Service_audio.class);
        // Advancing 1.5 s runs delayed work posted when the screen was created, and esperar then
        // polls until distancia_final is filled, so the offer is made after the route step has
        // finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        esperar(() -> !cc.distancia_final.isEmpty());

        // The first click on tari4 opens the own-price dialog, where 18 is typed and accepted.
        cc.findViewById(R.id.tari4).performClick();
        AlertDialog precio = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) precio.findViewById(R.id.preciasito)).setText("18");
        precio.findViewById(R.id.tvacepta).performClick();
        // Once a price is set, the second click on tari4 leads to the arrival-time choice, and
        // txt10min picks 10 minutes.
        cc.findViewById(R.id.tari4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt10min).performClick();
        idle();
        DataSnapshot propuesta = leer("Propuestas/p1/" + uid);
        // The typed "18" is stored as "18.0", so the price goes through a decimal parse before it
        // is written.
        assertEquals("18.0", propuesta.child("preciopropuesta").getValue());
        assertEquals("10", propuesta.child("tiempo").getValue());
        // The proposal's distancia holds the driver's position as "lat,lng" and not a route
        // length.
        assertEquals(LAT + "," + LNG, propuesta.child("distancia").getValue());
        // Home receives the offered price in the ofreci extra, in the same "18.0" form.
        assertEquals("18.0", abierta(ChoferHome.class).getStringExtra("ofreci"));
        parado(Service_audio.class);
        avisado("Rosa quiere aceptar tu viaje");
    }

    @Test
    public void aBalanceBelowTheCommissionOffersARecharge() throws Exception {
        enLinea(ingresar("Taxi", "1.5"));
        llamada("1-1-no");
        // Other dialogs can be showing at the same time, so the balance warning is picked out as
        // the KAlertDialog; a balance of 1.5 is below the commission.
        AlertDialog aviso = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof KAlertDialog).findFirst().get();
        assertEquals("Saldo Insuficiente", shadowOf(aviso).getTitle());
        aviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        abierta(Pagos.class);
        // Thirty seconds would trigger the unanswered timeout, so no ChoferHome start shows that
        // answering the warning cancelled it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(abre(ChoferHome.class));
    }

    @Test
    public void answeringNoToTheRechargeStopsTheRingAndTheTimeout() throws Exception {
        enLinea(ingresar("Taxi", "1.5"));
        llamada("1-1-no");
        AlertDialog aviso = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof KAlertDialog).findFirst().get();
        // The negative answer must stop both the ring and the 30-second timeout, checked below.
        aviso.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        parado(Service_audio.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(abre(ChoferHome.class));
    }

    @Test
    public void pricesKeepTheirDecimalsAndAnEmptyOwnPriceIsNotTaken() throws Exception {
        enLinea(ingresar("Taxi", "20"));
        // setup() creates the screen with an asked price of 10.05, and the button text keeps both
        // decimals.
        CustommerCall cc = llamar("1-1-no", "10.05").setup().get();
        assertEquals("ACEPTAR POR S/ 10.05", text(cc, R.id.btnaceptare));
        cc.findViewById(R.id.tari4).performClick();
        AlertDialog precio = ShadowAlertDialog.getLatestAlertDialog();
        EditText propio = precio.findViewById(R.id.preciasito);
        propio.setText("18");
        // Clearing the field after typing leaves it empty, so accepting must keep the "Pon tu
        // precio" label and take no own price.
        propio.setText("");
        precio.findViewById(R.id.tvacepta).performClick();
        assertEquals("Pon tu precio", text(cc, R.id.tari4));
        cc.findViewById(R.id.btnaceptare).performClick();
        // Accepting without an own price shows the asked price, decimals included, in the confirm
        // dialog.
        assertEquals("S/ 10.05", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.precio_usu)).getText().toString());
    }

    @Test
    public void aLatePositionStillDrawsTheRouteAndAClosedRequestStopsFollowingIt() throws Exception {
        String uid = enLinea(ingresar("Taxi", "20")).get().getIntent().getStringExtra("id_conductor");
        DatabaseReference aqui = FirebaseDatabase.getInstance().getReference("Trabajando/Disponible/" + uid);
        // The position map is copied before it is removed so that it can be written back later.
        Map<String, Object> posicion = new HashMap<>((Map<String, Object>) leer("Trabajando/Disponible/" + uid).getValue());
        // With the position removed, the screen is created while the driver has no known location.
        aqui.removeValue();
        ActivityController<CustommerCall> c = llamar("1-1-no", "15").setup();
        CustommerCall cc = c.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Restoring the position only after the 1.5 s delay makes it arrive late; the route must
        // still be drawn.
        aqui.setValue(posicion);
        esperar(() -> !cc.distancia_final.isEmpty());

        // txtomitir closes the request, and the screen is then destroyed.
        cc.findViewById(R.id.txtomitir).performClick();
        parado(Service_audio.class);
        c.pause().stop().destroy();
        posicion = new HashMap<>(posicion);
        // The position is moved 0.01 in latitude after the destroy; llat staying at LAT shows that
        // the screen stopped listening.
        posicion.put("l", Arrays.asList(LAT + 0.01, LNG));
        aqui.setValue(posicion);
        idle();
        assertEquals(LAT, cc.llat, 0);
    }

    @Test
    public void anUnansweredDeliveryRingsForThirtySecondsThenGoesHome() throws Exception {
        enLinea(ingresar("Taxi", "20"));
        // A varios of "auto moto" makes this a delivery request.
        llamada("auto moto");
        // After 30 s without an answer, the ring stops and home opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        parado(Service_audio.class);
        abierta(ChoferHome.class);
    }

    @Test
    public void theWaitingBarDropsTheOfferAfterThirtySecondsOrAtARejection() throws Exception {
        String uid = enLinea(ingresar("Taxi", "20")).get().getIntent().getStringExtra("id_conductor");
        ChoferHome espera = ofertar();
        assertEquals(View.VISIBLE, espera.findViewById(R.id.deretenlayout).getVisibility());
        assertEquals("S/ 15", text(espera, R.id.precioqueofreci));
        // After 30 s the waiting bar hides and the proposal node is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.GONE, espera.findViewById(R.id.deretenlayout).getVisibility());
        assertFalse(leer("Propuestas/p1/" + uid).exists());

        espera = ofertar();
        Map<String, String> rechazo = new HashMap<>();
        rechazo.put("title", "rechazado");
        rechazo.put("nombre", "Ana");
        // A "rechazado" message sent to this device's own token has the same effect as the
        // timeout.
        Common.getFCMService().sendMessage(new DataMessage(FirebaseMessaging.getInstance().getToken().getResult(), rechazo)).execute();
        idle();
        assertEquals(View.GONE, espera.findViewById(R.id.deretenlayout).getVisibility());
        assertFalse(leer("Propuestas/p1/" + uid).exists());
    }

    /** The asked price with 3 min, from the request screen; returns the home screen that waits. */
    private ChoferHome ofertar() throws Exception {
        // btnaceptare offers the asked price, and txt3min picks 3 minutes.
        llamada("1-1-no").findViewById(R.id.btnaceptare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt3min).performClick();
        idle();
        // Home is rebuilt from the intent that was started, so its waiting bar reflects the
        // offer's extras.
        return Robolectric.buildActivity(ChoferHome.class, abierta(ChoferHome.class)).setup().get();
    }

    /** The passenger's "servicio" push, as usuario MainActivity sends it to a driver; returns the screen it opens. */
    private static CustommerCall llamada(String varios) throws Exception {
        return llamar(varios, "15").setup().get();
    }

    /** As llamada, with this price; the screen is not yet created. */
    private static ActivityController<CustommerCall> llamar(String varios, String precio) throws Exception {
        // The passenger token is this device's own token, so the message sent below reaches the
        // app under test.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        Map<String, String> c = new HashMap<>();
        c.put("title", "servicio");
        c.put("tipo", "Taxi");
        c.put("customer", token);
        c.put("uid", "p1");
        c.put("lat", "-12.06");
        c.put("lng", "-77.04");
        c.put("lat2", "-12.09");
        c.put("lng2", "-77.04");
        c.put("precio", precio);
        c.put("nombre", "Ana");
        c.put("direccion1", "Av. Arequipa 100");
        c.put("direccion2", "Jr. Cusco 5");
        c.put("calificacion", "4.5");
        c.put("viajes", "7");
        c.put("varios", varios);
        c.put("instruccion", "");
        c.put("metodo", "Efectivo");
        // success of 1 means the message was delivered to exactly one token.
        assertEquals(1, Common.getFCMService().sendMessage(new DataMessage(token, c)).execute().body().success);
        // Idling runs the message handling, which starts CustommerCall.
        idle();
        return Robolectric.buildActivity(CustommerCall.class, abierta(CustommerCall.class));
    }

    /** Whether the app started a screen of this class, skipping others. */
    private static boolean abre(Class<?> pantalla) {
        // Started intents that do not match are discarded, so a later call to abre or abierta only
        // sees starts that came after the match.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(pantalla.getName())) return true;
        }
        return false;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
