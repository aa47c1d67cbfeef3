/*
 * Binds each Rate in the given list to one row of item_comentarioc: its stars, its comment text
 * and the rater's photo. The list is held by reference, so whoever changes it must call the
 * adapter's notify methods for the rows to update.
 */
package com.garneren.pasajero.conductor.Constans;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Model.Rate;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of Resenas: each passenger rating under Calificacion/<driver> with its stars, comment and
 * the passenger's photo (RateActivity writes rates, comments, icon).
 */
public class ComentariosAdapter extends RecyclerView.Adapter<ComentariosAdapter.Holder> {

    Context context;
    ArrayList<Rate> lista;

    public ComentariosAdapter(Context context, ArrayList<Rate> lista) {
        this.context = context;
        this.lista = lista;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, since RecyclerView adds the row to parent itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_comentarioc, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Rate rate = lista.get(position);
        // Ratings are stored as text and may use a decimal comma, so "4,5" becomes "4.5" and then
        // the float 4.5 for the RatingBar.
        holder.rates.setRating(Float.parseFloat(rate.getRates().replace(",", ".")));
        holder.comments.setText(rate.getComments());
        // With no icon address the default icono is set directly, so a recycled row never keeps an
        // earlier rater's photo.
        if (!TextUtils.isEmpty(rate.getIcon())) {
            Picasso.get().load(rate.getIcon()).placeholder(R.drawable.icono).into(holder.icon);
        } else {
            holder.icon.setImageResource(R.drawable.icono);
        }
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        RatingBar rates;
        TextView comments;
        ImageView icon;

        Holder(View v) {
            super(v);
            rates = v.findViewById(R.id.rates);
            comments = v.findViewById(R.id.comments);
            icon = v.findViewById(R.id.icon);
        }
    }
}
