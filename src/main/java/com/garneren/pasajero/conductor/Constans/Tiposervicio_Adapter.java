/*
 * Feeds a spinner of vehicle types from three parallel arrays of icon URLs, names and capacities,
 * one row per index. The row count is the images array's length, so nombre and capacidad must be
 * at least as long.
 */
package com.garneren.pasajero.conductor.Constans;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garneren.pasajero.R;
import com.squareup.picasso.Picasso;

public class Tiposervicio_Adapter extends BaseAdapter {
    Context context;
    String[] images;
    String[] nombre;
    String[] capacidad;
    LayoutInflater inflter;

    public Tiposervicio_Adapter(Context applicationContext, String[] image, String[] nombre, String[] capacidad) {
        this.context = applicationContext;
        this.images = image;
        this.nombre = nombre;
        this.capacidad = capacidad;
        inflter = (LayoutInflater.from(applicationContext));
    }


    @Override
    public int getCount() {
        return images.length;
    }

    /**
     * Every row reports a null item and id 0, so callers must identify the selection by its
     * position.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new view is inflated on each call, and the recycled view passed in is not reused.
        view = inflter.inflate(R.layout.spinner_tipo_vehiculo, null);
        ImageView icon = view.findViewById(R.id.imageView);
        TextView nombrer = view.findViewById(R.id.nombre_tipo);
        TextView capacidadr = view.findViewById(R.id.cantidad_tipo);
        nombrer.setText(nombre[i]);

        capacidadr.setText(capacidad[i]);

        // A null or empty URL leaves the icon as the layout defines it.
        if (images[i] != null && !TextUtils.isEmpty(images[i]))
        {
            Picasso.get().load(images[i]).into(icon);
        }

        return view;
    }
}
