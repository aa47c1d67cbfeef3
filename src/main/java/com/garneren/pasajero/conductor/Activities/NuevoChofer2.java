package com.garneren.pasajero.conductor.Activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garneren.pasajero.R;

/**
 * Shown after sign-up or sign-in to a driver whose account is not yet approved, with the name
 * from the "nombre" extra. SuspendidoChofer sets its own layout and text.
 */
public class NuevoChofer2 extends AppCompatActivity {

    int layout = R.layout.activity_nuevo_chofer2;
    String aviso = "Hola %s, recibimos tu registro. Estamos revisando tus datos y documentos; podrás trabajar cuando tu cuenta sea aprobada.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        TextView txtnombre = findViewById(R.id.txtnombre);
        txtnombre.setText(String.format(aviso, getIntent().getStringExtra("nombre")));
        findViewById(R.id.btnCerrar).setOnClickListener(v -> finish());
    }
}
