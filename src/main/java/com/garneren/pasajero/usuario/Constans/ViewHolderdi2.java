/*
 * Shows one address row, splitting a combined "start|end" text into two lines. A row whose state
 * is "mal" is collapsed to zero size and hidden, so it takes no space in the list. Clicks and long
 * clicks pass the adapter position to a listener set through setOnClickListener.
 */
package com.garneren.pasajero.usuario.Constans;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garneren.pasajero.R;
import com.garneren.pasajero.usuario.Common.Common;
import com.garneren.pasajero.usuario.Remote.IGoogleAPI;

public class ViewHolderdi2 extends RecyclerView.ViewHolder{
    private ViewHolderdi2.ClickListener mClickListener;
    IGoogleAPI mService;
    View mView;



    public ViewHolderdi2(@NonNull View itemView) {
        super(itemView);
        mService = Common.getGoogleService();
        mView = itemView;


        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mClickListener must be set before the first tap, since it is called directly.
                mClickListener.onItemClick(view, getAdapterPosition());
            }
        });


        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mClickListener.onItemLongClick(view, getAdapterPosition());
                return true;
            }
        });


    }

    /**
     * Fills the row: direccion gives the address text, and estado decides whether the row is
     * shown.
     */
    public void setDetails(Context ctx,final String direccion,String uno,String estado) {



        TextView PI = mView.findViewById(R.id.txtdireccion1);
        TextView PF = mView.findViewById(R.id.txtdireccion11);


        //COLOCAMOS EL TEXTO
        if(direccion.contains("|")){

            String travelDirection ;
            String travelDirection1 ;
            String arr[];




            // SEPARADO POR |
            arr = direccion.split("\\|");
            Log.d("analiza"," " + direccion);
            // split takes a regular expression, so the pipe is escaped. "Calle 1|Calle 2" gives
            // "Calle 1" and "Calle 2", and any third part is not shown.
            travelDirection = arr[0];

            Log.d("analiza1"," " + travelDirection);


            travelDirection1 = arr[1];//DIRECCION FINAL

            Log.d("analiza2"," " + travelDirection1);




            PI.setText(travelDirection);
            PF.setText(travelDirection1);








        }else{// COLOCAMOS EL TEXTO COMPLETO SI NO POSEE |

            // Without a separator only the first line is filled, and the second is emptied of
            // whatever text the recycled row had.
            PI.setText(direccion);
            PF.setText("");
        }

        if(estado.equals("mal")){
            ViewGroup.LayoutParams param = itemView.getLayoutParams();

            // Zero width and height plus GONE collapse the row, so the list keeps the item but
            // shows no gap for it.
            param.height = 0;
            param.width = 0;
            itemView.setLayoutParams(param);
            itemView.setVisibility(View.GONE);

        }else{
            // Visible rows get their visibility back and the layout's size, undoing the zero size
            // set earlier on a recycled view.
            ViewGroup.LayoutParams param = itemView.getLayoutParams();
            param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            param.width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.setLayoutParams(param);
            itemView.setVisibility(View.VISIBLE);
        }




    }
    /**
     * Stores the listener that the row's click and long-click handlers call.
     */
    public void setOnClickListener(ClickListener clickListener) {
        mClickListener = clickListener;
    }

    public interface ClickListener{
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }



}
