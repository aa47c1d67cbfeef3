/*
 * Shows the reviews left for a driver whose id arrives as the "uid" intent extra. onCreate reads
 * the id, then attaches a listener to that driver's node under "Calificacion". Each time the data
 * changes, the listener rebuilds the whole Rate list and a new ComentariosAdapter and sets it on
 * the list. The back arrow starts ChoferHome.
 */
package com.garneren.pasajero.conductor.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Constans.ComentariosAdapter;
import com.garneren.pasajero.conductor.Model.Rate;

import java.util.ArrayList;

public class Resenas extends AppCompatActivity {

    RecyclerView rcvcomentarios;
    ArrayList<Rate> list;
    ComentariosAdapter adapter;
    DatabaseReference reference;
    SharedPreferences pref;
    String uid_conductor;

    ImageView backImg;

    @Override
    protected void onCreate (Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_resenas );


        backImg = findViewById(R.id.backArrow);
        rcvcomentarios = findViewById(R.id.recyclerviewcomentario);
        rcvcomentarios.setLayoutManager(new LinearLayoutManager(this));

        if (getIntent() != null){
            // If the extra "uid" is absent, uid_conductor stays null and child(null) below
            // throws.
            uid_conductor = getIntent().getStringExtra("uid");
        }

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Resenas.this, ChoferHome.class));
            }
        });

        // The listener stays registered while the activity lives. It fires once with the current
        // data and again on every change.
        reference = FirebaseDatabase.getInstance().getReference().child("Calificacion").child(uid_conductor);
        reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A fresh list on each change, so removed reviews disappear and no review is added
                // twice.
                list = new ArrayList<>();
                for (DataSnapshot rateSnapshot : dataSnapshot.getChildren()){
                    // Each child is mapped onto Rate. A node with no children gives an empty list
                    // and an empty view.
                    Rate rate = rateSnapshot.getValue(Rate.class);
                    list.add(rate);
                }

                adapter = new ComentariosAdapter(Resenas.this, list);
                // Replaces the manager set earlier with an equivalent vertical, non-reversed one.
                rcvcomentarios.setLayoutManager(new LinearLayoutManager(Resenas.this, LinearLayoutManager.VERTICAL, false));
                rcvcomentarios.setAdapter(adapter);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On a failed read the list keeps whatever it last showed.
                Toast.makeText(Resenas.this, "Opsss.... Something is wrong", Toast.LENGTH_SHORT).show();
            }
        });

    }

}
