package com.garneren.pasajero.conductor.Activities;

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
import com.garneren.pasajero.conductor.Common.Common;
import com.garneren.pasajero.conductor.Model.DataMessage;
import com.garneren.pasajero.conductor.Model.FCMResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Driver's chat with the passenger (extras "userid" = passenger uid, "tokensito" = passenger
 * token). Messages live under Chats/<push> as {sender, receiver, message}; TripDetail deletes the
 * driver's by sender. Each message is pushed to the passenger as "Chat".
 */
public class MessageActivityc extends AppCompatActivity {

    String userid, tokensito, id_conductor;
    ArrayAdapter<String> adapter;
    EditText edtmensaje;
    DatabaseReference chats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagec);
        SharedPreferences pref = getApplicationContext().getSharedPreferences("misesion", MODE_PRIVATE);
        id_conductor = pref.getString(getString(R.string.id_conductor), "");
        String tokenconductor = pref.getString(getString(R.string.tokenmio), "");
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
                    if (sender.equals(id_conductor) && receiver.equals(userid)) {
                        adapter.add("Tú: " + ds.child("message").getValue());
                    } else if (sender.equals(userid) && receiver.equals(id_conductor)) {
                        adapter.add("Pasajero: " + ds.child("message").getValue());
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
            mensaje.put("sender", id_conductor);
            mensaje.put("receiver", userid);
            mensaje.put("message", texto);
            chats.push().setValue(mensaje);

            // The passenger's handler opens its chat with the driver's uid (id_co) and token (customerco).
            Map<String, String> content = new HashMap<>();
            content.put("title", "Chat");
            content.put("message", texto);
            content.put("id_co", id_conductor);
            content.put("customerco", tokenconductor);
            Common.getFCMService().sendMessage(new DataMessage(tokensito, content)).enqueue(new Callback<FCMResponse>() {
                @Override
                public void onResponse(Call<FCMResponse> call, Response<FCMResponse> response) {
                }

                @Override
                public void onFailure(Call<FCMResponse> call, Throwable t) {
                }
            });
            edtmensaje.setText("");
        });
    }
}
