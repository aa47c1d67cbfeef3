/*
 * Shows the payment methods as a single-choice list where exactly one row is highlighted at a
 * time. The index of the chosen row lives in selectedItem, which starts at 0, so the first method
 * is chosen before any tap. Binding the chosen row, or tapping any row, writes that method's name
 * into the shared Common.Envia_metodo. After a tap, the old and new rows are rebound, which moves
 * the highlight.
 */
package com.garneren.pasajero.usuario.Constans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garneren.pasajero.R;
import com.garneren.pasajero.usuario.Common.Common;
import com.garneren.pasajero.usuario.Model.metodopago;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Myadaptermetodopago extends RecyclerView.Adapter<Myadaptermetodopago.MyViewHolder> {
    Context context;//Act
    ArrayList<metodopago> profiles;//LISTAR
    int selected_position = -1; // you have to set this globally
    private int selectedItem;




    public Myadaptermetodopago(Context c, ArrayList<metodopago> p) {
        context = c;
        profiles = p;
        // Starting at 0 preselects the first row; with an empty list no row binds, so this adapter
        // never writes Common.Envia_metodo.
        selectedItem = 0;

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        String strDate = simpleDateFormat.format(calendar.getTime());
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.service_type_metodopago, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        holder.itemView.setTag(profiles.get(position));
        holder.LinearLayoutOfList.setBackground(context.getResources().getDrawable(R.drawable.field_bbbg));
        // Only the row whose position equals selectedItem gets the border; with selectedItem 2 and
        // four rows, rows 0, 1 and 3 keep field_bbbg.
        if(selectedItem == position){

            holder.LinearLayoutOfList.setBackground(context.getResources().getDrawable(R.drawable.bordesito_tipo));
            // Writing the name during bind means the shared value is set for the preselected row
            // even if the user never taps.
            Common.Envia_metodo = profiles.get(position).getNombre();

        }


        holder.nombre.setText(profiles.get(position).getNombre());
        Picasso.get().load(profiles.get(position).getIcono()).into(holder.profilePic);







        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.Envia_metodo =  profiles.get(position).getNombre();
                // Example: with row 0 chosen, tapping row 3 sets lastItem to 0 and selectedItem to
                // 3. The two notify calls then rebind row 0 with the plain background and row 3
                // with the border.
                int lastItem = selectedItem;
                selectedItem = position;
                notifyItemChanged(lastItem);
                notifyItemChanged(selectedItem);

            }
        });




    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nombre;

        ImageView profilePic;
        View LinearLayoutOfList;





        public MyViewHolder(View itemView) {
            super(itemView);
            LinearLayoutOfList = itemView.findViewById(R.id.LinearLayoutOfList);
            nombre = itemView.findViewById(R.id.servicenombre);
            profilePic = itemView.findViewById(R.id.serviceimagen);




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
            notifyItemChanged(selected_position);

        }
    }

}
