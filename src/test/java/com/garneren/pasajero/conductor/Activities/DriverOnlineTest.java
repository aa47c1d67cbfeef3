/*
 * Robolectric tests for the driver home screen, ChoferHome, as it goes online and offline, handles
 * the bubble setting and asks for the location permission. Each test starts from a signed-in
 * driver built by the shared Conductor helpers. ingresar gives the home Intent and enLinea gives a
 * controller already online. The test then drives the screen with clicks or lifecycle calls and
 * checks the Firebase database paths through leer, the preferences and the Robolectric shadows.
 * idle is called after each action, so posted work and database callbacks finish before anything
 * is checked.
 */
package com.garneren.pasajero.conductor.Activities;

import static com.garneren.pasajero.conductor.Activities.Conductor.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Services.FloatingWidgetService;
import com.garneren.pasajero.conductor.Services.cServiceLocation;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DriverOnlineTest {

    @Test
    public void goesOnlineWhereRequestsFindItAndOfflineAgain() {
        // The Intent carries the driver's uid under "id_conductor", and every database path below
        // is keyed by it.
        Intent home = ingresar("Taxi", "20");
        String uid = home.getStringExtra("id_conductor");
        // Two trip prices, one written with a decimal comma. The earnings label expected below is
        // "Ganancia: S/ 20.5", so "12,5" has to be read as 12.5 and added to 8.
        FirebaseDatabase.getInstance().getReference("Historial").child(uid).child("v1").child("precio").setValue("12,5");
        FirebaseDatabase.getInstance().getReference("Historial").child(uid).child("v2").child("precio").setValue("8");
        // The history is written before the screen is built, so it is already in place when the
        // home loads its figures.
        ChoferHome ch = enLinea(home).get();
        assertEquals("Rosa", text(ch, R.id.txtDriverName));
        assertEquals("Viajes: 3", text(ch, R.id.txtviaje));
        assertEquals("20", text(ch, R.id.cu_saldo));
        assertEquals("4.8", text(ch, R.id.txtStars));
        assertEquals("Ganancia: S/ 20.5", text(ch, R.id.txtsaldo));

        // Going online publishes the driver under Trabajando/Disponible/<uid> with state, vehicle
        // type and messaging token, and also sets the state on the driver's own Chofer record.
        DataSnapshot publicado = leer("Trabajando/Disponible/" + uid);
        assertEquals("Disponible", publicado.child("estado").getValue());
        assertEquals("Taxi", publicado.child("tipo").getValue());
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), publicado.child("token").getValue());
        assertEquals("Disponible", leer("Chofer/" + uid + "/estado").getValue());

        // Tapping the switch takes the driver offline. idle lets the service stop and the database
        // deletes finish before they are checked.
        ch.findViewById(R.id.onlineOfflineSwitch).performClick();
        idle();
        // Going offline has to stop the location service, and it is the next service recorded as
        // stopped.
        Intent parado = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(cServiceLocation.class.getName(), parado.getComponent().getClassName());
        assertFalse(leer("Trabajando/Disponible/" + uid).exists());
        assertEquals("No Disponible", leer("Chofer/" + uid + "/estado").getValue());
        // Offline, a new request no longer fills the list.
        solicitud("Taxi", "p1", -12.06, -77.04, "15", "1-1-no");
        // A null adapter shows that the request list was never built while offline.
        assertNull(((RecyclerView) ch.findViewById(R.id.rv_regates_list)).getAdapter());

        // The back office suspends the driver: the next start sends the driver away.
        FirebaseDatabase.getInstance().getReference("Chofer").child(uid).child("estado").setValue("Suspendido");
        // A new ChoferHome built from the same Intent reads the changed state at start and opens
        // SuspendidoChofer, passing the driver's name.
        Robolectric.buildActivity(ChoferHome.class, home).setup();
        idle();
        assertEquals("Rosa", abierta(SuspendidoChofer.class).getStringExtra("nombre"));
    }

    @Test
    public void theBubbleSettingAsksForTheOverlayAndTheBubbleBringsHomeBack() {
        ActivityController<ChoferHome> home = enLinea(ingresar("Taxi", "20"));
        // The drawer callback is called directly with the bubble menu item, as the NavigationView
        // would call it.
        home.get().onNavigationItemSelected(((NavigationView) home.get().findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_burbuja));
        Burbuja burbuja = Robolectric.buildActivity(Burbuja.class, abierta(Burbuja.class)).setup().get();
        // Burbuja has no overlay permission yet, so it sends the system overlay settings screen
        // for a result, and the stored setting stays "desactivo" until the permission is granted.
        ShadowActivity.IntentForResult permiso = shadowOf(burbuja).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, permiso.intent.getAction());
        assertEquals("desactivo", guardado(burbuja));
        // The overlay permission is granted before the result is delivered, so handling RESULT_OK
        // turns the stored setting to "activo".
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(burbuja).receiveResult(permiso.intent, Activity.RESULT_OK, null);
        assertEquals("activo", guardado(burbuja));
        // Each tap of the state view flips the stored value between "activo" and "desactivo".
        burbuja.findViewById(R.id.estado_burbuja).performClick();
        assertEquals("desactivo", guardado(burbuja));
        burbuja.findViewById(R.id.estado_burbuja).performClick();
        assertEquals("activo", guardado(burbuja));

        // With the bubble active, sending home to the background starts FloatingWidgetService. The
        // bubble is the last view the service added to the window manager, and tapping it is
        // expected to reopen ChoferHome.
        home.pause().stop();
        FloatingWidgetService servicio = iniciado(FloatingWidgetService.class);
        List<View> ventanas = ((ShadowWindowManagerImpl) Shadow.extract(servicio.getSystemService(Context.WINDOW_SERVICE))).getViews();
        ventanas.get(ventanas.size() - 1).performClick();
        abierta(ChoferHome.class);
    }

    @Test
    public void homeKeepsOneLocationRequestAndEndsItWhenDestroyed() {
        ActivityController<ChoferHome> home = enLinea(ingresar("Taxi", "20"));
        // The pause and resume cycle checks that a resume does not register a second location
        // listener for the home.
        home.pause().resume();
        ShadowLocationManager gps = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        assertEquals(2, gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size()); // home's and the service's
        home.pause().stop().destroy();
        // Destroying the home removes only its own listener, so the location service's listener is
        // the one left.
        assertEquals(1, gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void aLocationDeniedForGoodIsNotAskedAgain() {
        // The screen is set up without going online. It asks for the location permission when it
        // starts.
        ChoferHome ch = Robolectric.buildActivity(ChoferHome.class, ingresar("Taxi", "20")).setup().get();
        ShadowActivity.PermissionsRequest pedido = shadowOf(ch).getLastRequestedPermission();
        // Request code 1 comes back denied. getLastRequestedPermission then still returns the same
        // request object, which shows no new request was made.
        ch.onRequestPermissionsResult(1, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(pedido, shadowOf(ch).getLastRequestedPermission());
    }

    /**
     * Reads the bubble setting from the "misesion" preferences under the key in R.string.burbuja,
     * giving "" when it was never stored.
     */
    private static String guardado(Burbuja b) {
        return b.getSharedPreferences("misesion", 0).getString(b.getString(R.string.burbuja), "");
    }

    private static String text(ChoferHome ch, int id) {
        return ((TextView) ch.findViewById(id)).getText().toString();
    }
}
