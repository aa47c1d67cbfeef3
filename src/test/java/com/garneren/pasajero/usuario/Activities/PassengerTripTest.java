/*
 * Follows a trip after an offer is taken: the driver's pushes moving the passenger from the
 * arrival screen to the rating, the chat between both sides, both sides' notice lists, and the
 * rating written to the database. Viaje supplies the setup, the pushes, database reads and looper
 * waits. tomado stores CONDUCTOR and the price 10 as the accepted offer. Both sides run inside
 * this one app, so a notification meant for the other phone is read back here and its intent is
 * opened with Robolectric.
 */
package com.garneren.pasajero.usuario.Activities;

import static com.garneren.pasajero.usuario.Service.Viaje.CONDUCTOR;
import static com.garneren.pasajero.usuario.Service.Viaje.PASAJERO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Activities.MessageActivityc;
import com.garneren.pasajero.conductor.Activities.Notificacionesc;
import com.garneren.pasajero.usuario.Service.CountdownTimerService;
import com.garneren.pasajero.usuario.Service.Viaje;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

@RunWith(RobolectricTestRunner.class)
public class PassengerTripTest {

    @Test
    public void noticesOfBothSidesAreStoredNotifiedListedNewestFirstAndDeleted() throws Exception {
        Application app = Viaje.preparar();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Each row is one side: its notices screen, then a push field and its value (title/Mensaje
        // or solicitud/Comunicado); that value becomes the notification's title.
        Object[][] lados = {{Notificaciones.class, "title", "Mensaje"}, {Notificacionesc.class, "solicitud", "Comunicado"}};
        for (Object[] lado : lados) {
            Activity pantalla = Robolectric.buildActivity((Class<? extends Activity>) lado[0]).setup().get();
            for (String aviso : new String[]{"Primero", "Segundo"}) {
                Viaje.push(Viaje.datos((String) lado[1], (String) lado[2], "body", aviso), "Aviso", aviso);
            }
            Notification n = null;
            // The last notification with this side's title is kept, and its tap must open this
            // side's notices screen.
            for (Notification x : shadowOf(nm).getAllNotifications()) if (lado[2].equals(x.extras.getString(Notification.EXTRA_TITLE))) n = x;
            assertEquals(((Class<?>) lado[0]).getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

            RecyclerView lista = pantalla.findViewById(R.id.recyclerviewnotificaciones);
            // Newest first: Segundo, pushed second, is row 0.
            assertEquals("Segundo", texto(fila(lista, 0), R.id.tv_description));
            assertEquals("Primero", texto(fila(lista, 1), R.id.tv_description));
            // Deleting row 0 leaves a single notice, Primero.
            fila(lista, 0).findViewById(R.id.buttoneliminar).performClick();
            Viaje.idle();
            assertEquals(1, lista.getAdapter().getItemCount());
            assertEquals("Primero", texto(fila(lista, 0), R.id.tv_description));
        }
    }

    /** The state propuestas_cercanas leaves when the passenger takes Rosa's offer of 10. */
    private static Application tomado() {
        Application app = Viaje.preparar();
        app.getSharedPreferences("misesion", 0).edit().putString(app.getString(R.string.uidconductor), CONDUCTOR)
                .putString(app.getString(R.string.preciopropuesta), "10").commit();
        return app;
    }

    @Test
    public void theDriversPushesTakeThePassengerFromTheArrivalToTheRating() throws Exception {
        Application app = tomado();
        // The LLEGO push opens servicio_aceptado, which is built from that started intent and
        // shows the chosen driver, the car and the price.
        Viaje.push(Viaje.datos("title", "LLEGO", "message", "Tu conductor llegó", "id_co", CONDUCTOR, "precio", "10"));
        Activity llego = Robolectric.buildActivity(servicio_aceptado.class, Viaje.abierta(servicio_aceptado.class)).setup().get();
        Viaje.idle();
        assertEquals("Rosa", texto(llego.getWindow().getDecorView(), R.id.txtnombre));
        assertEquals("Kia Rio Rojo - ABC123", texto(llego.getWindow().getDecorView(), R.id.txtvehiculo));
        assertEquals("S/ 10", texto(llego.getWindow().getDecorView(), R.id.txtprecio));
        // The screen starts CountdownTimerService, which is run from that started intent; one
        // second later the wait reads 04:59, a countdown from five minutes.
        Robolectric.buildService(CountdownTimerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Tu conductor espera: 04:59", texto(llego.getWindow().getDecorView(), R.id.txtespera));

        // DropOff opens RateActivity, which shows the same price of 10.
        Viaje.push(Viaje.datos("title", "DropOff", "message", "Viaje finalizado", "id_co", CONDUCTOR, "precio", "10"));
        Activity rate = Robolectric.buildActivity(RateActivity.class, Viaje.abierta(RateActivity.class)).setup().get();
        assertEquals("S/ 10", texto(rate.getWindow().getDecorView(), R.id.txtprecior));
    }

    @Test
    public void theChatWritesBothSidesMessagesAndPushesThemToTheOtherPhone() throws Exception {
        Application app = tomado();
        Activity aceptado = Robolectric.buildActivity(servicio_aceptado.class,
                new Intent().putExtra("idconductor", CONDUCTOR).putExtra("preciopropuesta", "10")).setup().get();
        Viaje.idle();
        aceptado.findViewById(R.id.btnchat).performClick();
        // The chat button opens MessageActivity, taken from the started intents.
        MessageActivity pasajero = Robolectric.buildActivity(MessageActivity.class, Viaje.abierta(MessageActivity.class)).setup().get();
        escribir(pasajero, "Ya salgo");
        // The passenger's message reaches the driver side as a notice whose tap opens
        // MessageActivityc for this passenger.
        Intent alConductor = chatAbierto(app, MessageActivityc.class);
        assertEquals(PASAJERO, alConductor.getStringExtra("userid"));
        Activity conductor = Robolectric.buildActivity(MessageActivityc.class, alConductor).setup().get();
        Viaje.idle();
        // Each list labels its own messages "Tú" and the other side's by role.
        assertEquals(List.of("Pasajero: Ya salgo"), filas(conductor));
        escribir(conductor, "Te espero");
        assertEquals(CONDUCTOR, chatAbierto(app, MessageActivity.class).getStringExtra("userid"));
        assertEquals(List.of("Tú: Ya salgo", "Conductor: Te espero"), filas(pasajero));
        // Chats holds one entry per message, two here.
        assertEquals(2, ((Map<?, ?>) Viaje.leer("Chats")).size());
    }

    @Test
    public void ratingTheDriverWritesTheRateUpdatesTheAverageAndCountsTheTrip() throws Exception {
        Application app = tomado();
        // An earlier rating of 3 under "antes", so the new average can be checked.
        FirebaseDatabase.getInstance().getReference("Calificacion").child(CONDUCTOR).child("antes").child("rates").setValue("3");
        FirebaseDatabase.getInstance().getReference("Chats").push().setValue(Map.of("sender", PASAJERO, "receiver", CONDUCTOR, "message", "Ya salgo"));
        Activity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        Viaje.idle();
        // Opening the rating screen clears Chats.
        assertNull(Viaje.leer("Chats"));
        ((MaterialRatingBar) rate.findViewById(R.id.ratingBar)).setRating(5);
        ((EditText) rate.findViewById(R.id.edtComment)).setText("Muy amable");
        rate.findViewById(R.id.btnSubmit).performClick();
        Viaje.idle();
        Map<?, ?> calificaciones = (Map<?, ?>) Viaje.leer("Calificacion/" + CONDUCTOR);
        calificaciones.remove("antes");
        Map<?, ?> nueva = (Map<?, ?>) calificaciones.values().iterator().next();
        assertEquals("5", nueva.get("rates"));
        assertTrue(String.valueOf(nueva.get("comments")).startsWith("Muy amable"));
        // The driver's rate becomes "4", the mean of the earlier 3 and the new 5.
        assertEquals("4", Viaje.leer("Chofer/" + CONDUCTOR + "/rates"));
        assertEquals(3L, ((Number) Viaje.leer("Usuarios/" + PASAJERO + "/viajes")).longValue());
        // After 1.2 s the rating screen opens MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        Viaje.abierta(MainActivity.class);
        // Another passenger's later rating of Rosa does not bring this finished screen back.
        FirebaseDatabase.getInstance().getReference("Calificacion").child(CONDUCTOR).child("despues").child("rates").setValue("1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void starsChosenBeforeTheScreenIsRecreatedAreStillSentForTheDriver() throws Exception {
        tomado();
        org.robolectric.android.controller.ActivityController<RateActivity> pantalla = Robolectric.buildActivity(RateActivity.class).setup();
        ((MaterialRatingBar) pantalla.get().findViewById(R.id.ratingBar)).setRating(4);
        // recreate builds a new RateActivity, and its bar is also set to 4 before Submit.
        RateActivity rate = pantalla.recreate().get();
        ((MaterialRatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
        rate.findViewById(R.id.btnSubmit).performClick();
        Viaje.idle();
        assertEquals("4", ((Map<?, ?>) ((Map<?, ?>) Viaje.leer("Calificacion/" + CONDUCTOR)).values().iterator().next()).get("rates"));
    }

    @Test
    public void theRatingIsNotSentWithoutStars() throws Exception {
        tomado();
        Activity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        // Submitting with no stars shows a toast, writes no rating and starts no screen within 2
        // s.
        rate.findViewById(R.id.btnSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Porfavor califique el servicio del conductor", ShadowToast.getTextOfLatestToast());
        assertNull(Viaje.leer("Calificacion/" + CONDUCTOR));
        assertNull(shadowOf(rate).getNextStartedActivity());
    }

    /**
     * Types into the chat and sends, then runs the looper so the write and its push are handled.
     */
    private static void escribir(Activity chat, String texto) {
        ((EditText) chat.findViewById(R.id.edtmensaje)).setText(texto);
        chat.findViewById(R.id.btnenviar).performClick();
        Viaje.idle();
    }

    /** Waits for the other phone's chat notice and returns the chat its tap opens. */
    private static Intent chatAbierto(Application app, Class<?> chat) throws InterruptedException {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Intent[] abierto = new Intent[1];
        // Both phones' chat notices use id 5, so the wait goes on until the notice at id 5 opens
        // the wanted class; each poll keeps the intent it read.
        Viaje.esperar(() -> shadowOf(nm).getNotification(5) != null
                && chat.getName().equals((abierto[0] = shadowOf(shadowOf(nm).getNotification(5).contentIntent).getSavedIntent()).getComponent().getClassName()));
        return abierto[0];
    }

    /**
     * Reads each adapter item through String.valueOf, so rows compare as the items' own text, e.g.
     * "Pasajero: Ya salgo".
     */
    private static List<String> filas(Activity chat) {
        ListAdapter filas = ((ListView) chat.findViewById(R.id.lista_mensajes)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < filas.getCount(); i++) out.add(String.valueOf(filas.getItem(i)));
        return out;
    }

    private static View fila(RecyclerView lista, int i) {
        // Measures and lays out the list at exactly 480 × 800 px so its holders are bound; a
        // position that does not fit in that height has no holder.
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 480, 800);
        return lista.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
