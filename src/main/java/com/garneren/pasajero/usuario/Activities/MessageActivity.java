/*
 * Shows and sends chat messages between this device's user and one other user. One listener on the
 * whole Chats node rebuilds the list on every change and keeps only the messages sent between
 * mi_uid and userid, in either direction. Sending writes a new child and then pushes a
 * notification to the other device's token. The protected fields hold everything that differs
 * between the two sides, so a subclass can change the layout, pref keys, label and push keys and
 * keep this flow.
 */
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
import com.garneren.pasajero.usuario.Common.Common;

import java.util.HashMap;
import java.util.Map;

/**
 * Passenger's chat with the driver (extras "userid" = driver uid, "tokensito" = driver token).
 * Messages live under Chats/<push> as {sender, receiver, message}; RateActivity deletes the
 * passenger's by sender. Each message is pushed to the driver as "Chatc". MessageActivityc is the
 * driver's side of the same chat.
 */
public class MessageActivity extends AppCompatActivity {

    /** This side's layout, own uid and token prefs, the other's label, and the push's title and keys. */
    protected int layout = R.layout.activity_message, miUid = R.string.uid_usuario, miToken = R.string.mitoken;
    /**
     * With the defaults the push carries title "Chatc", body as the text, uid as the sender's uid
     * and customer as the sender's token.
     */
    protected String otro = "Conductor: ", titulo = "Chatc", claveTexto = "body", claveUid = "uid", claveToken = "customer";
    String userid, tokensito, mi_uid;
    ArrayAdapter<String> adapter;
    EditText edtmensaje;
    DatabaseReference chats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        SharedPreferences pref = getApplicationContext().getSharedPreferences("misesion", MODE_PRIVATE);
        mi_uid = pref.getString(getString(miUid), "");
        String mitoken = pref.getString(getString(miToken), "");
        // userid and tokensito come only from the extras, and both the filter and the push depend
        // on them.
        userid = getIntent().getStringExtra("userid");
        tokensito = getIntent().getStringExtra("tokensito");

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lista_mensajes)).setAdapter(adapter);
        edtmensaje = findViewById(R.id.edtmensaje);
        findViewById(R.id.backArrow).setOnClickListener(v -> finish());

        chats = FirebaseDatabase.getInstance().getReference("Chats");
        // The listener gets the whole node on each change, so every rebuild reads all chats and
        // filters them here.
        chats.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                adapter.clear();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    // String.valueOf turns a missing child into "null", which never equals a real
                    // uid, so such entries are skipped.
                    String sender = String.valueOf(ds.child("sender").getValue());
                    String receiver = String.valueOf(ds.child("receiver").getValue());
                    if (sender.equals(mi_uid) && receiver.equals(userid)) {
                        // Children come in key order, and push keys sort by creation time, so
                        // messages appear oldest first.
                        adapter.add("Tú: " + ds.child("message").getValue());
                    } else if (sender.equals(userid) && receiver.equals(mi_uid)) {
                        adapter.add(otro + ds.child("message").getValue());
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        findViewById(R.id.btnenviar).setOnClickListener(v -> {
            String texto = edtmensaje.getText().toString().trim();
            // Empty or whitespace-only input sends nothing.
            if (texto.isEmpty()) return;
            Map<String, Object> mensaje = new HashMap<>();
            mensaje.put("sender", mi_uid);
            mensaje.put("receiver", userid);
            mensaje.put("message", texto);
            // push() makes a new unique key, so two sends never overwrite each other.
            chats.push().setValue(mensaje);

            // The other side's handler opens its chat with this side's uid and token.
            Map<String, String> content = new HashMap<>();
            content.put("title", titulo);
            content.put(claveTexto, texto);
            content.put(claveUid, mi_uid);
            content.put(claveToken, mitoken);
            Common.notificar(tokensito, content);
            // The box is cleared right away, without waiting for the write or the push to finish.
            edtmensaje.setText("");
        });
    }
}
