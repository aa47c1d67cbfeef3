/*
 * Tests the nearby-request list on ChoferHome and the detail screen opened from a row. solicitud
 * writes requests by type, id, position, price and varios. lista measures and lays out the
 * RecyclerView so that rows exist as children, and ajustar sets the deliveries switch in settings
 * and returns the list of the home it returns to. A row's distance text starts with "~" once its
 * route answer arrives, so the tests wait for that before reading it.
 */
package com.garneren.pasajero.conductor.Activities;

import static com.garneren.pasajero.conductor.Activities.Conductor.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Common.Common;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import com.garneren.pasajero.conductor.Model.Regateo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestListTest {

    @Test
    public void listsNearbyRequestsAndOffersOnOne() {
        Intent home = ingresar("Taxi", "20");
        String uid = home.getStringExtra("id_conductor");
        // Of these four, only p1 and p6 are listed: p2 lies far to the south and p3 is a Mototaxi
        // request. p3 sits where p4 does, which would read ~503 m and not 4.5 km.
        solicitud("Taxi", "p1", -12.06, -77.04, "15", "1-1-no");
        solicitud("Taxi", "p2", -13.5, -76.2, "40", "1-1-no");
        solicitud("Mototaxi", "p3", -12.05, -77.04, "9", "1-1-no");
        solicitud("Taxi", "p6", -12.0064, -77.04, "25", "1-1-no");
        RecyclerView lista = lista(enLinea(home).get());
        assertEquals(2, lista.getAdapter().getItemCount());
        View fila = lista.getChildAt(0), otra = lista.getChildAt(1);
        esperar(() -> text(fila, R.id.distancia_usu).startsWith("~") && text(otra, R.id.distancia_usu).startsWith("~"));
        // Each row's detail shows that row's own distance, whichever route answer came last.
        otra.performClick();
        Postdetailregateo lejana = Robolectric.buildActivity(Postdetailregateo.class, abierta(Postdetailregateo.class)).setup().get();
        assertEquals("~4.5 km", text(otra, R.id.distancia_usu));
        assertEquals("~4.5 km", text(lejana.getWindow().getDecorView(), R.id.distancia_usu));
        assertEquals("Ana p1", text(fila, R.id.nombre_usu));
        assertEquals("S/ 15", text(fila, R.id.precio_usu));
        assertEquals("Hace 2 Min.", text(fila, R.id.tiempo_usu));
        // calificacion 4.5 and viajes 7 are shown together as "4.5(7)".
        assertEquals("4.5(7)", text(fila, R.id.calificacion_usu));
        assertEquals("~1.5 km", text(fila, R.id.distancia_usu));

        fila.performClick();
        Postdetailregateo detalle = Robolectric.buildActivity(Postdetailregateo.class, abierta(Postdetailregateo.class)).setup().get();
        assertEquals("~1.5 km", text(detalle.getWindow().getDecorView(), R.id.distancia_usu));
        ((EditText) detalle.findViewById(R.id.preciasito)).setText("17");
        detalle.findViewById(R.id.txt5min).performClick();
        idle();
        DataSnapshot propuesta = leer("Propuestas/p1/" + uid);
        // The typed "17" is stored as "17.0".
        assertEquals("17.0", propuesta.child("preciopropuesta").getValue());
        assertEquals("5", propuesta.child("tiempo").getValue());
        assertEquals("Rosa", propuesta.child("nombre").getValue());
        // Home receives the chosen arrival minutes in the llegare extra.
        assertEquals("5", abierta(ChoferHome.class).getStringExtra("llegare"));
        avisado("Rosa quiere aceptar tu viaje");
    }

    @Test
    public void theDeliveriesSettingDecidesWhetherDeliveriesAreListed() {
        Intent home = ingresar("Taxi", "20");
        solicitud("Taxi", "p1", -12.06, -77.04, "15", "1-1-no");
        solicitud("Entregas", "p4", -12.05, -77.04, "8", "moto auto");
        solicitud("Entregas", "p5", -12.05, -77.04, "6", "bici");
        ChoferHome ch = enLinea(home).get();
        // With deliveries off, only the Taxi request is listed, and repartiras is stored as 0.
        assertEquals(1, ajustar(ch, false).getAdapter().getItemCount());
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("misesion", 0).getInt(ch.getString(R.string.repartiras), 1));

        RecyclerView lista = ajustar(ch, true);
        // With deliveries on, queeres is stored as "auto"; p4, whose varios includes auto, is
        // listed and p5 ("bici") is not.
        assertEquals("auto", RuntimeEnvironment.getApplication().getSharedPreferences("misesion", 0).getString(ch.getString(R.string.queeres), ""));
        assertEquals(2, lista.getAdapter().getItemCount());
        esperar(() -> text(lista.getChildAt(0), R.id.distancia_usu).startsWith("~") && text(lista.getChildAt(1), R.id.distancia_usu).startsWith("~"));
        assertEquals("Ana p4", text(lista.getChildAt(1), R.id.nombre_usu));
        assertEquals("Entregas", text(lista.getChildAt(1), R.id.tipo));
        assertEquals("~1.5 km", text(lista.getChildAt(0), R.id.distancia_usu));
        // Distances under a kilometre are shown in metres.
        assertEquals("~503 m", text(lista.getChildAt(1), R.id.distancia_usu));
    }

    @Test
    public void aDeliveryIsListedOnceAndOnlyWhilePending() {
        Intent home = ingresar("Taxi", "20");
        // p4 lists "auto" twice but appears once, and p7 is dropped after cambio_solicitud marks
        // it Aceptado.
        solicitud("Entregas", "p4", -12.05, -77.04, "8", "auto auto");
        solicitud("Entregas", "p7", -12.05, -77.04, "6", "auto");
        Common.cambio_solicitud("Aceptado", "p7", "Entregas");
        assertEquals(1, ajustar(enLinea(home).get(), true).getAdapter().getItemCount());
    }

    @Test
    public void reboundRowsShowTheirOwnRequest() {
        Intent home = ingresar("Taxi", "20");
        List<MediaPlayer> sonidos = new ArrayList<>();
        // Each MediaPlayer that is created is collected, so its final state can be checked.
        ShadowMediaPlayer.setCreateListener((sonido, sombra) -> sonidos.add(sonido));
        solicitud("Taxi", "p1", -12.06, -77.04, "10.05", "1-1-no");
        solicitud("Entregas", "p4", -12.05, -77.04, "8", "auto");
        FirebaseDatabase.getInstance().getReference("Solicitudes/Entregas/p4/nota").setValue("Timbre 2");
        RecyclerView lista = ajustar(enLinea(home).get(), true);
        ChoferHome ch = (ChoferHome) lista.getContext();
        esperar(() -> text(lista.getChildAt(0), R.id.distancia_usu).startsWith("~") && text(lista.getChildAt(1), R.id.distancia_usu).startsWith("~"));
        assertEquals("S/ 10.05", text(lista.getChildAt(0), R.id.precio_usu));
        // The new-request sounds are released once played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After 2 s at least one sound has been released (END), and none is left merely finished.
        assertTrue(sonidos.stream().anyMatch(s -> shadowOf(s).getState() == ShadowMediaPlayer.State.END));
        assertFalse(sonidos.stream().anyMatch(s -> shadowOf(s).getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED));

        // Both rows show the delivery, then both the ride, on the holders already made.
        var viaje = ch.lista.get(0);
        var entrega = ch.lista.get(1);
        // Both rows first show the delivery and then the ride on the same holders; the ride must
        // hide tipo and notitata again.
        esperar(() -> mostrar(ch, lista, entrega) && text(lista.getChildAt(0), R.id.distancia_usu).equals("~503 m")
                && text(lista.getChildAt(1), R.id.distancia_usu).equals("~503 m"));
        esperar(() -> mostrar(ch, lista, viaje) && lista.getChildAt(0).findViewById(R.id.tipo).getVisibility() == View.GONE
                && lista.getChildAt(1).findViewById(R.id.tipo).getVisibility() == View.GONE
                && lista.getChildAt(0).findViewById(R.id.notitata).getVisibility() == View.GONE
                && lista.getChildAt(1).findViewById(R.id.notitata).getVisibility() == View.GONE);
    }

    /** Shows the given request on both rows (again, should the list have been reloaded meanwhile); true once both rows are laid out. */
    private static boolean mostrar(ChoferHome ch, RecyclerView lista, Regateo fila) {
        // Identity is compared, so the list is refilled only if a reload has replaced the entries.
        if (ch.lista.get(0) != fila || ch.lista.get(1) != fila) {
            Collections.fill(ch.lista, fila);
            ch.adaptersito.notifyDataSetChanged();
            idle();
        }
        lista(ch);
        return lista.getChildCount() == 2;
    }

    /** Turns the deliveries switch of the settings (opened from home) to the given state; returns the list of the home it goes back to. */
    private static RecyclerView ajustar(ChoferHome ch, boolean repartir) {
        ch.findViewById(R.id.imgherramientas).performClick();
        activityajustes ajustes = Robolectric.buildActivity(activityajustes.class, abierta(activityajustes.class)).setup().get();
        Switch entrega = ajustes.findViewById(R.id.switch_entrega);
        // If the switch already has the wanted state, it is flipped away first, so the final click
        // always changes it; for example, wanting true while checked gives false, then true.
        if (entrega.isChecked() == repartir) entrega.performClick();
        entrega.performClick();
        ajustes.findViewById(R.id.backArrow).performClick();
        ChoferHome vuelta = Robolectric.buildActivity(ChoferHome.class, abierta(ChoferHome.class)).setup().get();
        // Half a second lets the rebuilt home reload its list before it is laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return lista(vuelta);
    }

    private static RecyclerView lista(ChoferHome ch) {
        RecyclerView lista = ch.findViewById(R.id.rv_regates_list);
        // Measuring and laying out at 1080x1920 makes the adapter bind rows, so getChildAt returns
        // views.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 1920);
        return lista;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
