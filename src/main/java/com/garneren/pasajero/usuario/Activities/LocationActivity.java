/*
 * Address picker backed by Android's Geocoder. It first lists the one address found at the
 * incoming coordinates, and each search then replaces the list with up to five matches for the
 * typed text. Picking a row returns its coordinates and address parts to the caller through
 * setResult and closes the screen.
 */
package com.garneren.pasajero.usuario.Activities;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.garneren.pasajero.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Address picker. Lists the address at the given "lat"/"lng" and the Geocoder's matches for the
 * typed text; the chosen one goes back as vType (the "type" asked for), lat, lng, locality,
 * Distrito and Ciudad.
 */
public class LocationActivity extends AppCompatActivity {
    /**
     * Kept in step with adapter: row n of the list shows the first address line of item n here,
     * which lets the click handler look up the Address by position.
     */
    List<Address> direcciones = new ArrayList<>();
    ArrayAdapter<String> adapter;
    EditText edtbuscar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        edtbuscar = findViewById(R.id.edtbuscar);
        ListView lista = findViewById(R.id.lista);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener((parent, view, position, id) -> devolver(direcciones.get(position)));
        findViewById(R.id.backArrow).setOnClickListener(v -> finish());
        findViewById(R.id.btnbuscar).setOnClickListener(v -> buscar());
        edtbuscar.setOnEditorActionListener((v, actionId, event) -> {
            buscar();
            return true;
        });
        try {
            // Missing extras default to 0.0, 0.0. On IOException the list stays empty.
            mostrar(new Geocoder(this).getFromLocation(getIntent().getDoubleExtra("lat", 0.0), getIntent().getDoubleExtra("lng", 0.0), 1));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void buscar() {
        // On IOException mostrar is not reached, so the earlier results stay shown.
        try {
            mostrar(new Geocoder(this).getFromLocationName(edtbuscar.getText().toString(), 5));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void mostrar(List<Address> list) {
        direcciones.clear();
        adapter.clear();
        // A null list just leaves both cleared.
        if (list != null) {
            for (Address a : list) {
                direcciones.add(a);
                adapter.add(a.getAddressLine(0));
            }
        }
    }

    /** Same parts as MainActivity's own geocoding: first part of the address line, sublocality, locality. */
    private void devolver(Address a) {
        Intent data = new Intent();
        // The requested type goes back unchanged, defaulting to 1, so the caller can tell which
        // field to fill.
        data.putExtra("vType", getIntent().getIntExtra("type", 1));
        data.putExtra("lat", a.getLatitude());
        data.putExtra("lng", a.getLongitude());
        // An address line such as "Av. Lima 123, Miraflores, Lima" gives "Av. Lima 123".
        data.putExtra("locality", a.getAddressLine(0).split(",")[0]);
        data.putExtra("Distrito", a.getSubLocality());
        data.putExtra("Ciudad", a.getLocality());
        setResult(RESULT_OK, data);
        finish();
    }
}
