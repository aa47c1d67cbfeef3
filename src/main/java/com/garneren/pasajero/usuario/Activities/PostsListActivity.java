/*
 * Shows the passenger's trip history through a FirebaseRecyclerAdapter, which keeps the list in
 * sync with Usuarios/<uid>/Historial while the screen is open. The query sorts entries by
 * ascending timestamp and the layout manager is reversed, so the newest entry ends up at the top.
 */
package com.garneren.pasajero.usuario.Activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Model.Historial;
import com.garneren.pasajero.usuario.Constans.ViewHolder;

/**
 * The passenger's trips, newest first, from Usuarios/<uid>/Historial (written by the driver's
 * TripDetail when a trip closes).
 */
public class PostsListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posts_list_usuario);
        findViewById(R.id.backArrow).setOnClickListener(v -> finish());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        // Reverse layout puts the last adapter item at the top, and stack-from-end starts the view
        // at that item. With the ascending timestamp order, this shows the largest timestamp
        // first: entries 100, 200 and 300 appear as 300, 200, 100.
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);
        RecyclerView mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(mLayoutManager);

        String uid = getApplicationContext().getSharedPreferences("misesion", MODE_PRIVATE).getString(getString(R.string.uid_usuario), "");
        // orderByChild sorts on the stored value of timestamp. Entries without it come first in
        // the query, which puts them at the bottom here.
        Query historial = FirebaseDatabase.getInstance().getReference("Usuarios").child(uid).child("Historial").orderByChild("timestamp");
        mRecyclerView.setAdapter(new FirebaseRecyclerAdapter<Historial, ViewHolder>(Historial.class, R.layout.row_historial, ViewHolder.class, historial) {
            @Override
            protected void populateViewHolder(ViewHolder viewHolder, Historial model, int position) {
                // Each Historial entry's fields go straight to the row's ViewHolder, which does
                // the binding.
                viewHolder.setDetails(getApplicationContext(), model.getFoto(), model.getInicio(), model.getFin(), model.getPrecio(),
                        model.getFecha(), model.getConductor(), model.getCoord_inicio(), model.getCoord_fin());
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
                viewHolder.setOnClickListener(new ViewHolder.ClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                });
                return viewHolder;
            }
        });
    }
}
