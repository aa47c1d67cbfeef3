package com.garneren.pasajero.usuario.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.garneren.pasajero.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Passenger's chat with the driver (extras "userid" = driver uid, "tokensito" = driver token).
 * Messages live under Chats/<push> as {sender, receiver, message}; RateActivity deletes the
 * passenger's by sender. Each message is pushed to the driver as "Chatc".
 */
public class MessageActivity extends AppCompatActivity {

    String userid, tokensito, uid_usuario;
    ArrayAdapter<String> adapter;
    EditText edtmensaje;
    DatabaseReference chats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        SharedPreferences pref = getApplicationContext().getSharedPreferences("misesion", MODE_PRIVATE);
        uid_usuario = pref.getString(getString(R.string.uid_usuario), "");
        String mitoken = pref.getString(getString(R.string.mitoken), "");
        userid = getIntent().getStringExtra("userid");
        tokensito = getIntent().getStringExtra("tokensito");

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lista_mensajes)).setAdapter(adapter);
        edtmensaje = findViewById(R.id.edtmensaje);
        findViewById(R.id.backArrow).setOnClickListener(v -> finish());

        chats = FirebaseDatabase.getInstance().getReference("Chats");
        chats.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                adapter.clear();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    String sender = String.valueOf(ds.child("sender").getValue());
                    String receiver = String.valueOf(ds.child("receiver").getValue());
                    if (sender.equals(uid_usuario) && receiver.equals(userid)) {
                        adapter.add("Tú: " + ds.child("message").getValue());
                    } else if (sender.equals(userid) && receiver.equals(uid_usuario)) {
                        adapter.add("Conductor: " + ds.child("message").getValue());
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        findViewById(R.id.btnenviar).setOnClickListener(v -> {
            String texto = edtmensaje.getText().toString().trim();
            if (texto.isEmpty()) return;
            Map<String, Object> mensaje = new HashMap<>();
            mensaje.put("sender", uid_usuario);
            mensaje.put("receiver", userid);
            mensaje.put("message", texto);
            chats.push().setValue(mensaje);

            // The driver's handler opens its chat with the passenger's uid and token (customer).
            Map<String, String> content = new HashMap<>();
            content.put("title", "Chatc");
            content.put("body", texto);
            content.put("uid", uid_usuario);
            content.put("customer", mitoken);
            servicio_aceptado.notificar(tokensito, content);
            edtmensaje.setText("");
        });
    }
}
