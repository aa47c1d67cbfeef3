package com.garneren.pasajero.usuario.Constans;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Row of the destination history (layout service_type_list_item2): the address row of
 * ViewHolderdi2 with its own click listener type.
 */
public class ViewHolderdi extends ViewHolderdi2 {

    public ViewHolderdi(@NonNull View itemView) {
        super(itemView);
    }

    public interface ClickListener extends ViewHolderdi2.ClickListener {
    }
}
