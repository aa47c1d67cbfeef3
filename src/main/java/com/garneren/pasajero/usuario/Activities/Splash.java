/*
 * Decides on launch whether the passenger still has to sign up. onCreate reads the settings node
 * once and stores it through guardarAjustes, then either goes straight to MainActivity or shows
 * the sign-up form with the stored country code. A tap on the register button runs validar, then a
 * chain of asynchronous steps: account creation, the messaging token, the Usuarios/<uid> record
 * and finally the prefs, ending in abrirMain. The prefs written last include yaregistro, and that
 * value is what makes the next launch skip the form.
 */
package com.garneren.pasajero.usuario.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.garneren.pasajero.R;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Passenger entry. Copies the settings node "Ajustes" into the "misesion" prefs, then opens
 * MainActivity; on the first launch (yaregistro empty) it first signs the passenger up with name
 * and phone number.
 */
public class Splash extends AppCompatActivity {
    /**
     * The "misesion" prefs, which the other screens read too; both the settings copy and the
     * sign-up results are written here.
     */
    SharedPreferences pref;
    EditText edtnombre, edttelefono;
    Button btnregistrar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        pref = getApplicationContext().getSharedPreferences("misesion", MODE_PRIVATE);
        edtnombre = findViewById(R.id.edtnombre);
        edttelefono = findViewById(R.id.edttelefono);
        btnregistrar = findViewById(R.id.btnregistrar);
        btnregistrar.setOnClickListener(v -> registrar());

        FirebaseDatabase.getInstance().getReference("Ajustes").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The settings are stored before yaregistro and codigopais are read, so the
                // country code shown comes from this fresh copy.
                guardarAjustes(pref, dataSnapshot);
                // yaregistro holds the passenger's uid once sign-up has finished, so any non-empty
                // value means this device is already registered.
                if (!TextUtils.isEmpty(pref.getString(getString(R.string.yaregistro), ""))) {
                    abrirMain();
                } else {
                    ((TextView) findViewById(R.id.txtcodigopais)).setText(pref.getString(getString(R.string.codigopais), ""));
                    findViewById(R.id.registro).setVisibility(View.VISIBLE);
                }
            }

            // If the read fails nothing more happens: neither MainActivity nor the sign-up form is
            // opened.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Copies "Ajustes" into the prefs, for Splashc too: numbers are the keys read with getInt
     * (comision, duracion), the rest are text.
     */
    public static void guardarAjustes(SharedPreferences pref, DataSnapshot ajustes) {
        SharedPreferences.Editor editor = pref.edit();
        for (DataSnapshot ajuste : ajustes.getChildren()) {
            Object valor = ajuste.getValue();
            // Firebase returns whole numbers as Long and fractions as Double, and both are cut to
            // int, so 12.5 is stored as 12. Booleans and every other value are stored as their
            // text, e.g. true as "true".
            if (valor instanceof Number) {
                editor.putInt(ajuste.getKey(), ((Number) valor).intValue());
            } else {
                editor.putString(ajuste.getKey(), String.valueOf(valor));
            }
        }
        // commit writes synchronously, so every setting is in the prefs before the caller reads
        // them.
        editor.commit();
    }

    /**
     * The message that refuses a name and number, or null when both are fine: the number must have
     * exactly largonumerico digits.
     */
    static String validar(Context ctx, SharedPreferences pref, String nombre, String numero) {
        String largo = pref.getString(ctx.getString(R.string.largonumerico), "");
        if (TextUtils.isEmpty(nombre)) {
            return "Ingrese su nombre";
        }
        // Example: with largonumerico "9", "98765432" has 8 digits and gets "El número debe tener
        // 9 dígitos"; "98765432a" fails the digit check and gets the same message.
        if (!TextUtils.isDigitsOnly(numero) || numero.length() != Integer.parseInt(largo)) {
            return "El número debe tener " + largo + " dígitos";
        }
        return null;
    }

    private void registrar() {
        String nombre = edtnombre.getText().toString().trim();
        String numero = edttelefono.getText().toString().trim();
        // A non-null result is shown as a toast, and nothing is sent to the server.
        String error = validar(this, pref, nombre, numero);
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled so a second tap cannot start another sign-up while this one is pending; it is
        // enabled again only if account creation fails.
        btnregistrar.setEnabled(false);
        // A generated account: the passenger signs in with name and phone only.
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Neither UUID is kept after the call; from here on the passenger is identified by the uid
        // of the signed-in account.
        auth.createUserWithEmailAndPassword(UUID.randomUUID() + "@pasajero.invalid", UUID.randomUUID().toString())
                .addOnCompleteListener(this, task -> {
                    if (!task.isSuccessful()) {
                        btnregistrar.setEnabled(true);
                        Toast.makeText(this, "Registro fallido", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String uid = auth.getCurrentUser().getUid();
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(this, tokenTask -> {
                        // A failed token fetch does not stop sign-up: the record and the prefs get
                        // an empty token instead.
                        String token = tokenTask.isSuccessful() ? tokenTask.getResult() : "";
                        Map<String, Object> usuario = new HashMap<>();
                        usuario.put("nombre", nombre);
                        usuario.put("telefono", numero);
                        usuario.put("foto", "");
                        // The new record starts with the rating "5" as text, zero trips, no photo
                        // and the state "libre".
                        usuario.put("calificacion", "5");
                        usuario.put("viajes", 0);
                        usuario.put("estado", "libre");
                        usuario.put("token", token);
                        FirebaseDatabase.getInstance().getReference("Usuarios").child(uid).setValue(usuario)
                                .addOnCompleteListener(this, guardado -> {
                                    // The prefs are written only in this callback, after the
                                    // database write has completed, so yaregistro is the last
                                    // thing set before leaving.
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putString(getString(R.string.cliente), nombre);
                                    editor.putString(getString(R.string.telefono), numero);
                                    editor.putString(getString(R.string.uid_usuario), uid);
                                    editor.putString(getString(R.string.mitoken), token);
                                    editor.putString(getString(R.string.foto_cliente), "");
                                    editor.putInt(getString(R.string.viajesusuario), 0);
                                    // The uid is stored as the registered marker that onDataChange
                                    // checks on the next launch.
                                    editor.putString(getString(R.string.yaregistro), uid);
                                    editor.commit();
                                    abrirMain();
                                });
                    });
                });
    }

    private void abrirMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the splash from the back stack, so Back in MainActivity does not
        // return here.
        finish();
    }
}
