/*
 * Lets the passenger change name, phone number and photo. onCreate reads the session prefs for the
 * uid and the current values, and points usuario at Usuarios/<uid>. guardar validates the input,
 * then writes name and phone to that node and afterwards to the prefs. A photo goes through the
 * image picker and Firebase Storage, and its download URL then goes to both the node's foto child
 * and the prefs. Prefs are written only after the database call reports back, so until then other
 * screens keep the old values.
 */
package com.garneren.pasajero.usuario.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.garneren.pasajero.R;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.HashMap;
import java.util.Map;

/**
 * The passenger's profile: name, phone number (checked as at sign-up) and photo, written to
 * Usuarios/<uid> and to the prefs that the other screens read (cliente, telefono, foto_cliente).
 */
public class EditProfile extends AppCompatActivity {
    SharedPreferences pref;
    EditText edtnombre, edttelefono;
    ImageView imgperfil;
    DatabaseReference usuario;
    String uid_usuario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        pref = getApplicationContext().getSharedPreferences("misesion", MODE_PRIVATE);
        uid_usuario = pref.getString(getString(R.string.uid_usuario), "");
        usuario = FirebaseDatabase.getInstance().getReference("Usuarios").child(uid_usuario);
        edtnombre = findViewById(R.id.edtnombre);
        edttelefono = findViewById(R.id.edttelefono);
        imgperfil = findViewById(R.id.imgperfil);
        // Fields start from the prefs, not from the database, so they show what was last stored on
        // this device.
        edtnombre.setText(pref.getString(getString(R.string.cliente), ""));
        edttelefono.setText(pref.getString(getString(R.string.telefono), ""));
        ((TextView) findViewById(R.id.txtcodigopais)).setText(pref.getString(getString(R.string.codigopais), ""));
        String foto = pref.getString(getString(R.string.foto_cliente), "");
        if (!TextUtils.isEmpty(foto)) {
            Picasso.get().load(foto).into(imgperfil);
        }
        findViewById(R.id.backArrow).setOnClickListener(v -> finish());
        // Opens the picker, whose result arrives in onActivityResult under
        // PICK_IMAGE_CHOOSER_REQUEST_CODE.
        imgperfil.setOnClickListener(v -> CropImage.startPickImageActivity(this));
        findViewById(R.id.btnguardar).setOnClickListener(v -> guardar());
    }

    private void guardar() {
        String nombre = edtnombre.getText().toString().trim();
        String numero = edttelefono.getText().toString().trim();
        // A non-null result is the message to show, and it stops the save; null lets the save go
        // on.
        String error = Splash.validar(this, pref, nombre, numero);
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> datos = new HashMap<>();
        datos.put("nombre", nombre);
        datos.put("telefono", numero);
        // updateChildren touches only nombre and telefono, leaving foto and any other children of
        // the node as they are.
        usuario.updateChildren(datos).addOnCompleteListener(this, task -> {
            // commit writes the prefs synchronously, so the values are stored before finish
            // returns to the previous screen.
            pref.edit().putString(getString(R.string.cliente), nombre).putString(getString(R.string.telefono), numero).commit();
            Toast.makeText(this, "Información Actualizada", Toast.LENGTH_SHORT).show();
            finish();
        });
    }

    /** The picked photo is uploaded and its download URL becomes the passenger's foto. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri imagen = CropImage.getPickImageResultUri(this, data);
            // One storage file per uid, so a new photo replaces the earlier upload at the same
            // path.
            StorageReference archivo = FirebaseStorage.getInstance().getReference().child("Usuarios/" + uid_usuario);
            // The download URL is asked for only after the upload succeeds. The photo is shown,
            // saved and stored only when both steps succeed.
            archivo.putFile(imagen).addOnSuccessListener(subida -> archivo.getDownloadUrl().addOnSuccessListener(url -> {
                usuario.child("foto").setValue(url.toString());
                pref.edit().putString(getString(R.string.foto_cliente), url.toString()).commit();
                Picasso.get().load(url.toString()).into(imgperfil);
            }));
        }
    }
}
