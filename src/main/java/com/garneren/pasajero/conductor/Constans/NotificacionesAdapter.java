/*
 * Binds stored PushNotification items into rows showing title, description, date and an optional
 * image. The delete button removes the notification from the SQLite store through SqliteDatabase
 * and sends a local "carga" broadcast. The adapter's own list is not changed and nothing is
 * notified here, so the row stays until a receiver of that broadcast reloads the list.
 */
package com.garneren.pasajero.conductor.Constans;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Model.PushNotification;
import com.garneren.pasajero.conductor.database.SqliteDatabase;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NotificacionesAdapter extends RecyclerView.Adapter<NotificacionesViewHolder> {
    private Context context;
    private List<PushNotification> notificaciones;
    private SqliteDatabase mDatabase;


    public NotificacionesAdapter(Context context, List<PushNotification> notificaciones) {
        this.context = context;
        this.notificaciones = notificaciones;
        // One database helper per adapter, created from the same context and used only by delete
        // clicks.
        mDatabase = new SqliteDatabase(context);
    }

    @Override
    public NotificacionesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_notificationc, parent, false);
        return new NotificacionesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotificacionesViewHolder holder, int position) {
        final PushNotification notificacion = notificaciones.get(position);
        holder.name.setText(notificacion.getTitle());
        holder.descripcion.setText(notificacion.getDescription());
        holder.fecha.setText(notificacion.getFecha());

        // A null image hides the view so a recycled row does not show the previous notification's
        // picture; any non-null value goes to Picasso.
        if(notificacion.getImage() != null){
            holder.imagen.setVisibility(View.VISIBLE);
            Picasso.get().load(notificacion.getImage()).into(holder.imagen);
        }else {
            holder.imagen.setVisibility(View.GONE);
        }

        // The listener captures this bind's notificacion, so the delete uses that notification's
        // id.
        holder.eliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDatabase.deleteNotificacion(notificacion.getId());
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("carga"));
            }
        });

    }

    @Override
    public int getItemCount() {
        return notificaciones.size();
    }
}
