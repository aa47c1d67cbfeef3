package com.garneren.pasajero.conductor.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garneren.pasajero.R;

/**
 * The driver's help screen (drawer item nav_recarga); its button opens the support chat (ticket).
 */
public class Helpc extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpc);
        findViewById(R.id.backArrow).setOnClickListener(v -> finish());
        findViewById(R.id.btnticket).setOnClickListener(v -> startActivity(new Intent(this, ticket.class)));
    }
}
