package com.garneren.pasajero.usuario.Common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garneren.pasajero.R;
import com.garneren.pasajero.usuario.Activities.servicio_aceptado;
import com.garneren.pasajero.usuario.Model.DataMessage;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.PushRelay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushRelayTest {

    @Test
    public void driverArrivedPushReachesThePassengersMessagingService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushRelay.start();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        Map<String, String> data = new HashMap<>();
        data.put("title", "LLEGO");
        data.put("message", "Tu conductor llegó");
        data.put("id_co", "conductor7");
        data.put("precio", "12.50");

        assertEquals(1, Common.getFCMService().sendMessage(new DataMessage(token, data)).execute().body().success);
        shadowOf(Looper.getMainLooper()).idle();

        // MyFirebaseMessaging's "LLEGO" branch marks the driver as arrived and opens servicio_aceptado.
        assertEquals(3, app.getSharedPreferences("misesion", 0).getInt(app.getString(R.string.posicion), 0));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(servicio_aceptado.class.getName(), opened.getComponent().getClassName());
        assertEquals("conductor7", opened.getStringExtra("idconductor"));
        assertEquals("12.50", opened.getStringExtra("preciopropuesta"));

        assertEquals(0, Common.getFCMService().sendMessage(new DataMessage("sin-registro", data)).execute().body().success);
    }
}
