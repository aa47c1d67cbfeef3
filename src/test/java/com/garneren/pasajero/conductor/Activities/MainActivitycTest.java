/*
 * Tests the driver sign-in screen, MainActivityc. chofer creates an auth account and writes its
 * Chofer/<uid> record from a User, then signs out. ingresar clears the "misesion" prefs, fills in
 * email and password, clicks sign-in and returns the intent that the screen starts. The tests
 * check routing by the account's situacion and estado, the stored automatic sign-in, what the
 * prefs hold, and the failure toast.
 */
package com.garneren.pasajero.conductor.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Model.User;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivitycTest {

    /** An account in the auth stand-in and its Chofer/<uid> record; returns the uid. */
    private static String chofer(String email, boolean situacion, String estado) {
        // INTERNET is a normal permission, which a device grants at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Creating the account also signs it in; idling completes that task so getCurrentUser is
        // not null.
        auth.createUserWithEmailAndPassword(email, "secreto1");
        shadowOf(Looper.getMainLooper()).idle();
        String uid = auth.getCurrentUser().getUid();
        User u = new User();
        u.setName("Rosa " + estado);
        u.setEmail(email);
        u.setSituacion(situacion);
        u.setEstado(estado);
        u.setTipo("Taxi");
        u.setAvatarperfil("");
        u.setAvatarvehiculo("");
        u.setColor("Rojo");
        u.setAño("2019");
        u.setMarca("Kia");
        u.setModelo("Rio");
        u.setPlaca("ABC123");
        u.setRecarga("5");
        u.setPhone("999888777");
        u.setRates("5");
        u.setEmpresa("Entregas");
        FirebaseDatabase.getInstance().getReference("Chofer").child(uid).setValue(u);
        // Signing out makes the later sign-in go through the screen, not reuse this session.
        auth.signOut();
        shadowOf(Looper.getMainLooper()).idle();
        return uid;
    }

    /** Signs in through the screen (with fresh prefs) and returns the screen it opens, or null. */
    private static Intent ingresar(String email, String clave) {
        // commit writes synchronously, so the new screen starts with empty prefs and no stored
        // login.
        RuntimeEnvironment.getApplication().getSharedPreferences("misesion", Context.MODE_PRIVATE).edit().clear().commit();
        MainActivityc activity = Robolectric.buildActivity(MainActivityc.class).setup().get();
        ((EditText) activity.findViewById(R.id.txtemail)).setText(email);
        ((EditText) activity.findViewById(R.id.txtclave)).setText(clave);
        activity.findViewById(R.id.btnSignIn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing was started, as after a wrong password.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void routesEachDriverByTheStateOfTheAccount() {
        // Three accounts differ only in situacion and estado: an approved, available driver goes
        // to ChoferHome with the uid, Pendiente goes to NuevoChofer2 and Suspendido goes to
        // SuspendidoChofer, and both of the latter receive the name.
        String uid = chofer("aprobado@correo.com", true, "Disponible");
        chofer("pendiente@correo.com", false, "Pendiente");
        chofer("suspendido@correo.com", false, "Suspendido");

        Intent home = ingresar("aprobado@correo.com", "secreto1");
        assertEquals(ChoferHome.class.getName(), home.getComponent().getClassName());
        assertEquals(uid, home.getStringExtra("id_conductor"));
        // The next start signs in again with the credentials that the sign-in stored.
        MainActivityc again = Robolectric.buildActivity(MainActivityc.class).setup().get();
        // Idling lets the stored-credential sign-in complete before the started screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ChoferHome.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        Intent nuevo = ingresar("pendiente@correo.com", "secreto1");
        assertEquals(NuevoChofer2.class.getName(), nuevo.getComponent().getClassName());
        assertEquals("Rosa Pendiente", nuevo.getStringExtra("nombre"));

        Intent suspendido = ingresar("suspendido@correo.com", "secreto1");
        assertEquals(SuspendidoChofer.class.getName(), suspendido.getComponent().getClassName());
        assertEquals("Rosa Suspendido", suspendido.getStringExtra("nombre"));
    }

    @Test
    public void aSignInStoresNoPasswordAndARecordLackingAFieldStillSignsIn() {
        String uid = chofer("aprobado@correo.com", true, "Disponible");
        // Removing empresa checks that a record lacking a field still routes to home.
        FirebaseDatabase.getInstance().getReference("Chofer").child(uid).child("empresa").removeValue();
        Intent home = ingresar("aprobado@correo.com", "secreto1");
        assertEquals(ChoferHome.class.getName(), home.getComponent().getClassName());
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences pref = app.getSharedPreferences("misesion", Context.MODE_PRIVATE);
        // The vehicle type is stored under the vehiculo_conductor key.
        assertEquals("Taxi", pref.getString(app.getString(R.string.vehiculo_conductor), ""));
        // No stored value equals the password, whichever key it might use.
        assertFalse(pref.getAll().containsValue("secreto1"));
    }

    @Test
    public void aOneSidedStoredLoginDoesNotRunAndAWrongPasswordFails() {
        chofer("aprobado@correo.com", true, "Disponible");
        Context app = RuntimeEnvironment.getApplication();
        // Only the email is stored, so the automatic sign-in must neither start a screen nor show
        // a toast.
        app.getSharedPreferences("misesion", Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.correo), "aprobado@correo.com").commit();
        MainActivityc activity = Robolectric.buildActivity(MainActivityc.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, ShadowToast.shownToastCount());

        // A wrong password starts nothing and shows the failure toast.
        assertNull(ingresar("aprobado@correo.com", "otraclave"));
        assertEquals("Verifique su usuario y conectividad a internet", ShadowToast.getTextOfLatestToast());
    }
}
