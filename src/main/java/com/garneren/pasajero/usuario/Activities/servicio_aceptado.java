/*
 * Shows the passenger the driver who took the trip and lets them chat, call or cancel. onCreate
 * reads the driver's profile and messaging token once each from the database and fills the fields
 * the buttons use; until those reads return, tokenconductor and telefono stay empty. A local
 * broadcast receiver, registered from onCreate until onDestroy, writes each countdown value it
 * receives. cancelar notifies the driver, marks the order cancelled, resets the prefs, stops both
 * services and returns to a fresh MainActivity.
 */
package com.garneren.pasajero.usuario.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.garneren.pasajero.R;
import com.garneren.pasajero.usuario.Common.Common;
import com.garneren.pasajero.usuario.Service.CountdownTimerService;
import com.garneren.pasajero.usuario.Service.cServiceLocation;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

/**
 * The passenger's accepted trip: the driver of Chofer/<idconductor> and the agreed price
 * (extras idconductor, preciopropuesta), with chat, call and cancel (push "cancelo_viaje"). Once the
 * driver has arrived ("LLEGO"), it shows the time the driver still waits (CountdownTimerService).
 */
public class servicio_aceptado extends AppCompatActivity {
    SharedPreferences pref;
    /**
     * These start as empty text, so a tap before the database reads return passes "" rather than
     * null.
     */
    String idconductor, tokenconductor = "", telefono = "";
    /**
     * Each TIME_INFO broadcast carries the remaining wait in its VALUE extra, and that text
     * replaces what is shown.
     */
    BroadcastReceiver espera = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((TextView) findViewById(R.id.txtespera)).setText("Tu conductor espera: " + intent.getStringExtra("VALUE"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicio_aceptado);
        pref = getApplicationContext().getSharedPreferences("misesion", MODE_PRIVATE);
        idconductor = getIntent().getStringExtra("idconductor");
        ((TextView) findViewById(R.id.txtprecio)).setText((pref.getString(getString(R.string.moneda), "") + " "
                + getIntent().getStringExtra("preciopropuesta")).replaceAll("\\.0+$", ""));

        FirebaseDatabase.getInstance().getReference("Chofer").child(idconductor).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot chofer) {
                ((TextView) findViewById(R.id.txtnombre)).setText(chofer.child("name").getValue(String.class));
                ((TextView) findViewById(R.id.txtvehiculo)).setText(chofer.child("marca").getValue(String.class) + " "
                        + chofer.child("modelo").getValue(String.class) + " " + chofer.child("color").getValue(String.class)
                        + " - " + chofer.child("placa").getValue(String.class));
                telefono = chofer.child("phone").getValue(String.class);
                String foto = chofer.child("avatarperfil").getValue(String.class);
                // No image is loaded when the profile has no photo URL.
                if (!TextUtils.isEmpty(foto)) {
                    Picasso.get().load(foto).into((ImageView) findViewById(R.id.imgconductor));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
        FirebaseDatabase.getInstance().getReference("Tokens").child(idconductor).child("token").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot token) {
                // The token is read separately from the profile; both the chat button and cancelar
                // take it from this field.
                tokenconductor = token.getValue(String.class);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        // The id and token are read when the button is tapped, so the latest values are passed.
        findViewById(R.id.btnchat).setOnClickListener(v -> startActivity(new Intent(this, MessageActivity.class)
                .putExtra("userid", idconductor).putExtra("tokensito", tokenconductor)));
        findViewById(R.id.btnllamar).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telefono))));
        findViewById(R.id.btncancelar).setOnClickListener(v -> cancelar());
        // Registered here and unregistered in onDestroy, so countdown updates reach the screen for
        // as long as it exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(espera, new IntentFilter(CountdownTimerService.TIME_INFO));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(espera);
        super.onDestroy();
    }

    private void cancelar() {
        Map<String, String> content = new HashMap<>();
        content.put("title", "cancelo_viaje");
        Common.notificar(tokenconductor, content);
        String uid_usuario = pref.getString(getString(R.string.uid_usuario), "");
        // The order under Pedidos/<uid> is marked cancelled rather than deleted.
        FirebaseDatabase.getInstance().getReference("Pedidos").child(uid_usuario).child("estado").setValue("cancelado");
        // posicion goes back to 1 and the driver uid is cleared, undoing what accepting an offer
        // wrote.
        pref.edit().putInt(getString(R.string.posicion), 1).putString(getString(R.string.uidconductor), "").commit();
        stopService(new Intent(this, CountdownTimerService.class));
        // The static flag is cleared in addition to stopping the service.
        cServiceLocation.serviceRunning = false;
        stopService(new Intent(this, cServiceLocation.class));
        // NEW_TASK together with CLEAR_TASK drops every activity in the task, so Back cannot
        // return to this trip.
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
