/*
 * Shows the driver's balance as a live value from Chofer/<id_conductor>/recarga, prefixed with the
 * currency from the "misesion" prefs, and opens pagoweb to recharge it. The listener stays
 * attached, so any change to the stored balance updates the label without reloading the screen.
 */
package com.garneren.pasajero.conductor.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.garneren.pasajero.R;

/**
 * The driver's balance (Chofer/<uid>/recarga, from which each trip's commission is taken) and the
 * button to the recharge page (pagoweb, whose back arrow returns here).
 */
public class Pagos extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagos);
        SharedPreferences pref = getApplicationContext().getSharedPreferences("misesion", MODE_PRIVATE);
        String moneda = pref.getString(getString(R.string.moneda), "");
        TextView txtsaldo = findViewById(R.id.txtsaldo);
        findViewById(R.id.backArrow).setOnClickListener(v -> finish());
        findViewById(R.id.btnrecargar).setOnClickListener(v -> startActivity(new Intent(this, pagoweb.class)));

        FirebaseDatabase.getInstance().getReference("Chofer").child(pref.getString(getString(R.string.id_conductor), ""))
                .child("recarga").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing node shows "0.00"; any other value is printed as stored, with no
                // formatting.
                txtsaldo.setText(moneda + " " + (dataSnapshot.getValue() == null ? "0.00" : dataSnapshot.getValue()));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }
}
