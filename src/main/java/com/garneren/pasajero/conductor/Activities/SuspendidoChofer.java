package com.garneren.pasajero.conductor.Activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garneren.pasajero.R;

/**
 * Shown to a driver whose account is suspended (from sign-in or ChoferHome), with the name from
 * the "nombre" extra.
 */
public class SuspendidoChofer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suspendido_chofer);
        TextView txtnombre = findViewById(R.id.txtnombre);
        txtnombre.setText(String.format("Hola %s, tu cuenta está suspendida. Comunícate con la central para reactivarla.", getIntent().getStringExtra("nombre")));
        findViewById(R.id.btnCerrar).setOnClickListener(v -> finish());
    }
}
