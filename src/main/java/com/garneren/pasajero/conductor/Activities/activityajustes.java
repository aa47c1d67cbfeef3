/*
 * Settings screen with one switch that records whether the driver takes deliveries, stored as the
 * int preference repartiras (1 on, 0 off, 1 when missing). Turning it on also stores a vehicle
 * category under queeres, derived from the saved vehicle type. The back arrow opens ChoferHome.
 */
package com.garneren.pasajero.conductor.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.garneren.pasajero.R;

public class activityajustes extends AppCompatActivity {
    ImageView backImg;
    Switch switch_entrega;
    SharedPreferences pref;
    int repartiras;
    String vehiculo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ajustesconductor);

        backImg = findViewById(R.id.backArrow);
        switch_entrega = findViewById(R.id.switch_entrega);
        pref = getApplicationContext().getSharedPreferences("misesion", MODE_PRIVATE);
        repartiras = pref.getInt(getString(R.string.repartiras), 1);
        vehiculo = pref.getString(getString(R.string.vehiculo_conductor), "");

        // The checked state is set before the listener is attached, so restoring it writes
        // nothing. Values other than 0 or 1 leave the layout's default state.
        if (repartiras == 0) {
            switch_entrega.setChecked(false);
        }
        if (repartiras == 1) {
            switch_entrega.setChecked(true);
        }

        switch_entrega.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SharedPreferences.Editor editor = pref.edit();
                // "Taxi" and "Confort" map to "auto", "Mototaxi" to "moto" and "Entregas" to
                // "bici". Any other vehicle, including the empty default, leaves queeres
                // unchanged. vehiculo is read only once, in onCreate.
                if (vehiculo.equals("Taxi") || vehiculo.equals("Confort") ) {
                    editor.putString(getString(R.string.queeres), "auto");
                }
                if (vehiculo.equals("Mototaxi")) {
                    editor.putString(getString(R.string.queeres), "moto");
                }
                if (vehiculo.equals("Entregas")) {
                    editor.putString(getString(R.string.queeres), "bici");
                }
                editor.putInt(getString(R.string.repartiras), 1);
                editor.commit();
            } else {
                // Turning the switch off clears only the flag; the last queeres value stays
                // stored.
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt(getString(R.string.repartiras), 0);
                editor.commit();
            }
        });
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new ChoferHome without finishing this screen, so this screen stays on
                // the back stack.
                Intent intent = new Intent(activityajustes.this, ChoferHome.class);
                startActivity(intent);
            }
        });


    }
}
