/*
 * Lists stored push notifications with their title, description, date and an optional picture.
 * Each row has a delete button. It removes that notification's record from the local SQLite
 * database by id, then sends the local broadcast "carga". The adapter's own list is not changed
 * here; refreshing the rows is left to whoever listens for that broadcast.
 */
package com.garneren.pasajero.usuario.Constans;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garneren.pasajero.R;
import com.garneren.pasajero.usuario.Model.PushNotification;
import com.garneren.pasajero.usuario.database.SqliteDatabase;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NotificacionesAdapter extends RecyclerView.Adapter<NotificacionesViewHolder> {

    private List<PushNotification> notificaciones;
    private Context context;
    private SqliteDatabase mDatabase;


    public NotificacionesAdapter(Context context, List<PushNotification>notificaciones) {
        this.context = context;
        this.notificaciones = notificaciones;

        // One SqliteDatabase helper is created per adapter and used by every row's delete button.
        mDatabase = new SqliteDatabase(context);


    }

    @NonNull
    @Override
    public NotificacionesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_notification, parent, false);
        return new NotificacionesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificacionesViewHolder holder, int position) {



        final PushNotification notificacion = notificaciones.get(position);
        holder.name.setText(notificacion.getTitle());
        holder.descripcion.setText(notificacion.getDescription());
        holder.fecha.setText(notificacion.getFecha());

        // When there is an image the view is made visible again, since a recycled row may have
        // been hidden by an earlier item without one.
        if(notificacion.getImage()!=null){
            holder.imagen.setVisibility(View.VISIBLE);
            Picasso.get().load(notificacion.getImage()).into(holder.imagen);
        }else {

            holder.imagen.setVisibility(View.GONE);
        }



        // The listener captures the notification bound now, so after recycling the button deletes
        // the item the row currently shows.
        holder.eliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record is deleted by id; the broadcast that follows tells listeners to
                // reload from the database.
                mDatabase.deleteNotificacion(notificacion.getId());
                // send local broadcast
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("carga"));

            }
        });


    }

    @Override
    public int getItemCount() {
        return notificaciones.size();
    }
}
