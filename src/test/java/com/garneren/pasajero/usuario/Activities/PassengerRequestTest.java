/*
 * Drives the passenger's side of the app under Robolectric, from sign-up on Splash to a pending
 * request, its offers and its cancellation. Each test starts in abrir, which registers a passenger
 * and opens MainActivity. Most tests then set a GPS fix with fix and pick places with elegir,
 * through a shadowed Geocoder that knows four named points. leer reads back what the app wrote to
 * the Firebase database. Fake drivers and offers are written straight into the database with this
 * app's own push token, so pushes meant for a driver come back to this device and open its driver
 * screens. The main looper only moves when idle or esperar advance it, and zona restores the
 * timezone and relay URL that tests change.
 */
package com.garneren.pasajero.usuario.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Activities.CustommerCall;
import com.garneren.pasajero.conductor.Activities.DriverTracking;
import com.garneren.pasajero.conductor.Model.Propuesta;
import com.garneren.pasajero.usuario.Common.Common;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.PushRelay;
import com.google.maps.directions.RouteServer;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/** The passenger asks for a ride or a delivery and gets offers, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PassengerRequestTest.Geocodificador.class)
public class PassengerRequestTest {

    /** Geocoder: the named places below by name or point, any other point as a street named after it. */
    @Implements(Geocoder.class)
    public static class Geocodificador {
        /**
         * Points are matched with LatLng equality, so getFromLocation names a place only when the
         * point equals one of these coordinates exactly; every other point falls back to a "Calle"
         * name.
         */
        static final Map<String, LatLng> LUGARES = Map.of("Parque Kennedy", new LatLng(-12.1211, -77.0297),
                "Larcomar", new LatLng(-12.1318, -77.0301), "Plaza Mayor", new LatLng(-12.0392, -77.0428),
                "Pachacamac", new LatLng(-12.2540, -76.9100));

        /**
         * Builds the single Address that both lookups return: its line is the given name followed
         * by ", Miraflores, Lima", and the sub-locality and locality are fixed, so every place
         * reads as Miraflores, Lima.
         */
        static List<Address> direccion(String calle, LatLng p) {
            Address a = new Address(Locale.US);
            a.setAddressLine(0, calle + ", Miraflores, Lima");
            a.setSubLocality("Miraflores");
            a.setLocality("Lima");
            a.setLatitude(p.latitude);
            a.setLongitude(p.longitude);
            return List.of(a);
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            LatLng p = new LatLng(lat, lng);
            // Example: the fix at (-12.0464, -77.0428) matches no entry and gives "Calle -12.0464
            // -77.0428"; Locale.US keeps the decimal point a dot whatever the default locale is.
            return direccion(LUGARES.entrySet().stream().filter(e -> e.getValue().equals(p)).map(Map.Entry::getKey)
                    .findFirst().orElse(String.format(Locale.US, "Calle %.4f %.4f", lat, lng)), p);
        }

        @Implementation
        protected List<Address> getFromLocationName(String nombre, int max) {
            // Only names in LUGARES have a point here, and the tests search for no other names.
            return direccion(nombre, LUGARES.get(nombre));
        }
    }

    /**
     * Captured once when the class loads, before any test calls hora, so zona can put back the
     * zone the run started with.
     */
    static final TimeZone ZONA = TimeZone.getDefault();
    /** The driver's notice of a new request. */
    static final String NUEVO_SERVICIO = " \uD83D\uDE96 Nuevo Servicio \uD83D\uDE96";
    Application app;
    /**
     * Kept so zona can restore Common.fcmURL after the HTTP-error test points it elsewhere.
     */
    static final String RELAY = Common.fcmURL;
    ActivityController<MainActivity> controlador;
    MainActivity main;
    /**
     * Both are read from the "misesion" preferences after sign-up: uid keys the passenger's paths
     * in the database, and token is given to every fake driver and offer.
     */
    String uid, token;

    /**
     * Advances the main looper's clock by ms and runs every task that falls due in that span;
     * posted callbacks and delayed work only run this way.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void esperar(BooleanSupplier hecho) throws InterruptedException {
        // Polls at most 60 times, each moving looper time 50 ms and sleeping 30 ms of real time so
        // work on other threads, such as HTTP answers, can arrive. That caps the wait at 3 s of
        // looper time, and it returns quietly if the condition never holds, so callers assert
        // afterwards.
        for (int i = 0; i < 60 && !hecho.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(30);
        }
    }

    static Object leer(String ruta) {
        // One-element array so the anonymous listener can hand the value out.
        Object[] valor = new Object[1];
        FirebaseDatabase.getInstance().getReference(ruta).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot s) {
                valor[0] = s.getValue();
            }

            @Override
            public void onCancelled(DatabaseError e) {
            }
        });
        // The value is returned only if the callback ran within these 20 ms; null means either an
        // empty path or no answer yet.
        idle(20);
        return valor[0];
    }

    String texto(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The passenger signs up on Splash, which opens MainActivity. */
    @Before
    public void abrir() throws Exception {
        RouteServer.start();
        PushRelay.start();
        app = RuntimeEnvironment.getApplication();
        // Gives Picasso its context through its provider before any screen loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The driver's phone (this app) plays the sounds of res/raw; Robolectric decodes no media of its own.
        ShadowMediaPlayer.setMediaInfoProvider(sonido -> new ShadowMediaPlayer.MediaInfo());
        // Granted before MainActivity starts so it can register for GPS updates; fix and the
        // back-arrow test depend on that listener.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        idle(20);
        ((EditText) splash.findViewById(R.id.edtnombre)).setText("Ana Torres");
        ((EditText) splash.findViewById(R.id.edttelefono)).setText("999888777");
        splash.findViewById(R.id.btnregistrar).performClick();
        // Registration is answered off the main thread, so the next screen is waited for instead
        // of read at once; MainActivity is then built from the exact intent Splash started.
        esperar(() -> shadowOf(splash).peekNextStartedActivity() != null);
        controlador = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        main = controlador.get();
        // A second of looper time lets MainActivity finish starting before the session values are
        // read.
        idle(1000);
        // An empty string comes back if sign-up stored nothing under these keys.
        uid = app.getSharedPreferences("misesion", 0).getString(app.getString(R.string.uid_usuario), "");
        token = app.getSharedPreferences("misesion", 0).getString(app.getString(R.string.mitoken), "");
    }

    /**
     * Runs after every test, so a timezone set by hora or a relay URL changed by a test never
     * reaches the next one.
     */
    @After
    public void zona() {
        TimeZone.setDefault(ZONA);
        Common.fcmURL = RELAY;
    }

    /** A GPS fix at the pickup used by every trip here. */
    void fix() {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(-12.0464);
        l.setLongitude(-77.0428);
        l.setAccuracy(5);
        // Wall-clock and elapsed-realtime stamps make the Location complete, as the platform
        // expects of a reported fix.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
        // A second of looper time lets the app handle the fix and fill the pickup field through
        // the shadowed Geocoder.
        idle(1000);
    }

    /** Local time at the given hour, for the day and night rates. */
    static void hora(int h) {
        // Shifts the default zone so the local hour equals h at the current UTC time, leaving
        // minutes alone. The offset is wrapped into −12..+14: for h = 23 at 03 UTC, d = 20 is
        // above 14 and becomes −4, and 03 − 4 still reads 23 local.
        int d = h - ZonedDateTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(d > 14 ? d - 24 : d < -12 ? d + 24 : d)));
    }

    /**
     * Gets the map through getMapAsync; idle(20) runs the callback, and null comes back if the map
     * was not ready by then.
     */
    GoogleMap mapa() {
        GoogleMap[] m = new GoogleMap[1];
        ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(g -> m[0] = g);
        idle(20);
        return m[0];
    }

    /** Opens LocationActivity from a field, finds the place by name and picks it; waits for a route's price. */
    Intent elegir(int campo, String lugar) throws InterruptedException {
        main.findViewById(campo).performClick();
        // The field opens LocationActivity for a result; its request intent is kept both to build
        // the picker and to hand the result back under the same request.
        Intent pedido = shadowOf(main).getNextStartedActivityForResult().intent;
        LocationActivity picker = Robolectric.buildActivity(LocationActivity.class, pedido).setup().get();
        ((EditText) picker.findViewById(R.id.edtbuscar)).setText(lugar);
        // Searches, then picks the first result row; the shadowed Geocoder gives one address per
        // name.
        picker.findViewById(R.id.btnbuscar).performClick();
        ((ListView) picker.findViewById(R.id.lista)).performItemClick(null, 0, 0);
        // Cleared so the wait below sees the time of the new route, not of an earlier one.
        MainActivity.time_text = null;
        shadowOf(main).receiveResult(pedido, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // A pickup choice does not wait; any other field waits until time_text is set again, for
        // at most esperar's 3 s.
        esperar(() -> MainActivity.time_text != null || campo == R.id.place_location);
        idle(500);
        // Returned so tests can check the extras the field sent: type 1 for the pickup, 2 for the
        // destination.
        return pedido;
    }

    static View fila(RecyclerView lista, int posicion) {
        // Scrolling first makes the list bind a holder for this position; a row that was never
        // laid out has none, and findViewHolderForAdapterPosition would give null.
        lista.scrollToPosition(posicion);
        idle(50);
        return lista.findViewHolderForAdapterPosition(posicion).itemView;
    }

    View fila(int lista, int posicion) {
        return fila((RecyclerView) main.findViewById(lista), posicion);
    }

    static String precio(View fila) {
        return ((TextView) fila.findViewById(R.id.serviceprecio)).getText().toString();
    }

    /** A driver's live entry as the driver's location service writes it, and its push token (this app's). */
    void chofer(String id, double lat, String estado, String tipo) {
        // Every driver sits on the pickup's longitude, so its distance comes from latitude alone,
        // about 111 km per degree.
        FirebaseDatabase.getInstance().getReference("Trabajando/Disponible").child(id).setValue(Map.of(
                "l", Arrays.asList(lat, -77.0428), "conductor", "Luis " + id, "estado", estado, "tipo", tipo, "token", token));
        // The passenger's own token is stored for the driver, which is how a push to this driver
        // comes back to this app.
        FirebaseDatabase.getInstance().getReference("Tokens").child(id).child("token").setValue(token);
    }

    /** The driver's side of this app: online with a taxi. */
    void conductorEnLinea() {
        // Both values belong to this app's driver side: its static availability and its stored
        // vehicle type, which matches the Taxi requests the tests send.
        com.garneren.pasajero.conductor.Common.Common.esti = "Disponible";
        app.getSharedPreferences("misesion", 0).edit().putString(app.getString(R.string.vehiculo_conductor), "Taxi").commit();
    }

    /**
     * Writes a driver's offer under Propuestas/<uid>/<id>, where the offers list picks it up;
     * idle(20) gives that listener time to add the row.
     */
    void oferta(String id, String nombre, String precio) {
        Propuesta p = new Propuesta();
        p.setNombre(nombre);
        p.setModelo("Kia Rio");
        p.setCalificacion("5(10)");
        p.setPreciopropuesta(precio);
        p.setTiempo("4");
        p.setUid(id);
        p.setToken(token);
        FirebaseDatabase.getInstance().getReference("Propuestas").child(uid).child(id).setValue(p);
        idle(20);
    }

    /** The next screen of the given class that the app opened, waiting for pushes on their way. */
    Intent abierta(Class<?> pantalla) throws InterruptedException {
        // Drains the application's queue of started activities and drops every intent of another
        // class until one of the wanted class turns up. It returns null if none appears within
        // esperar's limit, and the cancel test relies on that.
        Intent[] hallada = new Intent[1];
        esperar(() -> {
            for (Intent i; hallada[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(pantalla.getName())) hallada[0] = i;
            }
            return hallada[0] != null;
        });
        return hallada[0];
    }

    /**
     * True when any posted notification carries exactly this title.
     */
    boolean notificado(String titulo) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .anyMatch(n -> titulo.equals(n.extras.getString(Notification.EXTRA_TITLE)));
    }

    /**
     * The pickup follows the GPS fix, then the map's center, and both ends can come from the
     * picker or from the history list.
     */
    @Test
    public void pickupFollowsTheFixAndTheMapAndBothPointsComeFromThePickerOrTheHistory() throws Exception {
        fix();
        assertEquals("Calle -12.0464 -77.0428 Miraflores | Lima", texto(R.id.place_location));
        // Moving the camera re-geocodes its new center, so the pickup now reads the camera's
        // point.
        mapa().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(-12.05, -77.03)));
        idle(100);
        assertEquals("Calle -12.0500 -77.0300 Miraflores | Lima", texto(R.id.place_location));

        Intent pedido = elegir(R.id.place_location, "Parque Kennedy");
        // The picker gets type 1 and the camera's latitude, −12.05, from the move above.
        assertEquals(1, pedido.getIntExtra("type", 0));
        assertEquals(-12.05, pedido.getDoubleExtra("lat", 0), 1e-9);
        assertEquals("Parque Kennedy Miraflores | Lima", texto(R.id.place_location));
        assertEquals(new LatLng(-12.1211, -77.0297), mapa().getCameraPosition().target);

        assertEquals(2, elegir(R.id.place_destination, "Larcomar").getIntExtra("type", 0));
        assertEquals("Larcomar Miraflores | Lima", texto(R.id.place_destination));
        // 1.19 matches the straight-line distance: the two points differ by 0.0107° of latitude,
        // at about 111 km per degree.
        assertEquals(1.19, MainActivity.distancia_marcado, 0.01);

        FirebaseDatabase.getInstance().getReference("Usuarios").child(uid).child("Historial").setValue(Map.of(
                "h1", Map.of("fin", "Jockey Plaza", "coord_fin", "-12.0850,-76.9770", "comision", "1"),
                "h2", Map.of("fin", "Sin cobrar", "coord_fin", "-12.0,-77.0", "comision", "0")));
        idle(100);
        // Only one of the two history entries is listed; the tap below on that single row sets
        // Jockey Plaza, so the listed entry is h1.
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.rcvServiceTypes2)).getAdapter().getItemCount());
        // Cleared so the wait sees the route to the history entry's destination.
        MainActivity.time_text = null;
        fila(R.id.rcvServiceTypes2, 0).performClick();
        esperar(() -> MainActivity.time_text != null);
        assertEquals("Jockey Plaza", texto(R.id.place_destination));
        assertEquals(7.0, MainActivity.distancia_marcado, 0.01);
    }

    /**
     * hora sets the local hour before each route so day and night fares can be compared: at 12 the
     * Pachacamac trip costs 49.00 in row 0, and at 23 it costs 59.00.
     */
    @Test
    public void theRouteServerPricesEveryTypeByDayAndNightAndChoosingATypeSetsTypeAndMinimum() throws Exception {
        fix();
        hora(12);
        elegir(R.id.place_destination, "Pachacamac");
        assertEquals(65, MainActivity.tiempo_marcado);
        // The route's 65 minutes show as "1 hour 5 mins".
        assertEquals("Tiempo de viaje ~ 1 hour 5 mins", texto(R.id.txttiemporecomendado));
        assertEquals("Precio recomendado S/ 49", texto(R.id.txtpreciorecomendado));
        assertEquals("49.00", precio(fila(R.id.rcvServiceTypes, 0)));
        assertEquals("80.00", precio(fila(R.id.rcvServiceTypes, 2)));
        LatLng centro = mapa().getCameraPosition().target;
        // The camera is centered between pickup and destination: (−12.0464 − 12.2540) / 2 =
        // −12.1502.
        assertEquals((-12.0464 - 12.2540) / 2, centro.latitude, 0.01);

        hora(23);
        elegir(R.id.place_destination, "Pachacamac");
        assertEquals("59.00", precio(fila(R.id.rcvServiceTypes, 0)));

        hora(12);
        elegir(R.id.place_destination, "Plaza Mayor");
        // Plaza Mayor is 0.0072° of latitude from the pickup, about 0.8 km, and row 0 prices it at
        // 6.00.
        assertEquals(0.8, MainActivity.distancia_marcado, 0.01);
        assertEquals("6.00", precio(fila(R.id.rcvServiceTypes, 0)));
        // Row 2 is the Van type: choosing it sets the request's type and minimum, relabels the
        // button and puts the minimum, 12, in the price field.
        fila(R.id.rcvServiceTypes, 2).performClick();
        assertEquals("Van", MainActivity.envio_tipo);
        assertEquals("12.0", MainActivity.envio_minimo);
        assertEquals("Solicitar Van", texto(R.id.btn_pedir));
        assertEquals("12", texto(R.id.edtpreciomodificable));
    }

    @Test
    public void aRowBoundAfterARefreshSendsItsOwnFare() throws Exception {
        fix();
        elegir(R.id.place_destination, "Pachacamac");
        // Tapping the selected type again rebinds its row before the last row was ever bound.
        fila(R.id.rcvServiceTypes, 0).performClick();
        idle(50);
        View ultima = fila(R.id.rcvServiceTypes, 4);
        ultima.performClick();
        // The fare sent must be the one this freshly bound row displays.
        assertEquals(precio(ultima), MainActivity.envio_precio);
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void theFareTextIsScaledOnce() {
        TextView precio = fila(R.id.rcvServiceTypes, 0).findViewById(R.id.serviceprecio);
        // At xxhdpi the dimension is large in pixels, so any extra 1.2 factor would land far
        // outside the 0.5 px tolerance.
        assertEquals(app.getResources().getDimension(R.dimen.textsizesa) * 1.2f, precio.getTextSize(), 0.5f);
    }

    /** Opens the price sheet and offers a price with the payment method in the given row. */
    Dialog ofrecer(int metodo, String precio) {
        // The sheet is taken with getLatestDialog after idle(500), so it has to be the last dialog
        // opened.
        main.findViewById(R.id.edtpreciomodificable).performClick();
        idle(500);
        Dialog hoja = ShadowDialog.getLatestDialog();
        // Row metodo of the sheet's payment list picks the method; row 1 is Yape in the test
        // below.
        fila((RecyclerView) hoja.findViewById(R.id.rcvServiceTypesen2), metodo).performClick();
        ((EditText) hoja.findViewById(R.id.preciasito)).setText(precio);
        hoja.findViewById(R.id.tvacepta).performClick();
        // Returned so the caller can tell acceptance from refusal: in these tests the sheet closes
        // on an accepted price and stays open on a refused one.
        return hoja;
    }

    @Test
    public void thePriceSheetSetsPriceAndPaymentMethodAndTheNoteDialogTheInstruction() throws Exception {
        fix();
        elegir(R.id.place_destination, "Larcomar");
        // Row 1 with 25 is accepted: the method becomes Yape, the field shows 25 and the method
        // icon becomes the yape drawable.
        assertFalse(ofrecer(1, "25").isShowing());
        assertEquals("Yape", Common.Envia_metodo);
        assertEquals("25", texto(R.id.edtpreciomodificable));
        assertEquals(R.drawable.yape, shadowOf(((ImageView) main.findViewById(R.id.imagenmetodopago)).getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.edtnota).performClick();
        Dialog nota = ShadowDialog.getLatestDialog();
        ((EditText) nota.findViewById(R.id.notita)).setText("Llamar al llegar");
        nota.findViewById(R.id.tvacepta).performClick();
        assertEquals("Llamar al llegar", MainActivity.instruccion);
        assertEquals("Llamar al llegar", texto(R.id.edtnota));
    }

    @Test
    public void aPriceUnderTheMinimumIsRefused() throws Exception {
        fix();
        elegir(R.id.place_destination, "Larcomar");
        String sugerido = texto(R.id.edtpreciomodificable);
        // 5 is under Larcomar's minimum of 6 and is refused with a toast; an empty price is
        // refused too, and the field keeps the suggested price.
        assertTrue(ofrecer(0, "5").isShowing());
        assertEquals("Precio Minimo es de S/ 6", ShadowToast.getTextOfLatestToast());
        assertTrue(ofrecer(0, "").isShowing());
        assertEquals(sugerido, texto(R.id.edtpreciomodificable));
    }

    @Test
    public void aDeliveryTakesPartnerTypesAndDoorToDoorDetailsIntoTheRequest() throws Exception {
        fix();
        elegir(R.id.place_destination, "Larcomar");
        // Row 4 is the delivery type; it relabels the button and shows the partner-type field.
        fila(R.id.rcvServiceTypes, 4).performClick();
        assertEquals("Solicitar repartidor", texto(R.id.btn_pedir));
        assertEquals(View.VISIBLE, main.findViewById(R.id.laentregaconquien).getVisibility());

        main.findViewById(R.id.edtlaentregaconquien).performClick();
        idle(100);
        Dialog hoja = ShadowDialog.getLatestDialog();
        // Row 1 (moto) is tapped before row 0 (auto), and the field below lists them in that
        // order.
        fila((RecyclerView) hoja.findViewById(R.id.rcvServiceTypesen), 1).performClick();
        fila((RecyclerView) hoja.findViewById(R.id.rcvServiceTypesen), 0).performClick();
        // A refresh, and a row view recycled from a checked type (auto) to an unchecked one (bici), keep each type's check.
        RecyclerView tipos = hoja.findViewById(R.id.rcvServiceTypesen);
        tipos.getAdapter().notifyDataSetChanged();
        idle(50);
        RecyclerView.ViewHolder reciclada = tipos.getAdapter().createViewHolder(tipos, 0);
        tipos.getAdapter().bindViewHolder(reciclada, 0);
        tipos.getAdapter().bindViewHolder(reciclada, 2);
        assertFalse(((CheckBox) reciclada.itemView.findViewById(R.id.checkservice)).isChecked());
        hoja.findViewById(R.id.repartidoraceptar).performClick();
        assertEquals("Repartidor en moto,Repartidor en auto", texto(R.id.edtlaentregaconquien));

        main.findViewById(R.id.edtlaentrega).performClick();
        hoja = ShadowDialog.getLatestDialog();
        ((EditText) hoja.findViewById(R.id.edtdescripcionarticulo)).setText("Sobre");
        ((EditText) hoja.findViewById(R.id.edttelefonodestinatario)).setText("988777666");
        ((Switch) hoja.findViewById(R.id.idSwitch)).setChecked(true);
        // Turning the switch on shows the sender and receiver fields of a door-to-door delivery.
        assertEquals(View.VISIBLE, hoja.findViewById(R.id.muestradetallespuertaapuerta).getVisibility());
        ((EditText) hoja.findViewById(R.id.edtremite)).setText("Ana");
        ((EditText) hoja.findViewById(R.id.edtdestinatario)).setText("Luis");
        hoja.findViewById(R.id.repartidoraceptar).performClick();
        assertEquals("Entrega puerta a puerta,Sobre", texto(R.id.edtlaentrega));

        main.findViewById(R.id.btn_pedir).performClick();
        idle(20);
        Map<?, ?> pedido = (Map<?, ?>) leer("Solicitudes/Entregas/" + uid);
        // The request stores the partner types as "moto auto" and joins description, phone, sender
        // and receiver into the note: "Sobre,988777666-Ana-Luis".
        assertEquals("moto auto", pedido.get("varios"));
        assertEquals("Sobre,988777666-Ana-Luis", pedido.get("nota"));
    }

    @Test
    public void aDeliveryWithoutPartnerTypeIsRefused() throws Exception {
        fix();
        elegir(R.id.place_destination, "Larcomar");
        fila(R.id.rcvServiceTypes, 4).performClick();
        main.findViewById(R.id.edtlaentregaconquien).performClick();
        idle(100);
        Dialog hoja = ShadowDialog.getLatestDialog();
        // Accepting with no type checked leaves the sheet open, shows the toast and writes nothing
        // to the field.
        hoja.findViewById(R.id.repartidoraceptar).performClick();
        assertEquals("Seleccione un tipo de repartidor", ShadowToast.getTextOfLatestToast());
        assertTrue(hoja.isShowing());
        assertEquals("", texto(R.id.edtlaentregaconquien));
    }

    /** Four drivers: only d1, 3 km away (past the first 2 km radius, within the 5 km limit), free and with a taxi, fits. */
    void choferes() {
        conductorEnLinea();
        chofer("d1", -12.0734, "Disponible", "Taxi");
        // d2 is about 1 km away (0.009° of latitude) but Ocupado.
        chofer("d2", -12.0554, "Ocupado", "Taxi");
        // d3 is as close but drives a Mototaxi.
        chofer("d3", -12.0554, "Disponible", "Mototaxi");
        // d4 is about 8 km away (0.072°), past the 5 km limit.
        chofer("d4", -12.1184, "Disponible", "Taxi");
    }

    /**
     * Only d1 ends up in Common.arrayList, and its push comes back to this app as the driver's
     * call screen and a new-service notice.
     */
    @Test
    public void theRequestIsWrittenAndPushedToTheFreeDriversOfItsTypeNearby() throws Exception {
        fix();
        elegir(R.id.place_destination, "Larcomar");
        choferes();
        main.findViewById(R.id.btn_pedir).performClick();
        idle(20);
        Map<?, ?> pedido = (Map<?, ?>) leer("Solicitudes/Taxi/" + uid);
        assertEquals(texto(R.id.edtpreciomodificable), pedido.get("precio"));
        assertEquals("Pendiente", pedido.get("status"));
        assertEquals("Larcomar Miraflores | Lima", pedido.get("direccion2"));
        // Besides the request itself, Pedidos/<uid>/estado is set to "lanzado".
        assertEquals("lanzado", leer("Pedidos/" + uid + "/estado"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.abajodeabajo).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_cancela).getVisibility());

        // abierta waits for the pushed request to open the call screen of this device's driver
        // side.
        Intent llamada = abierta(CustommerCall.class);
        assertEquals(List.of("d1"), Common.arrayList);
        assertEquals(uid, llamada.getStringExtra("uid"));
        assertEquals(texto(R.id.edtpreciomodificable), llamada.getStringExtra("precio"));
        esperar(() -> notificado(NUEVO_SERVICIO));
        assertTrue(notificado(NUEVO_SERVICIO));
    }

    @Test
    public void aPushTheRelayAnswersWithAnHttpErrorLeavesTheRequestStanding() throws Exception {
        fix();
        elegir(R.id.place_destination, "Larcomar");
        choferes();
        // The relay URL gets an extra path, and mService is replaced so the pushes go through a
        // service obtained after the change.
        Common.fcmURL = RELAY + "otro/";
        main.mService = Common.getFCMService();
        main.findViewById(R.id.btn_pedir).performClick();
        // Runs on until the relay's 404 answers to the driver's pushes are handled.
        esperar(() -> false);
        // The failed pushes leave d1 chosen and the request still Pendiente.
        assertEquals(List.of("d1"), Common.arrayList);
        assertEquals("Pendiente", leer("Solicitudes/Taxi/" + uid + "/status"));
    }

    @Test
    public void theBackArrowStartsAFreshScreenWithoutTheOldStopOrLocationUpdates() throws Exception {
        fix();
        FirebaseDatabase.getInstance().getReference("Usuarios").child(uid).child("Historial").setValue(Map.of(
                "h1", Map.of("fin", "Jockey Plaza", "coord_fin", "-12.0850,-76.9770", "comision", "1")));
        idle(100);
        fila(R.id.rcvServiceTypes2, 0).performClick();
        // The history row stores its end point in destino2 as "-12.085,-76.977", with the trailing
        // zeros of "-12.0850" gone.
        assertEquals("-12.085,-76.977", MainActivity.destino2);
        main.findViewById(R.id.regresa).performClick();
        // The new screen is set up before the old one is destroyed, as Android orders it, so the
        // checks below see the state left after the old screen's teardown.
        Robolectric.buildActivity(MainActivity.class, abierta(MainActivity.class)).setup();
        controlador.pause().stop().destroy();
        idle(100);
        // destino2 is static and shared by both screens; after both lifecycles it is empty, and
        // only one GPS listener is left once the old screen is gone.
        assertEquals("", MainActivity.destino2);
        assertEquals(1, shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void withoutAPickupAddressNothingIsSent() throws Exception {
        // Without a fix the pickup field is empty; the tap shows a toast and writes neither
        // Solicitudes nor Pedidos.
        main.findViewById(R.id.btn_pedir).performClick();
        idle(20);
        assertEquals("Verifique su ubicacion actual", ShadowToast.getTextOfLatestToast());
        assertNull(leer("Solicitudes"));
        assertNull(leer("Pedidos"));
    }

    RecyclerView ofertas() {
        // The offers list is the root view of the fragment in Container; null when no fragment is
        // there, as after a cancel.
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.Container);
        return f == null ? null : (RecyclerView) f.getView();
    }

    @Test
    public void offersShowAndOneIsDeclinedAndAnotherAccepted() throws Exception {
        fix();
        elegir(R.id.place_destination, "Larcomar");
        main.findViewById(R.id.btn_pedir).performClick();
        idle(20);
        oferta("d1", "Luis", "22");
        oferta("d2", "Rosa", "24");
        assertEquals(2, ofertas().getAdapter().getItemCount());
        assertEquals("Rosa", ((TextView) fila(ofertas(), 1).findViewById(R.id.txtnombre)).getText().toString());
        assertEquals("S/ 24", ((TextView) fila(ofertas(), 1).findViewById(R.id.txtprecio)).getText().toString());

        // Declining Rosa deletes her offer and sends "Oferta rechazada", which lands on this app
        // because every offer carries its token.
        fila(ofertas(), 1).findViewById(R.id.btnrechazar).performClick();
        idle(20);
        assertNull(leer("Propuestas/" + uid + "/d2"));
        esperar(() -> notificado("Oferta rechazada"));
        assertTrue(notificado("Oferta rechazada"));

        // Accepting Luis's offer opens servicio_aceptado, removes the request, and a push opens
        // DriverTracking on this app's driver side with the same 22.
        fila(ofertas(), 0).findViewById(R.id.btnaceptar).performClick();
        Intent viaje = abierta(servicio_aceptado.class);
        assertEquals("d1", viaje.getStringExtra("idconductor"));
        assertEquals("22", viaje.getStringExtra("preciopropuesta"));
        assertNull(leer("Solicitudes/Taxi/" + uid));
        Intent conductor = abierta(DriverTracking.class);
        assertEquals(uid, conductor.getStringExtra("uid"));
        assertEquals("22", conductor.getStringExtra("precio"));
    }

    @Test
    public void raisingRewritesThePriceAndCancellingRemovesTheRequestBeforeAnyPush() throws Exception {
        fix();
        elegir(R.id.place_destination, "Larcomar");
        choferes();
        // Frames only as the test's clock moves, so the waiting panel's endless ripple does not run it on.
        ShadowChoreographer.setPaused(true);
        main.findViewById(R.id.btn_pedir).performClick();
        idle(20);
        // One tap on btncreciente followed by btn_subirtarifa stores the price plus 1, written
        // from a double: a field of 6 would be stored as "7.0".
        double precio = Double.parseDouble(texto(R.id.edtpreciomodificable));
        main.findViewById(R.id.btncreciente).performClick();
        main.findViewById(R.id.btn_subirtarifa).performClick();
        idle(20);
        assertEquals(String.valueOf(precio + 1), leer("Solicitudes/Taxi/" + uid + "/precio"));
        assertEquals("Precio Aumentado", ShadowToast.getTextOfLatestToast());

        oferta("d1", "Luis", "22");
        assertNotNull(ofertas());
        // Cancelling asks for confirmation, and the positive button confirms it.
        main.findViewById(R.id.btn_cancela).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(20);
        // The cancel removes the request and its offers, marks the order "cancelado", closes the
        // offers list and finishes the screen.
        assertNull(leer("Solicitudes/Taxi/" + uid));
        assertEquals("cancelado", leer("Pedidos/" + uid + "/estado"));
        assertNull(leer("Propuestas/" + uid));
        assertNull(ofertas());
        assertTrue(main.isFinishing());
        // abierta waits its full time and finds no call screen, and no new-service notice was
        // posted, so no push reached the driver side.
        assertNull(abierta(CustommerCall.class));
        assertFalse(notificado(NUEVO_SERVICIO));
    }
}
