/*
 * Lists the offers that drivers have made on the passenger's open request and lets the passenger
 * take or refuse each one. onCreateView attaches a live listener on Propuestas/<uid>; each change
 * rebuilds lista and refreshes the adapter, whose rows bind aceptar and rechazar to their own
 * offer. Both actions push a message to the driver through Common.notificar and then delete
 * offers, which fires the listener again. pref and uid_usuario are set in onCreateView, and the
 * rows and both actions read them.
 */
package com.garneren.pasajero.usuario.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Model.Propuesta;
import com.garneren.pasajero.usuario.Common.Common;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drivers' offers for the passenger's request, from Propuestas/<uid>. Accepting one sends that
 * driver "aceptado" with the trip, closes the request and opens servicio_aceptado; declining sends
 * "rechazado" and removes the offer.
 */
public class propuestas_cercanas extends Fragment {
    SharedPreferences pref;
    String uid_usuario;
    DatabaseReference propuestas;
    ValueEventListener listener;
    /**
     * Only the database listener fills this list; the adapter reads it by position.
     */
    List<Propuesta> lista = new ArrayList<>();
    RecyclerView.Adapter<Fila> adapter = new RecyclerView.Adapter<Fila>() {
        @NonNull
        @Override
        public Fila onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Fila(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_propuesta, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Fila fila, int position) {
            Propuesta p = lista.get(position);
            fila.nombre.setText(p.getNombre());
            fila.modelo.setText(p.getModelo());
            fila.calificacion.setText(p.getCalificacion());
            // The currency goes before the price, and a trailing .0, .00 and so on is dropped: "S/
            // 12.0" becomes "S/ 12", while "S/ 12.50" stays as it is.
            fila.precio.setText((pref.getString(getString(R.string.moneda), "") + " " + p.getPreciopropuesta()).replaceAll("\\.0+$", ""));
            fila.tiempo.setText(p.getTiempo() + " min");
            if (!TextUtils.isEmpty(p.getFoto())) {
                Picasso.get().load(p.getFoto()).into(fila.foto);
            }
            // The click listeners capture this row's offer; binding a recycled row replaces them.
            fila.aceptar.setOnClickListener(v -> aceptar(p));
            fila.rechazar.setOnClickListener(v -> rechazar(p));
        }

        @Override
        public int getItemCount() {
            return lista.size();
        }
    };

    static class Fila extends RecyclerView.ViewHolder {
        TextView nombre, modelo, calificacion, precio, tiempo;
        ImageView foto;
        View aceptar, rechazar;

        Fila(View v) {
            super(v);
            nombre = v.findViewById(R.id.txtnombre);
            modelo = v.findViewById(R.id.txtmodelo);
            calificacion = v.findViewById(R.id.txtcalificacion);
            precio = v.findViewById(R.id.txtprecio);
            tiempo = v.findViewById(R.id.txttiempo);
            foto = v.findViewById(R.id.imgfoto);
            aceptar = v.findViewById(R.id.btnaceptar);
            rechazar = v.findViewById(R.id.btnrechazar);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView rcv = (RecyclerView) inflater.inflate(R.layout.fragment_propuestas_cercanas, container, false);
        rcv.setLayoutManager(new LinearLayoutManager(getContext()));
        rcv.setAdapter(adapter);
        pref = requireContext().getApplicationContext().getSharedPreferences("misesion", Context.MODE_PRIVATE);
        uid_usuario = pref.getString(getString(R.string.uid_usuario), "");
        // The same reference is used to listen, to delete one offer and to delete all of them.
        propuestas = FirebaseDatabase.getInstance().getReference("Propuestas").child(uid_usuario);
        listener = propuestas.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The list is rebuilt from scratch on every change, so offers removed in the
                // database also disappear from the screen.
                lista.clear();
                for (DataSnapshot oferta : dataSnapshot.getChildren()) {
                    lista.add(oferta.getValue(Propuesta.class));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
        return rcv;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here stops updates to the adapter once the view is gone; a later onCreateView
        // attaches a new listener.
        propuestas.removeEventListener(listener);
    }

    /**
     * Reads a text pref by its string-resource key and gives "" when the key is missing.
     */
    private String dato(int clave) {
        return pref.getString(getString(clave), "");
    }

    /** The extras that the driver's "aceptado" handler hands to DriverTracking. */
    private void aceptar(Propuesta p) {
        Map<String, String> content = new HashMap<>();
        content.put("title", "aceptado");
        content.put("lat", dato(R.string.iniciolat));
        content.put("lng", dato(R.string.iniciolng));
        content.put("uid", uid_usuario);
        content.put("lat2", dato(R.string.finlat));
        content.put("lng2", dato(R.string.finlng));
        content.put("nombre", dato(R.string.cliente));
        content.put("tipo", dato(R.string.enviotipaso));
        content.put("telefono", dato(R.string.telefono));
        content.put("customer", dato(R.string.mitoken));
        content.put("instruccion", dato(R.string.instruccion));
        content.put("metodo", dato(R.string.metodo));
        content.put("tiempo", p.getTiempo());
        content.put("precio", p.getPreciopropuesta());
        content.put("foto", dato(R.string.foto_cliente));
        content.put("direccion1", dato(R.string.nombredir1));
        content.put("direccion2", dato(R.string.nombredir2));
        Common.notificar(p.getToken(), content);

        // The chosen driver and price are kept in the prefs, and posicion is set to 2, before this
        // screen is left.
        pref.edit().putString(getString(R.string.uidconductor), p.getUid())
                .putString(getString(R.string.preciopropuesta), p.getPreciopropuesta())
                .putInt(getString(R.string.posicion), 2).commit();
        Common.estado_pasajero = "ocupado";
        // The request is taken: no more offers for it.
        FirebaseDatabase.getInstance().getReference("Solicitudes").child(dato(R.string.enviotipaso)).child(uid_usuario).removeValue();
        // Deleting every offer also fires the listener above with no children, which empties the
        // list.
        propuestas.removeValue();

        // The driver id and price travel as extras, and servicio_aceptado reads them back.
        Intent intent = new Intent(getActivity(), servicio_aceptado.class);
        intent.putExtra("idconductor", p.getUid());
        intent.putExtra("preciopropuesta", p.getPreciopropuesta());
        startActivity(intent);
        // Finishing the host activity leaves servicio_aceptado on top, so Back does not reopen the
        // offer list.
        requireActivity().finish();
    }

    /**
     * Only this driver is told, with the passenger's name, and the offer stored under the driver's
     * uid is deleted; the listener then drops its row.
     */
    private void rechazar(Propuesta p) {
        Map<String, String> content = new HashMap<>();
        content.put("title", "rechazado");
        content.put("nombre", dato(R.string.cliente));
        Common.notificar(p.getToken(), content);
        propuestas.child(p.getUid()).removeValue();
    }
}
