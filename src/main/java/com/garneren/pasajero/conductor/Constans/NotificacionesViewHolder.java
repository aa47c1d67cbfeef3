/*
 * Looks up, once per row view, the title, description, date, image and delete button of a
 * notification row from item_list_notificationc, so NotificacionesAdapter can fill and wire them
 * at each bind without searching the view again.
 */
package com.garneren.pasajero.conductor.Constans;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garneren.pasajero.R;

public class NotificacionesViewHolder  extends RecyclerView.ViewHolder{

    public TextView name, descripcion, fecha;
    public ImageView imagen;
    public Button eliminar;
    public NotificacionesViewHolder(View itemView) {
        super(itemView);

        name = itemView.findViewById(R.id.tv_title);
        descripcion = itemView.findViewById(R.id.tv_description);
        fecha = itemView.findViewById(R.id.tv_expiry_date);
        imagen = itemView.findViewById(R.id.image_noti);
        eliminar = itemView.findViewById(R.id.buttoneliminar);
    }
}
