/*
 * Shows the passenger's referral code and referral count from Referidos/<uid>, reading them once,
 * and shares the code with a store link. If no record exists yet, one is created with a count of
 * zero and a code taken from the uid, so later visits read that stored code.
 */
package com.garneren.pasajero.usuario.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Model.Referidaso;

/**
 * The passenger's referral code and how many joined with it (Referidos/<uid> as a Referidaso,
 * made on the first visit), shared with the store link.
 */
public class Referido extends AppCompatActivity {
    /**
     * Empty until the read completes, so sharing before then sends the text with an empty code.
     */
    String codigo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referido);
        findViewById(R.id.backArrow).setOnClickListener(v -> finish());
        String uid = getApplicationContext().getSharedPreferences("misesion", MODE_PRIVATE).getString(getString(R.string.uid_usuario), "");
        DatabaseReference referido = FirebaseDatabase.getInstance().getReference("Referidos").child(uid);
        // A single read, so later changes to the count are not shown until the screen is opened
        // again.
        referido.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Referidaso datos = dataSnapshot.getValue(Referidaso.class);
                if (datos == null) {
                    // The code is the first six characters of the uid in upper case; for example,
                    // "abc123xyz" gives "ABC123".
                    datos = new Referidaso(0, uid.substring(0, 6).toUpperCase());
                    referido.setValue(datos);
                }
                codigo = datos.getCod();
                ((TextView) findViewById(R.id.txtcodigo)).setText(codigo);
                ((TextView) findViewById(R.id.txtcantidad)).setText("Referidos: " + datos.getCont_ref());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
        findViewById(R.id.btncompartir).setOnClickListener(v -> {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            // The link uses this app's package name, so it points to this app's own store page.
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.comparte) + " https://play.google.com/store/apps/details?id="
                    + getPackageName() + " Código: " + codigo);
            startActivity(Intent.createChooser(share, getString(R.string.comparti)));
        });
    }
}
