/*
 * Lists the stored notifications from the local SQLite database and reloads that list whenever a
 * local "carga" broadcast arrives while the screen exists. The receiver is registered in onCreate
 * and unregistered in onDestroy, so it lives only as long as the activity.
 */
package com.garneren.pasajero.usuario.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garneren.pasajero.R;
import com.garneren.pasajero.usuario.Constans.NotificacionesAdapter;
import com.garneren.pasajero.usuario.Model.PushNotification;
import com.garneren.pasajero.usuario.database.SqliteDatabase;

import java.util.Collections;
import java.util.List;

/**
 * The passenger's stored notices ("Mensaje" pushes), newest first. The list reloads on the local
 * "carga" broadcast, sent when a notice arrives or one is deleted. Notificacionesc lists the
 * driver's.
 */
public class Notificaciones extends AppCompatActivity {

    protected RecyclerView lista;

    /**
     * Each broadcast triggers a full reload from the database, not an insert of one item.
     */
    BroadcastReceiver carga = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cargar();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificaciones);
        findViewById(R.id.backArrow).setOnClickListener(v -> finish());
        lista = findViewById(R.id.recyclerviewnotificaciones);
        lista.setLayoutManager(new LinearLayoutManager(this));
        cargar();
        LocalBroadcastManager.getInstance(this).registerReceiver(carga, new IntentFilter("carga"));
    }

    protected void cargar() {
        List<PushNotification> avisos = new SqliteDatabase(this).listNotificaciones();
        // Reversing flips the order the database returns, so the last one stored shows at the top.
        Collections.reverse(avisos);
        // A new adapter on each reload replaces the old one entirely.
        lista.setAdapter(new NotificacionesAdapter(this, avisos));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(carga);
        super.onDestroy();
    }
}
