/*
 * Shows one past trip in a list row with addresses, date, driver, price, photo and a small map.
 * The constructor starts the row's MapView and requests the map asynchronously. setDetails fills
 * the text and parses the two "lat,lng" strings into uno and dos. onMapReady draws a start and a
 * destination marker and fits the camera. If the map is already ready when setDetails runs,
 * setDetails clears and redraws it, so a recycled row shows the new trip.
 */
package com.garneren.pasajero.usuario.Constans;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garneren.pasajero.R;
import com.garneren.pasajero.usuario.Common.Common;
import com.garneren.pasajero.usuario.Remote.IGoogleAPI;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class ViewHolder extends RecyclerView.ViewHolder implements OnMapReadyCallback {
    GoogleMap gMap;
    MapView map;
    private ClickListener mClickListener;
    IGoogleAPI mService;
    View mView;


    /**
     * Start and destination of the trip shown now, written by setDetails and read by onMapReady.
     */
    LatLng uno, dos;




    public ViewHolder(@NonNull View itemView) {
        super(itemView);

        // The map view is optional in the layout; without it no map work is started.
        map = itemView.findViewById(R.id.mylocMap);


        if (map != null) {
            // A MapView needs its lifecycle calls forwarded by hand; here it is created and
            // resumed once, when the holder is built.
            map.onCreate(null);
            map.onResume();
            map.getMapAsync(this);
        }

        mService = Common.getGoogleService();
        mView = itemView;

        // Clicks and long clicks pass the current adapter position to the listener, so
        // setOnClickListener must be called before the row can be tapped.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListener.onItemClick(view, getAdapterPosition());
            }
        });


        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mClickListener.onItemLongClick(view, getAdapterPosition());
                // Returning true consumes the long press, so a normal click is not also delivered.
                return true;
            }
        });

    }

    /**
     * Fills the row from one trip record; miUbicaion and destinoUbicacion must each be two numbers
     * joined by a comma.
     */
    public void setDetails(Context ctx, final String fotoconductor, String travelDirection, String travelDestination, String precio, String fecha, String conductor, String miUbicaion, String destinoUbicacion) {
        TextView FECHA = mView.findViewById(R.id.Showfecha);
        TextView CONDUCTOR= mView.findViewById(R.id.Showconductor);

        CircleImageView FOTO = mView.findViewById(R.id.Showfoto);

        TextView PI = mView.findViewById(R.id.Showdireccioni);
        TextView PF = mView.findViewById(R.id.Showdireccionf);
        TextView PRECIO= mView.findViewById(R.id.Showprecio);

        MaterialRatingBar RAT = mView.findViewById(R.id.Showrating);


        // The rating bar always shows 5, whatever the trip.
        RAT.setRating(5);

        FECHA.setText(fecha);
        PI.setText(travelDirection);
        PF.setText(travelDestination);

        CONDUCTOR.setText(conductor);
        // The price is shown after Common.moneda and a space, e.g. a currency prefix "$" and
        // "8000" give "$ 8000".
        PRECIO.setText(Common.moneda+ " " + precio);






        // Example: "4.61,-74.08" splits into "4.61" and "-74.08", giving latitude 4.61 and
        // longitude -74.08. Text without a comma, or parts that are not numbers, throws here.
        String[] coordenadasuno = miUbicaion.split(",");
        String unox = coordenadasuno[0];
        String unoy = coordenadasuno[1];
        double latuno = Double.parseDouble(unox);
        double lnguno = Double.parseDouble(unoy);
        uno = new LatLng(latuno, lnguno);


        String[] coordenadasdos = destinoUbicacion.split(",");
        String unoxf = coordenadasdos[0];
        String unoyf = coordenadasdos[1];
        double latdos = Double.parseDouble(unoxf);
        double lngdos = Double.parseDouble(unoyf);
        dos = new LatLng(latdos, lngdos);
        // A recycled row's map is already ready, so it is redrawn here for this trip.
        if (gMap != null) {
            gMap.clear();
            onMapReady(gMap);
        }





        //CARGAMOS LA IMAGEN
        if (fotoconductor != null && !TextUtils.isEmpty(fotoconductor)) {
            Picasso.get().load(fotoconductor).into(FOTO);
        }




    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // onMapReady reads uno and dos, so the markers assume setDetails has already run for this
        // row.
        MapsInitializer.initialize(itemView.getContext());
        gMap = googleMap;


        gMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.mierda))

                .position(uno)
                .title("Inicio"));

        gMap.moveCamera(CameraUpdateFactory.newLatLng(uno));


        gMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.mierda1))

                .position(dos)
                .title("Destino"));

        gMap.moveCamera(CameraUpdateFactory.newLatLng(dos));
        // Padding is 7% of the shorter screen side, truncated: a 1080 by 2340 screen gives 75
        // pixels.
        int padding = (int) (Math.min(itemView.getResources().getDisplayMetrics().widthPixels , itemView.getResources().getDisplayMetrics().heightPixels) * 0.07);

        // point mirrored from the destination around the start, so the start is centered
        LatLng reflejo = new LatLng(uno.latitude * 2 - dos.latitude, uno.longitude * 2 - dos.longitude);
        // Bounds span the destination and its mirror point, so the start sits in the middle. For
        // start (1,1) and destination (2,3), the mirror is (0,-1), and the bounds center is (1,1).
        LatLngBounds bounds = new LatLngBounds.Builder().include(dos).include(reflejo).build();
        // The animated fit replaces the two earlier camera moves, which only set an immediate
        // position.
        gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));






    }

    /**
     * The listener is stored per holder and is needed before any click or long click on this row.
     */
    public void setOnClickListener(ViewHolder.ClickListener clickListener) {
        mClickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }



}
