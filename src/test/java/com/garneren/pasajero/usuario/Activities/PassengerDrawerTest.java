/*
 * Drives the passenger app from a real sign-up: registrar fills in Splash and captures the intent
 * it starts, main builds MainActivity from that intent, and tocar taps a drawer item and builds
 * the screen it starts. Each test then checks a screen against the Realtime Database and against
 * the misesion preferences, which the tests read and sometimes seed directly. Results that arrive
 * from other threads are waited for through idle, which sleeps briefly before draining the main
 * looper; leer uses it so its snapshot has arrived.
 */
package com.garneren.pasajero.usuario.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Activities.Splashc;
import com.garneren.pasajero.conductor.Activities.ticket;
import com.garneren.pasajero.usuario.Constans.ViewHolderdi2;
import com.garneren.pasajero.usuario.Model.PushNotification;
import com.garneren.pasajero.usuario.database.SqliteDatabase;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The passenger's drawer screens, mode switch, social links and update gate, from a signed-up start. */
@RunWith(RobolectricTestRunner.class)
public class PassengerDrawerTest {

    /**
     * The session file that Splash fills; the tests take uid, moneda and other keys from it.
     */
    private final SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("misesion", 0);

    private static void idle() throws InterruptedException {
        // The short sleep gives work on other threads time to post back to the main looper before
        // the looper is drained; one round may not be enough, which is why registrar polls.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs up on Splash as a first launch does and returns the intent it opens MainActivity with. */
    private Intent registrar() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        idle();
        // The number's length comes from the largonumerico preference, read after the first idle;
        // an empty or missing value makes parseInt throw NumberFormatException.
        String numero = "9".repeat(Integer.parseInt(pref.getString("largonumerico", "")));
        ((EditText) splash.findViewById(R.id.edtnombre)).setText("Ana Torres");
        ((EditText) splash.findViewById(R.id.edttelefono)).setText(numero);
        splash.findViewById(R.id.btnregistrar).performClick();
        Intent next = null;
        // Polls up to 100 rounds of idle for the first activity Splash starts, and returns null if
        // sign-up never moves on.
        for (int i = 0; i < 100 && next == null; i++) {
            idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }

    private MainActivity main() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, registrar()).setup().get();
        idle();
        return main;
    }

    private String uid() {
        // Returns "" when no user is saved; the referral test's substring(0, 6) then throws.
        return pref.getString(RuntimeEnvironment.getApplication().getString(R.string.uid_usuario), "");
    }

    /** Taps a drawer item and opens the screen it starts, checking that it is the expected one. */
    private <T extends Activity> T tocar(MainActivity main, int item, Class<T> pantalla) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // performIdentifierAction runs the item's selection handler as a tap would, and the screen
        // that handler starts is then checked and built.
        return siguiente(main, pantalla);
    }

    private <T extends Activity> T siguiente(Activity desde, Class<T> pantalla) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each start is seen only once
        // and a later call gets the next start.
        Intent intent = shadowOf(desde).getNextStartedActivity();
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        T abierta = Robolectric.buildActivity(pantalla, intent).setup().get();
        idle();
        return abierta;
    }

    private DataSnapshot leer(DatabaseReference ref) throws InterruptedException {
        DataSnapshot[] leido = new DataSnapshot[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                leido[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return leido[0];
    }

    private static String texto(RecyclerView lista, int fila, int id) {
        // getChildAt indexes laid-out child views, so fila matches the adapter position only while
        // the list starts at its first row.
        return ((TextView) lista.getChildAt(fila).findViewById(id)).getText().toString();
    }

    @Test
    public void tripHistoryListsTheTripsWrittenUnderThePassenger() throws Exception {
        MainActivity main = main();
        // A closed trip, with the keys the driver's TripDetail writes under the passenger.
        DatabaseReference viaje = FirebaseDatabase.getInstance().getReference("Usuarios").child(uid()).child("Historial").push();
        viaje.child("fecha").setValue("2024-05-01 10:00");
        viaje.child("conductor").setValue("Luis Pérez");
        viaje.child("inicio").setValue("Av. Arequipa 100");
        viaje.child("fin").setValue("Jr. Lampa 200");
        viaje.child("comision").setValue("1");
        viaje.child("precio").setValue("12.50");
        viaje.child("timestamp").setValue(1714557600L);
        viaje.child("coord_inicio").setValue("-12.05,-77.04");
        viaje.child("coord_fin").setValue("-12.12,-77.03");

        // Row 0 shows the destination from fin, the driver name, and the price prefixed by the
        // moneda preference.
        PostsListActivity historial = tocar(main, R.id.nav_yourtrips, PostsListActivity.class);
        RecyclerView lista = historial.findViewById(R.id.recyclerView);
        assertEquals(1, lista.getAdapter().getItemCount());
        assertEquals("Jr. Lampa 200", texto(lista, 0, R.id.Showdireccionf));
        assertEquals("Luis Pérez", texto(lista, 0, R.id.Showconductor));
        assertEquals(pref.getString("moneda", "") + " 12.50", texto(lista, 0, R.id.Showprecio));
    }

    @Test
    public void aTripRowReboundToAnotherTripMovesItsMapToThatTrip() throws Exception {
        // Setting the uid directly skips registration, so PostsListActivity reads
        // Usuarios/pasajero1/Historial.
        pref.edit().putString(RuntimeEnvironment.getApplication().getString(R.string.uid_usuario), "pasajero1").commit();
        DatabaseReference historial = FirebaseDatabase.getInstance().getReference("Usuarios").child("pasajero1").child("Historial");
        historial.push().setValue(Map.of("fin", "Jr. Lampa 200", "coord_inicio", "-12.05,-77.04", "coord_fin", "-12.12,-77.03", "timestamp", 1L));
        historial.push().setValue(Map.of("fin", "Av. Larco 300", "coord_inicio", "-12.10,-77.00", "coord_fin", "-12.13,-77.02", "timestamp", 2L));
        RecyclerView lista = Robolectric.buildActivity(PostsListActivity.class).setup().get().findViewById(R.id.recyclerView);
        idle();
        RecyclerView.ViewHolder fila = lista.findViewHolderForAdapterPosition(0);
        // Rebinding row 0 to position 1 imitates recycling, and after a simulated second its map
        // should follow the new trip.
        lista.getAdapter().bindViewHolder(fila, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GoogleMap[] mapa = new GoogleMap[1];
        ((MapView) fila.itemView.findViewById(R.id.mylocMap)).getMapAsync(m -> mapa[0] = m);
        idle();
        String fin = ((TextView) fila.itemView.findViewById(R.id.Showdireccionf)).getText().toString();
        // Which trip lands at position 1 depends on the list's order, so the expected latitude
        // follows the address the row now shows: Av. Larco 300 starts at -12.10 and Jr. Lampa 200
        // at -12.05, each trip's coord_inicio.
        assertEquals(fin.equals("Av. Larco 300") ? -12.10 : -12.05, mapa[0].getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void aRecycledDestinationRowShowsOnlyItsOwnAddressAtFullSize() {
        FrameLayout padre = new FrameLayout(RuntimeEnvironment.getApplication());
        View vista = LayoutInflater.from(padre.getContext()).inflate(R.layout.service_type_list_item2, padre, false);
        ViewHolderdi2 fila = new ViewHolderdi2(vista);
        fila.setDetails(padre.getContext(), "Av. Larco 300|Miraflores", "-12.1,-77.03", "mal");
        // The first call's address has a "|" part and the second has none, so the second call must
        // empty txtdireccion11 instead of keeping the first call's text.
        fila.setDetails(padre.getContext(), "Jr. Lampa 200", "-12.12,-77.03", "bien");
        assertEquals("", ((TextView) vista.findViewById(R.id.txtdireccion11)).getText().toString());
        padre.addView(vista);
        // After layout in a 480 by 800 parent, the row must fill the full width and have a
        // non-zero height.
        padre.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        padre.layout(0, 0, 480, 800);
        assertEquals(480, vista.getWidth());
        assertTrue(vista.getHeight() > 0);
    }

    @Test
    public void profileEditWritesTheUserRecordAndTheSession() throws Exception {
        EditProfile perfil = tocar(main(), R.id.nav_profile, EditProfile.class);
        EditText nombre = perfil.findViewById(R.id.edtnombre), telefono = perfil.findViewById(R.id.edttelefono);
        assertEquals("Ana Torres", nombre.getText().toString());
        // The new number keeps the length of the one shown but uses a different digit, so the
        // saved change is visible.
        String numero = "8".repeat(telefono.length());
        nombre.setText("Ana María Torres");
        telefono.setText(numero);
        perfil.findViewById(R.id.btnguardar).performClick();
        idle();

        // Saving writes nombre and telefono under Usuarios/uid, copies the same values into the
        // session keys cliente and telefono, and finishes the screen.
        DataSnapshot usuario = leer(FirebaseDatabase.getInstance().getReference("Usuarios").child(uid()));
        assertEquals("Ana María Torres", usuario.child("nombre").getValue());
        assertEquals(numero, usuario.child("telefono").getValue());
        assertEquals("Ana María Torres", pref.getString(perfil.getString(R.string.cliente), ""));
        assertEquals(numero, pref.getString(perfil.getString(R.string.telefono), ""));
        assertTrue(perfil.isFinishing());
    }

    @Test
    public void helpOpensTheSupportChatWhoseArrowReturnsToHelp() throws Exception {
        Help ayuda = tocar(main(), R.id.nav_help, Help.class);
        ayuda.findViewById(R.id.btnticket).performClick();
        ticket chat = siguiente(ayuda, ticket.class);
        assertEquals("https://tawk.to/chat/TAWK_PROPERTY_ID/TAWK_WIDGET_ID",
                shadowOf((WebView) chat.findViewById(R.id.visorWeb)).getLastLoadedUrl());
        chat.findViewById(R.id.backArrow).performClick();
        // The chat's back arrow starts Help again rather than only finishing.
        assertEquals(Help.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void referralsMakeTheCodeOnceAndShareIt() throws Exception {
        MainActivity main = main();
        Referido referido = tocar(main, R.id.nav_referidos, Referido.class);
        // The referral code is the first six characters of the uid in upper case, written to
        // Referidos/uid/cod when the screen first opens.
        String codigo = uid().substring(0, 6).toUpperCase();
        DataSnapshot guardado = leer(FirebaseDatabase.getInstance().getReference("Referidos").child(uid()));
        assertEquals(codigo, guardado.child("cod").getValue());
        assertEquals(codigo, ((TextView) referido.findViewById(R.id.txtcodigo)).getText().toString());

        // A count set under cont_ref shows up the next time the screen opens, as "Referidos: 3".
        FirebaseDatabase.getInstance().getReference("Referidos").child(uid()).child("cont_ref").setValue(3);
        idle();
        referido = tocar(main, R.id.nav_referidos, Referido.class);
        assertEquals("Referidos: 3", ((TextView) referido.findViewById(R.id.txtcantidad)).getText().toString());
        referido.findViewById(R.id.btncompartir).performClick();
        // The share button starts a chooser, so the text being shared sits in its EXTRA_INTENT and
        // must end with the code.
        Intent compartir = shadowOf(referido).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(compartir.getStringExtra(Intent.EXTRA_TEXT).endsWith("Código: " + codigo));
    }

    @Test
    public void noticesListTheStoredOnesNewestFirstAndDeleteOne() throws Exception {
        MainActivity main = main();
        SqliteDatabase avisos = new SqliteDatabase(main);
        avisos.addNotificacion(new PushNotification("Promo", "20% menos el lunes", "2024-05-01", null));
        // Aviso, added second, is listed first; deleting row 0 removes it from the adapter and
        // from the database alike.
        avisos.addNotificacion(new PushNotification("Aviso", "Nueva zona de servicio", "2024-05-02", null));

        Notificaciones pantalla = tocar(main, R.id.nav_notification, Notificaciones.class);
        RecyclerView lista = pantalla.findViewById(R.id.recyclerviewnotificaciones);
        assertEquals(2, lista.getAdapter().getItemCount());
        assertEquals("Aviso", texto(lista, 0, R.id.tv_title));
        lista.getChildAt(0).findViewById(R.id.buttoneliminar).performClick();
        idle();
        assertEquals(1, lista.getAdapter().getItemCount());
        assertEquals(1, avisos.listNotificaciones().size());
    }

    @Test
    public void driverModeStoresModeTwoAndOpensTheDriverSplash() throws Exception {
        MainActivity main = main();
        // The mode switch stores modo 2, opens the driver's Splashc and finishes the passenger
        // screen.
        main.findViewById(R.id.btncambiomodo).performClick();
        assertEquals(2, pref.getInt(main.getString(R.string.modo), 0));
        assertEquals(Splashc.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void socialLinksAndWhatsAppOpenTheirAddresses() throws Exception {
        MainActivity main = main();
        List<String> abiertas = new ArrayList<>();
        for (int boton : new int[]{R.id.btnface, R.id.btninsta, R.id.btntiktok, R.id.wasa}) {
            main.findViewById(boton).performClick();
            // Each click starts one activity, and popping them one by one keeps the list in button
            // order.
            abiertas.add(shadowOf(main).getNextStartedActivity().getDataString());
        }
        assertEquals(List.of("https://social.example/empresa", "https://social.example/instagram/empresa",
                "https://social.example/tiktok/empresa", "whatsapp://send?phone=900000000&text=Atención desde la App,  "), abiertas);
    }

    /** The shown update dialog (the one holding tvUpdateNow), or null. */
    private static Dialog actualizar() {
        // Other shown dialogs are skipped by looking for tvUpdateNow in each one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.tvUpdateNow) != null) return d;
        }
        return null;
    }

    @Test
    public void updateGateShowsTheStorePageDialogOnlyForAnotherVersion() throws Exception {
        Intent abrir = registrar();
        Robolectric.buildActivity(MainActivity.class, abrir).setup();
        // A fresh session shows no update dialog; after version_usuario is stored as 1.6, a second
        // MainActivity built from the same sign-up intent shows it.
        assertNull(actualizar());

        pref.edit().putString(RuntimeEnvironment.getApplication().getString(R.string.version_usuario), "1.6").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, abrir).setup().get();
        Dialog dialogo = actualizar();
        assertTrue(dialogo.isShowing());
        // The dialog can't be cancelled; its button opens the app's store page and closes the
        // dialog.
        assertFalse(shadowOf(dialogo).isCancelable());
        dialogo.findViewById(R.id.tvUpdateNow).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.garneren.pasajero",
                shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(dialogo.isShowing());
    }
}
