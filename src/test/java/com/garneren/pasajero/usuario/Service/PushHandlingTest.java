/*
 * Sends pushes through Viaje's helpers and checks what the messaging service does with each title.
 * The checks cover which screen it starts, which local broadcast it sends, which notification it
 * posts, which SQLite notice store it writes and which token it saves. Every test begins with
 * Viaje.preparar(), which sets both sides' prefs and records. In the main test one data map is
 * reused, with only "title" changed between pushes. Another test follows the MediaPlayer each push
 * creates to check it is released.
 */
package com.garneren.pasajero.usuario.Service;

import static com.garneren.pasajero.usuario.Service.Viaje.CONDUCTOR;
import static com.garneren.pasajero.usuario.Service.Viaje.PASAJERO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garneren.pasajero.conductor.Activities.Cancelando_conductor;
import com.garneren.pasajero.conductor.Activities.CustommerCall;
import com.garneren.pasajero.conductor.Activities.DriverTracking;
import com.garneren.pasajero.conductor.Activities.MessageActivityc;
import com.garneren.pasajero.usuario.Activities.MessageActivity;
import com.garneren.pasajero.usuario.Activities.RateActivity;
import com.garneren.pasajero.usuario.Activities.Splash;
import com.garneren.pasajero.usuario.Activities.servicio_aceptado;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PushHandlingTest {

    @Test
    public void everyTitleOfThePushTableDoesWhatItsHandlerSays() throws Exception {
        Application app = Viaje.preparar();
        List<String> avisos = new ArrayList<>();
        IntentFilter filtro = new IntentFilter();
        // The receiver records broadcast actions in arrival order, so the later list comparison
        // checks both which titles broadcast and in what order.
        for (String a : new String[]{"cancel_pickup", "rechazito", "verifi", "llegando", "carga"}) filtro.addAction(a);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                avisos.add(intent.getAction());
            }
        }, filtro);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // datos reads its arguments as key, value pairs. The map carries the driver's keys (id_co,
        // customerco) and the passenger's (uid, customer) together, so each title finds the keys
        // it reads.
        Map<String, String> d = Viaje.datos("message", "Hola", "body", "Ana", "id_co", CONDUCTOR, "customerco", "tk-conductor",
                "precio", "12.5", "nombre", "Ana", "tipo", "Taxi", "uid", PASAJERO, "customer", "tk-pasajero", "tiempo", "4");

        // Each row pairs a title with the activity class it is expected to open.
        Object[][] pantallas = {{"LLEGO", servicio_aceptado.class}, {"conductorcancela", Splash.class}, {"DropOff", RateActivity.class},
                {"aceptado", DriverTracking.class}, {"servicio", CustommerCall.class}, {"cancelo_viaje", Cancelando_conductor.class},
                {"Chat", MessageActivity.class}, {"Chatc", MessageActivityc.class}};
        for (Object[] caso : pantallas) {
            d.put("title", (String) caso[0]);
            Viaje.push(d);
            Intent abierta = shadowOf(app).getNextStartedActivity();
            if (abierta == null) { // the chats only notify; their tap opens the chat
                // The test looks for a chat notice at notification id 5. The saved intent inside
                // its pending intent is the one a tap would start.
                abierta = shadowOf(shadowOf(nm).getNotification(5).contentIntent).getSavedIntent();
                // "Chat" must carry the driver's id and token as the other party, while "Chatc"
                // carries the passenger's.
                assertEquals(caso[0].equals("Chat") ? CONDUCTOR : PASAJERO, abierta.getStringExtra("userid"));
                assertEquals(caso[0].equals("Chat") ? "tk-conductor" : "tk-pasajero", abierta.getStringExtra("tokensito"));
            }
            assertEquals((String) caso[0], ((Class<?>) caso[1]).getName(), abierta.getComponent().getClassName());
        }
        // "LLEGO" also starts the passenger's count of the driver's wait.
        assertEquals(CountdownTimerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Each of these titles must send exactly one filtered broadcast: Cancelado sends
        // cancel_pickup, rechazado sends rechazito, seguridad sends verifi, and llegando sends
        // llegando.
        for (String titulo : new String[]{"Cancelado", "rechazado", "seguridad", "llegando"}) {
            d.put("title", titulo);
            Viaje.push(d);
        }
        // The screen titles above sent none of the filtered actions, because only these four are
        // in the list at this point.
        assertEquals(List.of("cancel_pickup", "rechazito", "verifi", "llegando"), avisos);

        // These two titles only post notifications. Their titles are searched among all posted
        // notices, since no id is checked.
        for (String titulo : new String[]{"Propuesta", "noti"}) {
            d.put("title", titulo);
            Viaje.push(d);
        }
        List<String> titulos = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) titulos.add(n.extras.getString(Notification.EXTRA_TITLE));
        // The expected strings must match exactly, including the leading space and the emoji
        // around the new-service title.
        assertTrue(titulos.toString(), titulos.containsAll(List.of("Ana quiere aceptar tu viaje", " 🚖 Nuevo Servicio 🚖")));

        // The back office's announcement to drivers reaches the driver's store through the declared service.
        Viaje.push(Viaje.datos("solicitud", "Comunicado"), "Aviso", "Recarga doble hoy");
        // The body must land in the driver's store as the first notice's description, and a
        // "carga" broadcast must have been sent too.
        assertEquals("Recarga doble hoy", new com.garneren.pasajero.conductor.database.SqliteDatabase(app).listNotificaciones().get(0).getDescription());
        assertTrue(avisos.contains("carga"));

        // A service built directly receives a new token. After the looper runs, the token must sit
        // under the driver's id that preparar stored, not under the passenger's.
        Robolectric.buildService(MyFirebaseMessaging.class).create().get().onNewToken("token-nuevo");
        Viaje.idle();
        assertEquals("token-nuevo", Viaje.leer("Tokens/" + CONDUCTOR + "/token"));
    }

    @Test
    public void dataOnlyAnnouncementsAreStoredOnBothSides() throws Exception {
        Application app = Viaje.preparar();
        // Here the title and body travel inside data only. With solicitud set to Comunicado, the
        // notice goes to the driver's store.
        Viaje.push(Viaje.datos("solicitud", "Comunicado", "title", "Aviso", "body", "Recarga doble hoy"));
        assertEquals("Recarga doble hoy", new com.garneren.pasajero.conductor.database.SqliteDatabase(app).listNotificaciones().get(0).getDescription());
        // Without solicitud, a "Mensaje" title goes to the passenger's store instead.
        Viaje.push(Viaje.datos("title", "Mensaje", "body", "Promo del lunes"));
        assertEquals("Promo del lunes", new com.garneren.pasajero.usuario.database.SqliteDatabase(app).listNotificaciones().get(0).getDescription());
    }

    @Test
    public void eachPushReleasesThePreviousPushsSoundPlayer() throws Exception {
        Viaje.preparar();
        List<MediaPlayer> creados = new ArrayList<>();
        // The listener records every MediaPlayer in creation order. Indexes 0 to 3 are the players
        // of the four pushes below.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> creados.add(player));
        Viaje.push(Viaje.datos("title", "Cancelado"));
        Viaje.push(Viaje.datos("title", "Cancelado"));
        // The second push must have released the first push's player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(creados.get(0)).getState());
        // A proposal's sound releases its player once it has played; a service stopped after
        // its push releases the player it did not play.
        Viaje.push(Viaje.datos("title", "Propuesta", "body", "Ana", "precio", "12"));
        // Moves the looper clock one second ahead, the length preparar gives every sound, so the
        // proposal's sound finishes playing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(creados.get(2)).getState());
        ServiceController<MyFirebaseMessaging> servicio = Robolectric.buildService(MyFirebaseMessaging.class).create();
        // RemoteMessage's map-and-notification constructor is not public. Reflection builds a
        // message so onMessageReceived can be called on a service the test owns and can destroy.
        Constructor<RemoteMessage> mensaje = RemoteMessage.class.getDeclaredConstructor(Map.class, RemoteMessage.Notification.class);
        mensaje.setAccessible(true);
        servicio.get().onMessageReceived(mensaje.newInstance(Viaje.datos("title", "Cancelado"), null));
        // The service is destroyed before any looper time passes, yet its player must still end up
        // released.
        servicio.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(creados.get(3)).getState());
    }

    @Test
    public void aChatNoticeOpensTheChatWithItsOwnSender() throws Exception {
        Application app = Viaje.preparar();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Each row gives the title, the sender id key, the sender token key and the text key for
        // that kind of chat.
        Object[][] chats = {{"Chat", "id_co", "customerco", "message"}, {"Chatc", "uid", "customer", "body"}};
        for (Object[] c : chats) {
            // Two senders push in turn. The notice at id 5 must then open the second one, so a
            // newer message replaces the earlier target.
            for (String quien : new String[]{"uno", "dos"}) {
                Viaje.push(Viaje.datos("title", (String) c[0], (String) c[1], quien, (String) c[2], "tk-" + quien, (String) c[3], "Hola"));
            }
            Intent abre = shadowOf(shadowOf(nm).getNotification(5).contentIntent).getSavedIntent();
            assertEquals("dos", abre.getStringExtra("userid"));
            assertEquals("tk-dos", abre.getStringExtra("tokensito"));
        }
    }
}
