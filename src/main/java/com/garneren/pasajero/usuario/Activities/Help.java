package com.garneren.pasajero.usuario.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Activities.ticket;

/**
 * The passenger's help screen (drawer item nav_help); its button opens the support chat (ticket),
 * whose back arrow returns here. Helpc is the driver's, with its own text.
 */
public class Help extends AppCompatActivity {

    protected int layout = R.layout.activity_help;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        findViewById(R.id.backArrow).setOnClickListener(v -> finish());
        findViewById(R.id.btnticket).setOnClickListener(v -> startActivity(new Intent(this, ticket.class)));
    }
}
