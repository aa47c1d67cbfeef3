/*
 * Robolectric tests for the screens reached from ChoferHome's drawer: trip history, score and
 * reviews, profile editing, the recharge and help pages, passenger mode, sign-out and the update
 * prompt. home builds a signed-in, offline home with a balance of "25.00". drawer selects a menu
 * item, and open builds the next screen from the Intent that abierta returns, so extras pass along
 * as in the app. Test data is written straight to the database, through viaje for trips, before a
 * screen is opened. rows reads list rows in their on-screen order.
 */
package com.garneren.pasajero.conductor.Activities;

import static com.garneren.pasajero.conductor.Activities.Conductor.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garneren.pasajero.R;
import com.garneren.pasajero.usuario.Activities.Help;
import com.garneren.pasajero.usuario.Activities.Splash;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DriverSideScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final FirebaseDatabase db = FirebaseDatabase.getInstance();

    /** The approved driver signed in from the app's start, on ChoferHome (offline). */
    private ChoferHome home() {
        Robolectric.setupContentProvider(PicassoProvider.class); // Android creates the manifest's providers at start; tests don't
        // The balance "25.00" passed here is the value the Pagos screen shows later as "S/ 25.00".
        ChoferHome ch = Robolectric.buildActivity(ChoferHome.class, ingresar("Taxi", "25.00")).setup().get();
        idle();
        return ch;
    }

    private static String uid() {
        // The uid of the user signed in by ingresar. Every test builds home or ingresar first, so
        // a user is present.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Picks a drawer entry as a user does and returns the screen it opens. */
    private static <T extends Activity> T drawer(ChoferHome ch, int item, Class<T> screen) {
        // onNavigationItemSelected is called directly with the menu item, as the NavigationView
        // would call it.
        ch.onNavigationItemSelected(((NavigationView) ch.findViewById(R.id.nav_view)).getMenu().findItem(item));
        return open(screen);
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // The screen is built from the Intent the previous screen started, so it gets the same
        // extras.
        T activity = Robolectric.buildActivity(screen, abierta(screen)).setup().get();
        idle();
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of one view id in a list's rows, top to bottom. */
    private static List<String> rows(RecyclerView list, int id) {
        // RecyclerView children need not follow display order, so they are sorted by their top
        // edge before their texts are read.
        List<View> children = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) children.add(list.getChildAt(i));
        children.sort(Comparator.comparingInt(View::getTop));
        List<String> out = new ArrayList<>();
        for (View v : children) out.add(((TextView) v.findViewById(id)).getText().toString());
        return out;
    }

    /** A finished trip as TripDetail pushes it under Historial/<uid>, ended at the given day and hour of January 2024. */
    private void viaje(String pasajero, int dia, int hora) {
        Calendar c = Calendar.getInstance();
        // clear zeroes every field, so only the given day and hour and minute 30 are set, in the
        // default time zone.
        c.clear();
        c.set(2024, Calendar.JANUARY, dia, hora, 30);
        Map<String, Object> h = new HashMap<>();
        h.put("pasajero", pasajero);
        // fecha uses the same default time zone as the Calendar, and timestamp is in seconds cast
        // to int.
        h.put("fecha", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime()));
        h.put("inicio", "Av. Arequipa 100");
        h.put("fin", "Jr. Cusco 5");
        h.put("precio", "12.00");
        h.put("comision", "0");
        h.put("timestamp", (int) (c.getTimeInMillis() / 1000));
        // push gives each trip its own key under Historial/<uid>.
        db.getReference("Historial").child(uid()).push().setValue(h);
    }

    @Test
    public void tripHistoryNarrowsToTheChosenDays() {
        ChoferHome ch = home();
        viaje("Ana", 10, 9);
        viaje("Beto", 12, 15);
        viaje("Carla", 20, 11);
        PostsListActivityc historial = drawer(ch, R.id.nav_historial, PostsListActivityc.class);

        // The history screen opens its range calendar as a dialog fragment tagged
        // "TAG_SLYCALENDAR".
        AlertDialog calendario = (AlertDialog) ((androidx.fragment.app.DialogFragment) historial.getSupportFragmentManager()
                .findFragmentByTag("TAG_SLYCALENDAR")).getDialog();
        // Under the dialog's custom view, the first child's first child holds the two DatePickers:
        // start first, end second.
        ViewGroup dias = (ViewGroup) ((ViewGroup) ((ViewGroup) calendario.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
        ((DatePicker) dias.getChildAt(0)).updateDate(2024, Calendar.JANUARY, 10);
        ((DatePicker) dias.getChildAt(1)).updateDate(2024, Calendar.JANUARY, 12);
        // The range is 10 to 12 January, so the trip on the 20th is left out. The newest trip is
        // listed first: the trip on the 12th before the one on the 10th.
        calendario.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        RecyclerView lista = historial.findViewById(R.id.recyclerView);
        assertEquals(List.of("Beto", "Ana"), rows(lista, R.id.Showclientehistoria));
        assertEquals(List.of("12.00", "12.00"), rows(lista, R.id.Showprecio));
    }

    @Test
    public void tripHistoryShowsASinglePickedDay() {
        ChoferHome ch = home();
        viaje("Ana", 10, 9);
        viaje("Beto", 12, 15);
        PostsListActivityc historial = drawer(ch, R.id.nav_historial, PostsListActivityc.class);
        Calendar dia = Calendar.getInstance();
        dia.clear();
        dia.set(2024, Calendar.JANUARY, 12);
        // Passing null as the second date selects one day, so only the trip on 12 January is
        // shown.
        historial.callback.onDataSelected(dia, null, 0, 0); // the calendar's answer when one day is picked
        idle();
        assertEquals(List.of("Beto"), rows(historial.findViewById(R.id.recyclerView), R.id.Showclientehistoria));
    }

    @Test
    public void refusedRatingCountsLeaveTheScoreOpen() {
        ChoferHome ch = home();
        // The fecha date is written before the ratings path is refused.
        db.getReference("Chofer").child(uid()).child("fecha").setValue("2024-01-01 00:00:00");
        // After the ratings path is refused, the score screen must stay open and still show the
        // trip count "3 servicios".
        FirebaseDatabase.refuse("Calificacion/" + uid());
        Score score = drawer(ch, R.id.nav_score, Score.class);
        assertFalse(score.isFinishing());
        assertEquals("3 servicios", text(score, R.id.txtviajes));
    }

    @Test
    public void scoreAndReviewsShowTheDriversRatings() {
        ChoferHome ch = home();
        DatabaseReference calificaciones = db.getReference("Calificacion").child(uid());
        // Ratings 5, 5 and 4 give two at five, one at four and none at one. A count of 1 uses the
        // singular "Servicio".
        String[][] rates = {{"5", "Muy amable"}, {"5", "Auto limpio"}, {"4", "Llegó tarde"}};
        for (String[] r : rates) {
            Map<String, Object> rate = new HashMap<>();
            rate.put("rates", r[0]);
            rate.put("comments", r[1]);
            rate.put("icon", "");
            calificaciones.push().setValue(rate);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The date is formatted in Lima time ten days back, and the screen is expected to show "10
        // dias" from it.
        format.setTimeZone(TimeZone.getTimeZone("America/Lima"));
        db.getReference("Chofer").child(uid()).child("fecha").setValue(format.format(System.currentTimeMillis() - 10 * 86400000L));

        Score score = drawer(ch, R.id.nav_score, Score.class);
        assertEquals("2 Servicios", text(score, R.id.txtcantcinco));
        assertEquals("1 Servicio", text(score, R.id.txtcantcuatro));
        assertEquals("0 Servicios", text(score, R.id.txtcantuno));
        assertEquals("10 dias", text(score, R.id.txtdias));
        assertEquals("3 servicios", text(score, R.id.txtviajes));
        // Three trips over ten days gives 3 / 10 = 0.30 trips per day.
        assertEquals("0.30 servicios por dia", text(score, R.id.txtresultado));
        // The ratings average (5 + 5 + 4) / 3 ≈ 4.67, and with it the cuatropuntoocho view is
        // visible and cinco is hidden.
        assertEquals(View.VISIBLE, score.findViewById(R.id.cuatropuntoocho).getVisibility());
        assertEquals(View.GONE, score.findViewById(R.id.cinco).getVisibility());

        Resenas resenas = drawer(ch, R.id.nav_reseña, Resenas.class);
        List<String> comentarios = rows(resenas.findViewById(R.id.recyclerviewcomentario), R.id.comments);
        // The reviews are sorted because the test does not rely on their list order.
        comentarios.sort(null);
        assertEquals(List.of("Auto limpio", "Llegó tarde", "Muy amable"), comentarios);
    }

    @Test
    public void profileFieldsEditTheDriversRecord() {
        ChoferHome ch = home();
        // nav_way_bill opens UpdateProfilec with the current name in its field.
        UpdateProfilec perfil = drawer(ch, R.id.nav_way_bill, UpdateProfilec.class);
        EditText campo = perfil.findViewById(R.id.editText);
        assertEquals("Rosa", campo.getText().toString());
        campo.setText("Rosa María");
        // A successful update writes Chofer/<uid>/name, updates the name preference, sets
        // RESULT_OK with the new value under "result", finishes and shows a toast.
        perfil.findViewById(R.id.btnUpdate).performClick();
        idle();
        assertEquals("Rosa María", leer("Chofer/" + uid() + "/name").getValue());
        assertEquals("Rosa María", app.getSharedPreferences("misesion", 0).getString(app.getString(R.string.nombre_conductor), ""));
        assertEquals(Activity.RESULT_OK, shadowOf(perfil).getResultCode());
        assertEquals("Rosa María", shadowOf(perfil).getResultIntent().getStringExtra("result"));
        assertTrue(perfil.isFinishing());
        assertEquals("Información Actualizada", ShadowToast.getTextOfLatestToast());

        // The other fields the screen edits, each under its own key of Chofer/<uid>.
        String[][] campos = {{"telefono", "phone", "912345678"}, {"marca", "marca", "Toyota"}, {"modelo", "modelo", "Yaris"}, {"color", "color", "Azul"}};
        for (String[] c : campos) {
            // The "parameter" extra selects the field. "telefono" is stored under the record key
            // "phone", and the other parameters are stored under keys of the same name.
            UpdateProfilec otro = Robolectric.buildActivity(UpdateProfilec.class, new Intent(app, UpdateProfilec.class)
                    .putExtra("parameter", c[0]).putExtra("value", "")).setup().get();
            ((EditText) otro.findViewById(R.id.editText)).setText(c[2]);
            otro.findViewById(R.id.btnUpdate).performClick();
            idle();
            assertEquals(c[2], leer("Chofer/" + uid() + "/" + c[1]).getValue());
        }
    }

    @Test
    public void aRefusedProfileWriteIsNotReportedAsDone() {
        ChoferHome ch = home();
        UpdateProfilec perfil = drawer(ch, R.id.nav_way_bill, UpdateProfilec.class);
        // The refusal is set after the screen has opened, so only its write fails. The screen then
        // stays open, the result stays RESULT_CANCELED and the name preference keeps its old
        // value.
        FirebaseDatabase.refuse("Chofer/" + uid());
        ((EditText) perfil.findViewById(R.id.editText)).setText("Rosa María");
        perfil.findViewById(R.id.btnUpdate).performClick();
        idle();
        assertFalse(perfil.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(perfil).getResultCode());
        assertEquals("Rosa", app.getSharedPreferences("misesion", 0).getString(app.getString(R.string.nombre_conductor), ""));
    }

    @Test
    public void anEmptyProfileFieldIsRefused() {
        ChoferHome ch = home();
        ((NavigationView) ch.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        UpdateProfilec perfil = open(UpdateProfilec.class);
        ((EditText) perfil.findViewById(R.id.editText)).setText("");
        perfil.findViewById(R.id.btnUpdate).performClick();
        idle();
        // An empty value puts an error on the TextInputLayout, leaves the screen open and writes
        // nothing.
        assertEquals("This field is not empty", ((TextInputLayout) perfil.findViewById(R.id.text_input_layout)).getError().toString());
        assertFalse(perfil.isFinishing());
        assertEquals("Rosa", leer("Chofer/" + uid() + "/name").getValue());
    }

    @Test
    public void balanceRechargeAndHelpPagesLoad() {
        ChoferHome ch = home();
        Pagos pagos = drawer(ch, R.id.nav_recargasa, Pagos.class);
        assertEquals("S/ 25.00", text(pagos, R.id.txtsaldo));
        pagos.findViewById(R.id.btnrecargar).performClick();
        // The recharge button opens pagoweb, which loads the recharge page into its WebView. Its
        // back arrow reopens Pagos.
        pagoweb recarga = open(pagoweb.class);
        assertEquals("https://www.pagos-host.example/pagos/recargas.html", shadowOf((WebView) recarga.findViewById(R.id.visorWeb)).getLastLoadedUrl());
        recarga.findViewById(R.id.backArrow).performClick();
        assertNotNull(abierta(Pagos.class));

        // The nav_recarga item opens Helpc, whose ticket button opens a chat page in a WebView.
        Helpc ayuda = drawer(ch, R.id.nav_recarga, Helpc.class);
        ayuda.findViewById(R.id.btnticket).performClick();
        ticket soporte = open(ticket.class);
        assertEquals("https://tawk.to/chat/TAWK_PROPERTY_ID/TAWK_WIDGET_ID", shadowOf((WebView) soporte.findViewById(R.id.visorWeb)).getLastLoadedUrl());
        soporte.findViewById(R.id.backArrow).performClick();
        // The ticket screen's back arrow opens the passenger-side Help and finishes the ticket
        // screen.
        assertNotNull(abierta(Help.class));
        assertTrue(soporte.isFinishing());
    }

    @Test
    public void passengerModeGoesOfflineAndOpensThePassengerSide() {
        Intent home = ingresar("Taxi", "25.00");
        String uid = home.getStringExtra("id_conductor");
        ChoferHome ch = enLinea(home).get();
        ch.findViewById(R.id.btncambiomodo).performClick();
        // The main looper is advanced 1100 ms, so work the mode button posted with a delay gets to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(leer("Trabajando/Disponible/" + uid).exists());
        assertEquals("No Disponible", leer("Chofer/" + uid + "/estado").getValue());
        // Passenger mode stores modo as 1, takes the driver offline, opens the passenger Splash
        // and finishes the home.
        assertEquals(1, app.getSharedPreferences("misesion", 0).getInt(app.getString(R.string.modo), 0));
        assertNotNull(abierta(Splash.class));
        assertTrue(ch.isFinishing());
    }

    @Test
    public void signOutIsRefusedWhileOnlineAndDoneOffline() {
        ChoferHome ch = enLinea(ingresar("Taxi", "25.00")).get();
        // The first pass runs while online and is refused with a toast, leaving the user signed
        // in. The driver then goes offline, and the second pass signs out and finishes the home.
        for (int vez = 0; vez < 2; vez++) {
            ch.onNavigationItemSelected(((NavigationView) ch.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_sign_out));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            if (vez == 0) {
                assertEquals(app.getString(R.string.colocarsefueradelinea), ShadowToast.getTextOfLatestToast());
                assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
                assertFalse(ch.isFinishing());
                ch.findViewById(R.id.onlineOfflineSwitch).performClick();
                idle();
            }
        }
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(ch.isFinishing());
    }

    /** The update dialog among the shown ones, or null. */
    private static Dialog actualizar() {
        // The update dialog is found by its tvUpdateNow view.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.tvUpdateNow) != null).findFirst().orElse(null);
    }

    @Test
    public void anotherVersionInTheSettingsAsksToUpdate() {
        Intent home = ingresar("Taxi", "25.00");
        // With the settings as ingresar leaves them, the home shows no update prompt.
        Robolectric.buildActivity(ChoferHome.class, home).setup();
        idle();
        assertNull(actualizar());

        // Splashc is run again after version_usuario changes so the new setting is copied before
        // the next home starts. That home then shows the update dialog, which cannot be cancelled.
        db.getReference("Ajustes").child("version_usuario").setValue("1.8");
        Robolectric.buildActivity(Splashc.class).setup();
        idle();
        Robolectric.buildActivity(ChoferHome.class, home).setup();
        idle();
        Dialog dialog = actualizar();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.tvUpdateNow).performClick();
        Intent tienda;
        while (!Intent.ACTION_VIEW.equals((tienda = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).getAction())) ;
        assertEquals("https://play.google.com/store/apps/details?id=com.garneren.pasajero", tienda.getDataString());
        // The dialog is dismissed once the store link has been opened.
        assertFalse(dialog.isShowing());
    }
}
