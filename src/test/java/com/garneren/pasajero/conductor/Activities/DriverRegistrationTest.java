/*
 * Robolectric tests for the driver's sign-in and sign-up screens. signIn follows the real start,
 * from Splashc to MainActivityc, and register moves from there to MainRegistere through the
 * register button. fill writes the form and picks photos through pick, which serves generated PNG
 * bytes through the shadow content resolver. registrar taps register and polls for the next
 * screen. The tests check Firebase Auth, the Chofer record read through leer, the uploaded files
 * under the app's files directory at storage/<uid>, and the "misesion" preferences.
 */
package com.garneren.pasajero.conductor.Activities;

import static com.garneren.pasajero.conductor.Activities.Conductor.idle;
import static com.garneren.pasajero.conductor.Activities.Conductor.leer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.garneren.pasajero.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DriverRegistrationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The driver side's start: Splashc copies the settings and opens the sign-in screen. */
    private MainActivityc signIn() {
        // The permissions are granted on the application's shadow before any screen is built, so
        // every screen sees them as already held.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE);
        Robolectric.setupContentProvider(PicassoProvider.class); // Android creates the manifest's providers at start; tests don't
        Splashc splash = Robolectric.buildActivity(Splashc.class).setup().get();
        // idle lets Splashc finish its posted work before its next started Intent is read.
        idle();
        // MainActivityc is built from the Intent Splashc started, so it gets the same extras a
        // real launch would give it.
        MainActivityc activity = Robolectric.buildActivity(MainActivityc.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        idle();
        return activity;
    }

    /** Opens the sign-up from the sign-in screen's register button, with the data of Servicios shown. */
    private MainRegistere register() {
        MainActivityc signIn = signIn();
        signIn.findViewById(R.id.btnRegister).performClick();
        MainRegistere activity = Robolectric.buildActivity(MainRegistere.class, shadowOf(signIn).getNextStartedActivity()).setup().get();
        idle();
        return activity;
    }

    private static void write(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Picks a photo for the slot behind the view through the screen's gallery option; the gallery answers a content Uri. */
    private byte[] pick(MainRegistere activity, int id, int color) throws Exception {
        // The photo flow goes from the slot view to a chooser dialog, then to its gallery option,
        // which starts ACTION_PICK for a result.
        activity.findViewById(id).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imageViewADPPGallery).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A 40 by 30 bitmap is filled with the given color and encoded as PNG, so each slot's
        // bytes differ by color. The Uri ends in the view id, so each slot gets its own Uri.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + id);
        // The supplier builds a new stream on each call, so the screen can open the photo more
        // than once.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png.toByteArray()));
        // The gallery result is delivered with the registered Uri as its data, as a real gallery
        // would answer.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        // The exact PNG bytes are returned so a test can compare them with the uploaded file.
        return png.toByteArray();
    }

    @Test
    public void forgotPasswordSendsTheResetAndAnEmptyAddressIsRefused() {
        MainActivityc activity = signIn();
        // Two cases in one dialog flow: an empty address gives the "ingrese su correo..!" toast,
        // and a valid one gives R.string.enviado.
        String[][] cases = {{"", "ingrese su correo..!"}, {"rosa@correo.com", app.getString(R.string.enviado)}};
        for (String[] c : cases) {
            long now = SystemClock.uptimeMillis();
            // The forgot-password text is driven by a raw ACTION_DOWN touch event at (1, 1), not
            // by a click.
            activity.findViewById(R.id.txt_forgot_password).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // Exactly one dialog must be showing. In the second round this also proves that the
            // first round's dialog closed.
            assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
            ((EditText) dialog.findViewById(R.id.edtEmaili)).setText(c[0]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // The dialog closes in both cases, on a refused empty address and on a sent reset.
            assertFalse(dialog.isShowing());
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aDriverSignsUpWithVehicleDataAndDocumentPhotos() throws Exception {
        MainRegistere activity = register();
        Spinner tipo = activity.findViewById(R.id.spinnertipo), marca = activity.findViewById(R.id.spinnermarca);
        // The type spinner holds the five entries loaded from Servicios.
        assertEquals(5, tipo.getAdapter().getCount());
        tipo.setSelection(1); // Servicios/s2 "Mototaxi" gives the motorcycle brands
        idle();
        // Choosing a type reloads the brand spinner, which is why idle runs first. The motorcycle
        // list starts with "Honda".
        assertEquals("Honda", marca.getAdapter().getItem(0).toString());
        // Index 1 is the brand that later shows up in the preferences as "Yamaha".
        marca.setSelection(1);
        idle();

        byte[] perfil = fill(activity, "rosa@correo.com");
        Intent next = registrar(activity);

        // A successful sign-up opens NuevoChofer2 and passes the full name on.
        assertEquals(NuevoChofer2.class.getName(), next.getComponent().getClassName());
        assertEquals("Rosa Quispe", next.getStringExtra("nombre"));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DataSnapshot chofer = leer("Chofer/" + uid);
        assertEquals("Rosa Quispe", chofer.child("name").getValue());
        assertEquals("rosa@correo.com", chofer.child("email").getValue());
        assertEquals("987654321", chofer.child("phone").getValue());
        // A new driver record starts as "Pendiente" with situacion false, and the password is not
        // stored in the record.
        assertEquals("Pendiente", chofer.child("estado").getValue());
        assertEquals(false, chofer.child("situacion").getValue());
        assertEquals(uid, chofer.child("uid").getValue());
        assertNull(chofer.child("password").getValue());
        // Uploads land under storage/<uid> in the app's files directory, and each record field
        // holds the file Uri of its upload.
        File bucket = new File(app.getFilesDir(), "storage/" + uid);
        // There are six photo fields, but fill picks only four.
        String[][] photos = {{"avatarperfil", "perfil.jpg"}, {"avatarlicencia", "licencia.jpg"}, {"avatarcirculacion", "matricula.jpg"},
                {"avatarrtv", "rtv.jpg"}, {"avatarvehiculo", "vehiculo.jpg"}, {"avatarfotocheck", "soad.jpg"}};
        for (String[] p : photos) {
            assertEquals(Uri.fromFile(new File(bucket, p[1])).toString(), chofer.child(p[0]).getValue());
        }
        assertArrayEquals(perfil, Files.readAllBytes(new File(bucket, "perfil.jpg").toPath()));
        // The vehicle and fotocheck slots were never picked, so both files are expected to hold
        // the bytes of the same bundled raw resource.
        byte[] vehiculo = app.getResources().openRawResource(2131231239).readAllBytes();
        assertArrayEquals(vehiculo, Files.readAllBytes(new File(bucket, "vehiculo.jpg").toPath()));
        assertArrayEquals(vehiculo, Files.readAllBytes(new File(bucket, "soad.jpg").toPath()));
        // Some progress dialog must have reached a message ending in "100.0%".
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog
                && shadowOf((ProgressDialog) d).getMessage().toString().endsWith("100.0%")));
        SharedPreferences pref = app.getSharedPreferences("misesion", 0);
        assertEquals("Yamaha", pref.getString(app.getString(R.string.marca_conductor), ""));
        // The plate was typed as "abc123" and is stored as "ABC123", so it is upper-cased before
        // saving.
        assertEquals("ABC123", pref.getString(app.getString(R.string.placa_conductor), ""));
        // The password "secreto12" must not appear in any stored preference value.
        assertFalse(pref.getAll().containsValue("secreto12"));
    }

    /** Fills the form and picks the four photos it asks for; returns the profile photo. */
    private byte[] fill(MainRegistere activity, String email) throws Exception {
        write(activity, R.id.edtEmail, email);
        write(activity, R.id.edtnombre, "Rosa Quispe");
        write(activity, R.id.edtclave, "secreto12");
        write(activity, R.id.edttelefono, "987654321");
        write(activity, R.id.edtPlaca, "abc123");
        write(activity, R.id.edtmodelo, "fz");
        write(activity, R.id.edtColor, "rojo");
        write(activity, R.id.edtaño, "2020");
        // Each slot gets a different color, so the uploaded files can be told apart by their
        // bytes.
        byte[] perfil = pick(activity, R.id.imagen_perfil, 0xFFFF0000);
        pick(activity, R.id.image_licencia, 0xFF00FF00);
        pick(activity, R.id.image_circulacion, 0xFF0000FF);
        pick(activity, R.id.image_rtv, 0xFFFFFF00);
        return perfil;
    }

    /** Taps register and waits for the screen that the registration opens, or null. */
    private static Intent registrar(MainRegistere activity) {
        // The loop drains the started-activity queue, so the first Intent read after the click
        // belongs to the registration.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the galleries of the photos picked
        }
        activity.findViewById(R.id.register_button).performClick();
        Intent next = null;
        // Polls for up to 100 idle rounds and returns null if no screen was started, as happens
        // when the sign-up fails.
        for (int i = 0; i < 100 && next == null; i++) {
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void aFailedSignUpKeepsTheFormForAnotherTry() throws Exception {
        MainRegistere activity = register();
        // "rosa@correo" has no domain suffix, so the sign-up fails with a "Registro fallido"
        // toast. The retry on the same screen, with only the email changed, then reaches
        // NuevoChofer2, which shows the form and photos were kept.
        fill(activity, "rosa@correo");
        assertNull(registrar(activity));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Registro fallido"));
        write(activity, R.id.edtEmail, "rosa@correo.com");
        assertEquals(NuevoChofer2.class.getName(), registrar(activity).getComponent().getClassName());
    }

    @Test
    public void aFailedUploadIsShownAndFreesTheScreen() throws Exception {
        // The test runs once for the profile slot and once for the vehicle slot. Each round gets a
        // fresh screen, an email that includes the slot id, and a cleared toast record.
        for (int slot : new int[]{R.id.imagen_perfil, R.id.imagen_vehivulo}) {
            ShadowToast.reset();
            MainRegistere activity = register();
            fill(activity, "rosa" + slot + "@correo.com");
            // The gallery answers a photo that can no longer be read
            activity.findViewById(slot).performClick();
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imageViewADPPGallery).performClick();
            Uri gone = Uri.parse("content://com.android.providers.media.documents/document/image%3A0");
            // This stream throws on its first read, so uploading that slot fails.
            shadowOf(app.getContentResolver()).registerInputStreamSupplier(gone, () -> new InputStream() {
                public int read() throws IOException {
                    throw new IOException("gone");
                }
            });
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(gone));
            // A failed upload opens no next screen, shows "Error en la subida!" and leaves no
            // dialog showing, so the progress dialog was dismissed.
            assertNull(registrar(activity));
            assertEquals("Error en la subida!", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
        }
    }

    @Test
    public void photosStayInTheAppsOwnFiles() {
        MainRegistere activity = register();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // bitmapToUriConverter writes the bitmap to a real file and returns its Uri.
        assertTrue(new File(activity.bitmapToUriConverter(photo).getPath()).isFile());
        activity.findViewById(R.id.image_licencia).performClick(); // then the camera answers
        // Request code 2 with a "data" bitmap stands for the camera's reply. The resulting
        // uri_licencia file has to sit in the app's cache directory.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertEquals(app.getCacheDir(), new File(activity.uri_licencia.getPath()).getParentFile());
    }

    @Test
    public void theDeviceIdIsReadOnceThePhoneStatePermissionIsGranted() {
        // The screen is built directly. At creation it asks for READ_PHONE_STATE only.
        MainRegistere activity = Robolectric.buildActivity(MainRegistere.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);
        // The permission and the IMEI are set on the shadows before the callback runs, so the
        // screen can read the id when it is told the permission was granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei("356938035643809");
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("356938035643809", activity.imei);
    }

    @Test
    public void anEmptyRequiredFieldIsRefused() {
        MainRegistere activity = register();
        // Only email, password and phone are filled. The name and vehicle fields are left empty,
        // so the screen shows R.string.llenarcampos, creates no user and opens no screen.
        write(activity, R.id.edtEmail, "rosa@correo.com");
        write(activity, R.id.edtclave, "secreto12");
        write(activity, R.id.edttelefono, "987654321");
        activity.findViewById(R.id.register_button).performClick();
        idle();
        assertEquals(app.getString(R.string.llenarcampos), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
