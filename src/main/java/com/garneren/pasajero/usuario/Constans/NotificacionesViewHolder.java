/*
 * Caches the views of one notification row so the notification adapter can fill them on every bind
 * without looking them up again.
 */
package com.garneren.pasajero.usuario.Constans;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garneren.pasajero.R;

/**
 * Holds the views of one notification row; fecha shows the expiry
 * date text.
 */
public class NotificacionesViewHolder extends RecyclerView.ViewHolder {

    public TextView name,descripcion, fecha;
    public ImageView imagen;
    public Button eliminar;


    /**
     * Each field holds null if its id is missing from the inflated layout, which would fail later
     * when the adapter binds.
     */
    public NotificacionesViewHolder(@NonNull View itemView) {
        super(itemView);

        name =itemView.findViewById(R.id.tv_title);
        descripcion =itemView.findViewById(R.id.tv_description);
        fecha =itemView.findViewById(R.id.tv_expiry_date);
        imagen =itemView.findViewById(R.id.image_noti);
        eliminar =itemView.findViewById(R.id.buttoneliminar);




    }




}
