package com.garneren.pasajero.conductor.Activities;

import static com.garneren.pasajero.conductor.Activities.Conductor.*;
import static org.junit.Assert.assertEquals;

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

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DispatchTest {

    @Test
    public void swipingAcceptTakesTheDispatchedTripIntoDriverTracking() throws Exception {
        enLinea(ingresar("Taxi", "20"));
        FirebaseDatabase.getInstance().getReference("Usuarios").child("p1").child("estado").setValue("libre");
        CustommerDespa despacho = despacho();
        esperar(() -> "Ana".equals(((TextView) despacho.findViewById(R.id.txtnombre)).getText().toString()));
        assertEquals("Precio : 15", ((TextView) despacho.findViewById(R.id.txtpreciaso)).getText().toString());

        despacho.findViewById(R.id.btnAccept).performClick();
        idle();
        assertEquals("p1", abierta(DriverTracking.class).getStringExtra("uid"));
        assertEquals("Conductor en camino", leer("Solicitudes/Taxi/p1/status").getValue());
        assertEquals("Rosa", leer("Solicitudes/despacho/p1/conductor").getValue());
    }

    @Test
    public void swipingDeclineAnswersCanceladoAndGoesHome() throws Exception {
        enLinea(ingresar("Taxi", "20"));
        despacho().findViewById(R.id.btnDecline).performClick();
        abierta(ChoferHome.class);
    }

    /** The dispatcher's "despacho" push for the passenger p1 (this phone's token); returns the screen it opens. */
    private static CustommerDespa despacho() throws Exception {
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
        assertEquals(1, Common.getFCMService().sendMessage(new DataMessage(token, c)).execute().body().success);
        idle();
        return Robolectric.buildActivity(CustommerDespa.class, abierta(CustommerDespa.class)).setup().get();
    }
}
