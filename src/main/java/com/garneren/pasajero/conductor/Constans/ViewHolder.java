/*
 * Binds one row of a RecyclerView list. setDetails writes six strings into the row's TextViews.
 * The constructor forwards taps and long presses on the whole row to a ClickListener, along with
 * the row's adapter position. The listener is stored per holder by setOnClickListener and read
 * only when a click happens, so setOnClickListener has to be called before the row can receive a
 * tap.
 */
package com.garneren.pasajero.conductor.Constans;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Common.Common;
import com.garneren.pasajero.conductor.Remote.IGoogleAPI;

public class ViewHolder extends RecyclerView.ViewHolder {

    View mView;
    IGoogleAPI mService = Common.getGoogleAPI();

public ViewHolder(View itemView){
    super(itemView);
    mView=itemView;

    itemView.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View view){
            // The position can be RecyclerView.NO_POSITION (-1) while the row is being removed or
            // rebound, and the listener receives it unchanged.
            mClickListener.onItemClick(view,getAdapterPosition());
        }
    });
    itemView.setOnLongClickListener(new View.OnLongClickListener(){
        @Override
        public boolean onLongClick(View view){
            mClickListener.onItemLongClick(view,getAdapterPosition());
            // Returning true consumes the long press, so a plain click is not also delivered when
            // the finger lifts.
            return true;
        }
    });
 }

 public void setDetails(Context ctx,  final String fecha, final String cliente, final String direccionI, final String direccionF,
                        final String precio, final String comision){

    // The views are looked up again on every call, and each value is shown exactly as given, with
    // no formatting.
    TextView fecha_user = mView.findViewById(R.id.Showfechahistoria);
    TextView cliente_user = mView.findViewById(R.id.Showclientehistoria);
    TextView direccionI_user = mView.findViewById(R.id.Showdireccioni);
    TextView direccionF_user = mView.findViewById(R.id.Showdireccionf);
    TextView precio_user = mView.findViewById(R.id.Showprecio);
    TextView comision_user = mView.findViewById((R.id.Showcomision));


    fecha_user.setText(fecha);

    direccionI_user.setText(direccionI);
    direccionF_user.setText(direccionF);
    cliente_user.setText(cliente);
    precio_user.setText(precio);
    comision_user.setText(comision);


 }
 private ViewHolder.ClickListener mClickListener;
    public interface ClickListener{
        public void onItemClick(View view, int position);
        public void onItemLongClick(View view, int position);
    }
    public void setOnClickListener(ViewHolder.ClickListener clickListener){
        mClickListener=clickListener;
    }

}
