/*
 * Drives the passenger splash screen under Robolectric through sign-up. One helper builds the
 * activity and runs the main looper, another fills the name and phone fields and clicks register,
 * and a poll waits for the next screen the splash starts. The first test checks four things: a
 * valid sign-up opens MainActivity, stores the session in the "misesion" prefs, writes the user
 * record, and a second launch goes straight to MainActivity. The second test checks that bad input
 * only shows a toast and leaves the prefs and the database untouched.
 */
package com.garneren.pasajero.usuario.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.garneren.pasajero.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * This is the prefs file the splash writes the session into, opened in private mode (0). The
     * tests only read from it.
     */
    private final SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("misesion", 0);

    /**
     * Builds the Splash through create, start and resume, then runs the queued main-looper work.
     * This way its start-up callbacks have finished before the test reads prefs or views.
     */
    private Splash abrir() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    /**
     * Tries up to 100 times, running the looper each time and sleeping 20 ms after a miss. A
     * screen started by work that ends on another thread is still caught. After about two seconds
     * it gives up and returns null.
     */
    private Intent siguiente(Splash splash) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            if (next == null) Thread.sleep(20);
        }
        return next;
    }

    /**
     * A one-shot database read. The listener puts the snapshot into a one-element array, and
     * running the looper delivers that callback before the method returns. If nothing was
     * delivered, including on cancellation, it returns null.
     */
    private DataSnapshot leer(String ruta) {
        DataSnapshot[] leido = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(ruta).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                leido[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return leido[0];
    }

    private void escribir(Splash splash, String nombre, String telefono) {
        ((EditText) splash.findViewById(R.id.edtnombre)).setText(nombre);
        ((EditText) splash.findViewById(R.id.edttelefono)).setText(telefono);
        // The click comes after both fields are set, so the splash checks the text just written.
        splash.findViewById(R.id.btnregistrar).performClick();
    }

    @Test
    public void firstLaunchSignsThePassengerUpAndTheNextGoesStraightToMain() throws Exception {
        Splash splash = abrir();
        // The required number length comes from the "largonumerico" pref, read only after abrir()
        // has run the splash's start. With a length of 9, the number is nine 9s.
        String numero = "9".repeat(Integer.parseInt(pref.getString("largonumerico", "")));
        escribir(splash, "Ana Torres", numero);

        Intent main = siguiente(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        assertEquals("Ana Torres", ((TextView) drawer.getHeaderView(0).findViewById(R.id.txtRiderName)).getText().toString());
        String uid = pref.getString(splash.getString(R.string.uid_usuario), "");
        assertFalse(uid.isEmpty());
        assertEquals("Ana Torres", pref.getString(splash.getString(R.string.cliente), ""));
        assertEquals(numero, pref.getString(splash.getString(R.string.telefono), ""));
        // The "yaregistro" pref must hold the new uid itself, not a flag.
        assertEquals(uid, pref.getString(splash.getString(R.string.yaregistro), ""));
        DataSnapshot usuario = leer("Usuarios/" + uid);
        assertEquals("Ana Torres", usuario.child("nombre").getValue());
        assertEquals(numero, usuario.child("telefono").getValue());
        // The rating is stored as the string "5", so the comparison is against a String.
        assertEquals("5", usuario.child("calificacion").getValue());
        assertEquals("1.7", pref.getString(splash.getString(R.string.version_usuario), ""));

        // A fresh splash on the same prefs and database must open MainActivity again with nothing
        // typed.
        assertEquals(MainActivity.class.getName(), siguiente(abrir()).getComponent().getClassName());
    }

    @Test
    public void anEmptyNameOrAWrongLengthNumberIsRefused() throws Exception {
        Splash splash = abrir();
        // The same pref-driven length is reused here. largo - 1 gives a number one digit short,
        // for example 8 digits when largo is 9.
        int largo = Integer.parseInt(pref.getString("largonumerico", ""));
        escribir(splash, "", "9".repeat(largo));
        // The name is empty while the number has the right length, so the toast must be the name
        // message.
        assertEquals("Ingrese su nombre", ShadowToast.getTextOfLatestToast());
        escribir(splash, "Ana", "9".repeat(largo - 1));
        assertEquals("El número debe tener " + largo + " dígitos", ShadowToast.getTextOfLatestToast());

        // The sleep and the looper run give any asynchronous sign-up time to land before the test
        // asserts that nothing happened.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals("", pref.getString(splash.getString(R.string.yaregistro), ""));
        // The whole "Usuarios" node must still be absent, so neither refused attempt wrote a
        // record.
        assertFalse(leer("Usuarios").exists());
    }
}
