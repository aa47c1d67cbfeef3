/*
 * Shows and hides a loading dialog whose text the caller supplies.
 */
package com.garneren.pasajero;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class Loadingdialogbar {
    Dialog dialog;
    Context context;
    public Loadingdialogbar(Context context){
        this.context=context;
    }
    public void ShowDialog(String mensaje){
        // Each call replaces the field, so HideDialog dismisses only the latest dialog.
        dialog=new Dialog(context);
        dialog.setContentView(R.layout.loading_dialog);
        TextView textView=dialog.findViewById(R.id.cargando);
        textView.setText(mensaje);
        dialog.create();
        dialog.show();
    }
    public void HideDialog(){
        // Needs a prior ShowDialog call; otherwise dialog is still null.
        dialog.dismiss();
    }


}
