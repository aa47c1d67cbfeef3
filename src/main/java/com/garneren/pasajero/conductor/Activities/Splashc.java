package com.garneren.pasajero.conductor.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.garneren.pasajero.R;
import com.garneren.pasajero.usuario.Activities.Splash;

/**
 * Entry of the driver side. Copies the app settings (database node "Ajustes", one child per
 * "misesion" pref name) into the prefs that the screens read, then opens the sign-in, which signs
 * the driver in and routes.
 */
public class Splashc extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashc);

        FirebaseDatabase.getInstance().getReference("Ajustes").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Splash.guardarAjustes(getApplicationContext().getSharedPreferences("misesion", MODE_PRIVATE), dataSnapshot);
                abrir();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                abrir();
            }
        });
    }

    private void abrir() {
        startActivity(new Intent(Splashc.this, MainActivityc.class));
        finish();
    }
}
