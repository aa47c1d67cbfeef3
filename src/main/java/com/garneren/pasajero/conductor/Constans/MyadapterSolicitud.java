/*
 * Fills each row of a RecyclerView with one Regateo request: name, start and end addresses, rating
 * with trip count, price with the currency prefix, payment, optional type and note labels, and the
 * time since its timestamp. While binding, it points the shared txtdistancia field at the row's
 * distance view and calls getDistance. getDistance asks the Google Directions API for the driving
 * distance from Common.milat and Common.milng to the request's start point, and later writes the
 * answer into that view and its tag. When detallee is true, a row click copies the request's
 * fields and that tag into an Intent for Postdetailregateo. Creating each holder plays a sound.
 */
package com.garneren.pasajero.conductor.Constans;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Activities.Postdetailregateo;
import com.garneren.pasajero.conductor.Common.Common;
import com.garneren.pasajero.conductor.Model.Regateo;
import com.garneren.pasajero.conductor.Remote.IGoogleAPI;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyadapterSolicitud extends RecyclerView.Adapter<MyadapterSolicitud.MyViewHolder> {

    AlertDialog ddq = null;
    /**
     * Position of the last clicked row, -1 until a click; the row click listener sets it when
     * detallee is true.
     */
    int selected_position = -1;

    /**
     * The caller's list, kept by reference; getItemCount and every bind read it directly, so
     * changes to it show only after the caller notifies the adapter.
     */
    ArrayList<Regateo> profiles;
    Context context;
    /**
     * One field shared by every holder: each bind points it at that holder's distance view just
     * before getDistance, which keeps the view it held at the call.
     */
    TextView txtdistancia;
    /**
     * Last distance text from the directions response; each answer also tags its row's distance
     * view with it, and a click sends the tapped row's tag.
     */
    String parsedDistance;

    IGoogleAPI mService;
    boolean detallee;
    String monedaa, key_googlee;
    /**
     * key_google goes into every directions request, detalle turns row clicks on, and moneda is
     * put in front of each price. The Google API client comes from Common.getGoogleAPI once per
     * adapter.
     */
    public MyadapterSolicitud(Context context, ArrayList<Regateo> profiles, String key_google, boolean detalle, String moneda) {
        this.context=context;
        this.profiles = profiles;
        mService = Common.getGoogleAPI();
        this.detallee = detalle;
        this.monedaa = moneda;
        this.key_googlee = key_google;
        Calendar calendar = Calendar.getInstance();
        DateFormat date = new SimpleDateFormat("HH:mm");
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_list_regateos, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        holder.itemView.setTag(profiles.get(position));
        holder.nombre.setText(profiles.get(position).getNombre());
        holder.direccion_ini_usu.setText(profiles.get(position).getDireccion1());

        if(profiles.get(position).getFoto() != null && !TextUtils.isEmpty(profiles.get(position).getFoto())){
            Picasso.get().load(profiles.get(position).getFoto()).into(holder.profilePic);
        }
        // getTimestamp is compared with the current time in whole seconds, so it must be in epoch
        // seconds; diferencia is the age of the request in seconds.
        long timestamp = profiles.get(position).getTimestamp();
        double epochSeconds =  (System.currentTimeMillis() / 1000);
        long diferencia = (long) epochSeconds - timestamp;


        // Long division truncates before the value becomes a double: diferencia 150 gives 15000 /
        // 6000 = 2, so minutos is 2.0 and the row reads "Hace 2 Min.".
        double minutos = (100 * diferencia) / 6000;
        // Ages up to 60 seconds show seconds, and so do negative ages from a timestamp later than
        // the clock; 61 seconds and more show whole minutes.
        if(diferencia <= 60){
            // diferencia is a long, so its text has no ".0" for this replace to remove.
            String segundos = String.valueOf(diferencia).replace(".0","");
            holder.txthora.setText("Hace " + segundos +" seg.");
        }else {
            // Turns "2.0" into "2".
            String minutostext = String.valueOf(minutos).replace(".0","");
            holder.txthora.setText("Hace " + minutostext +" Min.");
        }

        // Shows the rating followed by the trip count in parentheses, such as "4.8(12)".
        holder.txtcalificacion.setText(profiles.get(position).getCalificacion() +"("+ profiles.get(position).getCantviaje() + ")");
        holder.direccion_ini_usu.setText(profiles.get(position).getDireccion1());
        holder.txtdireccionf.setText(profiles.get(position).getDireccion2());

        // The type label is only visible for "Entregas" rows; other rows hide it, since the
        // holder may have shown a delivery before.
        if(profiles.get(position).getTipo().equals("Entregas")){
            holder.tipo.setVisibility(View.VISIBLE);
            holder.tipo.setText(profiles.get(position).getTipo());
        }else {
            holder.tipo.setVisibility(View.GONE);
        }

        holder.nombre.setText(profiles.get(position).getNombre());
        // A null note would throw here. A row without a note hides the note view that a
        // recycled holder may still show.
        if(!profiles.get(position).getNota().equals("")){
            holder.notitata.setVisibility(View.VISIBLE);
            holder.txtnotita.setText(profiles.get(position).getNota());
        }else {
            holder.notitata.setVisibility(View.GONE);
        }

        String preciototal = monedaa +" "+ profiles.get(position).getPrecio();
        // Removes a zero fraction at the end of the price text, for example "S 12.0" becomes
        // "S 12", while "S 10.05" stays.
        holder.txtprecio.setText(preciototal.replaceAll("\\.0+$",""));
        holder.txtpago.setText(profiles.get(position).getPago());
        // getCoordenadas_inicio holds latitude at index 0 and longitude at index 1; each entry
        // must be a Number or the cast throws ClassCastException.
        Number lat = (Number) profiles.get(position).getCoordenadas_inicio().get(0);
        Number lng = (Number)profiles.get(position).getCoordenadas_inicio().get(1);

        // The origin is the position kept in Common.milat and Common.milng at bind time, not
        // Common.mLastLocation, which the click handler reads.
        double lat1 = Common.milat;
        double lng1 = Common.milng;
        final double lat2 = lat.doubleValue();
        double lng2 = lng.doubleValue();

        // The request is asynchronous, and its return value is ignored here; the result arrives
        // later through txtdistancia, this holder's distance view.
        txtdistancia = holder.itemView.findViewById(R.id.distancia_usu);
        getDistance(lat1, lng1, lat2, lng2, key_googlee);


        // The placeholder and error icon cover loading and failure; rows without a photo load the
        // icon itself so a recycled holder does not keep the previous request's picture.
        if(profiles.get(position).getFoto() != null && !TextUtils.isEmpty(profiles.get(position).getFoto())){
            Picasso.get().load(profiles.get(position).getFoto()).placeholder(R.drawable.icono).error(R.drawable.icono).into(holder.profilePic);
        }else {
            Picasso.get().load(R.drawable.icono).placeholder(R.drawable.icono).error(R.drawable.icono).into(holder.profilePic);
        }


        // Each bind replaces the previous listener with one that captures this bind's position and
        // holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With detallee false the click does nothing.
                if (detallee)
                {
                    selected_position = position;
                    String nombre, direccion1, direccion2, calificacion, precio, foto, uidusuario;
                    String nota, varios, telefono;
                    int viajes;

                    nombre = profiles.get(position).getNombre();
                    nota = profiles.get(position).getNota();
                    direccion1 = profiles.get(position).getDireccion1();
                    direccion2 = profiles.get(position).getDireccion2();
                    calificacion = profiles.get(position).getCalificacion();
                    viajes = profiles.get(position).getCantviaje();
                    precio = profiles.get(position).getPrecio();
                    foto = profiles.get(position).getFoto();
                    varios = profiles.get(position).getVarios();
                    telefono = profiles.get(position).getTelefono();


                    Number lat_inicio = (Number) profiles.get(position).getCoordenadas_inicio().get(0);
                    Number lng_inicio = (Number) profiles.get(position).getCoordenadas_inicio().get(1);

                    double lat1 = Common.mLastLocation.getLatitude();
                    double lng1 = Common.mLastLocation.getLongitude();
                    final double lat2 = lat_inicio.doubleValue();
                    final double lng2 = lng_inicio.doubleValue();


                    // getCoordenadas_fin uses the same layout: latitude at index 0, longitude at
                    // index 1.
                    Number lat_fin = (Number) profiles.get(position).getCoordenadas_fin().get(0);
                    Number lng_fin = (Number) profiles.get(position).getCoordenadas_fin().get(1);

                    final double lat3 = lat_fin.doubleValue();
                    final double lng3 = lng_fin.doubleValue();

                    String key = profiles.get(position).getToken();
                    uidusuario = profiles.get(position).getUidUsuario();

                    Intent intento1 = new Intent(v.getContext(), Postdetailregateo.class);
                    // The distance extra is the raw text that getDistance's callback stored as the
                    // view's tag, such as "0.4 km". It is null when no answer has reached this
                    // view yet, and after a failed request it may still be the text of a row this
                    // holder showed earlier.
                    intento1.putExtra("distanciafinal", (String) holder.itemView.findViewById(R.id.distancia_usu).getTag());
                    intento1.putExtra("nombre", nombre);
                    intento1.putExtra("direccion1", direccion1);
                    intento1.putExtra("direccion2", direccion2);
                    intento1.putExtra("calificacion", calificacion);
                    intento1.putExtra("viajes", viajes);
                    intento1.putExtra("precio", precio);
                    intento1.putExtra("foto", foto);
                    // Coordinates travel as strings made by concatenation, for example -12.05
                    // becomes "-12.05".
                    intento1.putExtra("latini", lat2+"");
                    intento1.putExtra("lngini", lng2+"");
                    intento1.putExtra("latfin", lat3+"");
                    intento1.putExtra("lngfin", lng3+"");
                    intento1.putExtra("uidusuario", uidusuario);
                    intento1.putExtra("token", key);
                    intento1.putExtra("telefono", telefono);
                    intento1.putExtra("nota", nota);
                    intento1.putExtra("varios", varios);
                    context.startActivity(intento1);

                }


            }
        });

    }




    @Override
    public int getItemCount() {
        return profiles.size();
    }

    /**
     * Builds a driving-mode Directions API URL from the two points and the key, queues it with
     * Retrofit and returns right away. The returned value is whatever parsedDistance held before
     * this call: null before any answer, otherwise the text of an earlier response, never this
     * request's.
     */
    public String getDistance(double lat1, double lon1, final double lat2, final double lon2, String key_google) {
        // Copying the field into a final local ties this request to the view bound just before the
        // call; reading the field inside the callback would hit whichever holder was bound last.
        final TextView txtdistancia = this.txtdistancia;

        String my_distance_api = "https://maps.googleapis.com/maps/api/directions/json?mode=driving&transit_routing_preference=less_driving&origin="+
                lat1+","+lon1+"&destination="+lat2+","+lon2+"&key="+key_google;

        Log.d("Drivertracking", my_distance_api);
        mService.getPath(my_distance_api)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {

                            // A missing body, an empty routes array, or missing legs or distance
                            // throw here and are caught below, leaving the view's text and tag
                            // unchanged.
                            JSONObject jsonObject = new JSONObject(response.body());
                            JSONArray routes = jsonObject.getJSONArray("routes");
                            //Obtener el primer elemento de las rutas
                            JSONObject object=routes.getJSONObject(0);
                            //Obtenemos los legs de las rutas
                            JSONArray legs=object.getJSONArray("legs");
                            //Obtenemos del primer elemento de las legs
                            JSONObject legs_Object =legs.getJSONObject(0);
                            //Obtenemos la distancia
                            JSONObject distance_Object=legs_Object.getJSONObject("distance");
                            parsedDistance=distance_Object.getString("text");

                            Log.d("Drivertracking2", parsedDistance);
                            // The tag keeps the unmodified text before the label is changed, so
                            // the detail screen gets "0.3 km" rather than "~300 metros".
                            txtdistancia.setTag(parsedDistance);
                            // Only the exact texts "0.1 km" to "0.9 km" become meters, for example
                            // "0.4 km" shows "~400 metros"; any other text gets a "~" in front, so
                            // "3.2 km" reads "~3.2 km".
                            if(parsedDistance.equals("0.1 km")){txtdistancia.setText("~100 metros");}
                            else if(parsedDistance.equals("0.2 km")){txtdistancia.setText("~200 metros");}
                            else if(parsedDistance.equals("0.3 km")){txtdistancia.setText("~300 metros");}
                            else if(parsedDistance.equals("0.4 km")){txtdistancia.setText("~400 metros");}
                            else if(parsedDistance.equals("0.5 km")){txtdistancia.setText("~500 metros");}
                            else if(parsedDistance.equals("0.6 km")){txtdistancia.setText("~600 metros");}
                            else if(parsedDistance.equals("0.7 km")){txtdistancia.setText("~700 metros");}
                            else if(parsedDistance.equals("0.8 km")){txtdistancia.setText("~800 metros");}
                            else if(parsedDistance.equals("0.9 km")){txtdistancia.setText("~900 metros");}
                            else {txtdistancia.setText("~" + parsedDistance);}

                        }catch (Exception e){e.printStackTrace();}
                    }
                    // A network failure changes nothing, so the view keeps its earlier text and
                    // tag, which may belong to a row the holder showed before.
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }
                });
        return parsedDistance;
    }

    /**
     * The holder's own onClick is never registered; the row click is set up in
     * onBindViewHolder.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView  direccion_ini_usu,   nombre, txtprecio;
        TextView txtcantpasajeros, txtcantmaletas, txthora, txtcalificacion, txtpago, txtdireccionf, txtnotita, tipo;
        ImageView profilePic;
        MediaPlayer mediaPlayer;
        View notitata;

        public MyViewHolder(View itemView) {
            super(itemView);
            nombre = itemView.findViewById(R.id.nombre_usu);
            tipo = itemView.findViewById(R.id.tipo);
            direccion_ini_usu = itemView.findViewById(R.id.direccion_ini_usu);
            profilePic = itemView.findViewById(R.id.image_usu);
            txtdireccionf = itemView.findViewById(R.id.direccion_fin_usu);
            txtprecio = itemView.findViewById(R.id.precio_usu);
            txtpago = itemView.findViewById(R.id.metodo_usu);
            txtcantpasajeros = itemView.findViewById(R.id.txtcantpersona);
            txtcantmaletas = itemView.findViewById(R.id.txtcantmaleta);
            txthora = itemView.findViewById(R.id.tiempo_usu);
            // Stored on the adapter; each bind sets it again to its holder's view for getDistance
            txtdistancia = itemView.findViewById(R.id.distancia_usu);
            txtcalificacion = itemView.findViewById(R.id.calificacion_usu);
            txtnotita = itemView.findViewById(R.id.notita);
            notitata = itemView.findViewById(R.id.notitata);

            // Every holder creation plays the new-request sound, and a RecyclerView creates
            // several holders up front. Each player is released when its sound ends.
            mediaPlayer = MediaPlayer.create(context, R.raw.nuevopedido);
            mediaPlayer.setVolume(100, 100);
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.start();
        }

        /**
         * If it were registered, it would ignore clicks on rows being removed, ask for the
         * previously selected row to be redrawn and then store the clicked position.
         */
        @Override
        public void onClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            notifyItemChanged(selected_position);
            selected_position = getAdapterPosition();
        }
    }

}
