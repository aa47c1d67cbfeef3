/*
 * Shows the delivery-driver types as checkable rows that several types can be picked from at once.
 * Each picked type is recorded by name in the shared MainActivity.alianza collection. A tap on a
 * row flips its checkbox and background and adds or removes that name. Binding rebuilds both the
 * check and the highlight from the collection, so the collection, not the holder, carries the
 * selection.
 */
package com.garneren.pasajero.usuario.Constans;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garneren.pasajero.R;
import com.garneren.pasajero.usuario.Activities.MainActivity;
import com.garneren.pasajero.usuario.Model.tipos;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Myadapterepartidor extends RecyclerView.Adapter<Myadapterepartidor.MyViewHolder> {
    Context context;//Act
    ArrayList<tipos> profiles;//LISTAR
    /**
     * Only the last clicked row is tracked here; binding reads the checked state from
     * MainActivity.alianza.
     */
    int selected_position = -1; // you have to set this globally
    AlertDialog ddq = null;
    String finalPrecio;





    /**
     * Keeps the caller's list object itself, so changes the caller makes to it show up once the
     * adapter is notified.
     */
    public Myadapterepartidor(Context c, ArrayList<tipos> p) {
        context = c;
        profiles = p;

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        String strDate = simpleDateFormat.format(calendar.getTime());
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row inflates service_type_repartidor; the holder looks its child views up by id
        // once.
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.service_type_repartidor, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // Tags the row view with its tipos item so code holding only the view can reach the data
        // it shows.
        holder.itemView.setTag(profiles.get(position));
        // The plain background is set first because a recycled row may still carry the highlighted
        // drawable from the item it showed before.
        holder.LinearLayoutOfList.setBackground(context.getResources().getDrawable(R.drawable.field_bbbg));
        // The check and highlight follow the item's entry in MainActivity.alianza, so a rebind or a
        // recycled row shows this item's own state. Two types with the same name share one entry.
        holder.checkservice.setChecked(MainActivity.alianza.contains(profiles.get(position).getNombre()));
        if (holder.checkservice.isChecked()) {
            holder.LinearLayoutOfList.setBackground(context.getResources().getDrawable(R.drawable.bordesito_tipo));
        }
        // The type named "bici" gets a longer label: "bici" becomes "Repartidor de bici o a pie",
        // while a name like "moto" becomes "Repartidor de moto".
        if(profiles.get(position).getNombre().equals("bici")){
            holder.nombre.setText("Repartidor de " + profiles.get(position).getNombre()+" o a pie");

        }else {
            holder.nombre.setText("Repartidor de " + profiles.get(position).getNombre());
        }

        holder.detalles.setText(profiles.get(position).getDetalle());
        // Picasso loads the icon asynchronously; on a reused ImageView it cancels the earlier
        // request aimed at that view.
        Picasso.get().load(profiles.get(position).getIcono()).into(holder.profilePic);


        // The listener is replaced on each bind, so it always acts on the position and item this
        // row is showing now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selected_position = position;

                // The toggle reads the checkbox, which the bind above set from
                // MainActivity.alianza, so both sources agree when the tap happens.
                if (holder.checkservice.isChecked()) {
                    holder.checkservice.setChecked(false);
                    holder.LinearLayoutOfList.setBackground(context.getResources().getDrawable(R.drawable.field_bbbg));

                    // The name is taken out of the shared collection, which the bind checks, so
                    // the row stays unchecked after scrolling away and back.
                    MainActivity.alianza.remove(profiles.get(position).getNombre());

                } else {


                    holder.LinearLayoutOfList.setBackground(context.getResources().getDrawable(R.drawable.bordesito_tipo));
                    holder.checkservice.setChecked(true);
                    // Adding the name is what makes later binds of this item show it checked and
                    // highlighted.
                    MainActivity.alianza.add(profiles.get(position).getNombre());


                }
            }
        });




    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nombre;
        TextView detalles;

        ImageView profilePic;
        View LinearLayoutOfList;
        CheckBox checkservice ;





        /**
         * Looks each child view up by id from the inflated row; the bind code relies on all five
         * ids being present in service_type_repartidor.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            LinearLayoutOfList = itemView.findViewById(R.id.LinearLayoutOfList);
            nombre = itemView.findViewById(R.id.servicenombre);
            detalles = itemView.findViewById(R.id.servicedetalles);

            profilePic = itemView.findViewById(R.id.serviceimagen);
            checkservice = itemView.findViewById(R.id.checkservice);




        }

        @Override
        public void onClick(View v) {
            // below line is to check
            // if the position is -1 or not.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

            // refresh the previously selected item
            notifyItemChanged(selected_position);
            // Updating current position.
            selected_position = getAdapterPosition();

        }
    }

}
