/*
 * Fills a RecyclerView with service types, one per tipos entry, showing a fare on each row and
 * keeping one row highlighted. Each bind computes a fare from distance, time and the type's rates
 * via obtener_precio. It raises the rates by the night percentage when turno reports night, snaps
 * the result with redondeo, adds Common.valor_agregado, applies the minimum and subtracts the
 * percentage discount. The fare for each position is cached in preciosporposicion so the row click
 * can publish it, together with the type and minimum, into static MainActivity fields. The adapter
 * also drives views owned by the host screen: the price field, comment box, request button and the
 * delivery or taxi panels, switched by the service name.
 */
package com.garneren.pasajero.usuario.Constans;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.garneren.pasajero.R;
import com.garneren.pasajero.usuario.Activities.MainActivity;
import com.garneren.pasajero.usuario.Common.Common;
import com.garneren.pasajero.usuario.Model.tipos;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class Myadapter extends RecyclerView.Adapter<Myadapter.MyViewHolder> {
    Context context;
    ArrayList<tipos> profiles;
    /**
     * tiem and dista are the time and distance passed to obtener_precio as min and km; descu is
     * the discount percentage applied to every computed fare.
     */
    int descu, tiem;
    double dista;
    /**
     * When apli is true the discounted fare is the one published and cached; otherwise the
     * undiscounted fare is.
     */
    boolean apli;
    /**
     * Assigned in every MyViewHolder constructor, so it refers to the discount view of the holder
     * created last; a holder is always constructed before onBindViewHolder reads it.
     */
    View muestra_descuento;
    String preciodescuento;
    double descuentoo;
    TextView precioo, comentarioo,txtpreciorecomendadoo,txttiemporecomendadoo;
    /**
     * Hours stored as HHmm integers and compared with sistema by turno: 2200 stands for 22:00 and
     * 500 for 05:00.
     */
    int horacomienzo=2200;
    int horafinal=500;
    int sistema ;
    /**
     * True until the selected row is first bound; it guards the block that publishes the initial
     * fare and sets up the host views, so later rebinds of the selected row only restyle it.
     */
    boolean unavez=true;
    View repartidorconquien,elrepartidor,escondetaxi,recomendacionn;
    TextView botonsaso;
    String finalPrecio;
    /**
     * Holds the fare shown for each row, by position, written each time a row is bound. The click
     * handler reads it by adapter position.
     */
    HashMap<Integer,String> preciosporposicion=new HashMap<>();
    AlertDialog ddq =null;
    int selected_position = -1;
EditText edtcodigaso;
    /**
     * Index of the highlighted row; the row click listener overwrites it and rebinds the old and
     * new rows.
     */
    private int selectedItem;
    /**
     * The views after the numeric arguments belong to the host screen and are changed directly
     * when a type becomes selected; they must be non-null because the selection code calls them
     * without checks.
     */
    public Myadapter(Context c, ArrayList<tipos> p, double distancia, int tiempo, boolean aplica, int descuento , View repartidor,View repartidordos,View ofrecsido, TextView boton,TextView precio, TextView comentarios, View recomendacion, TextView txtpreciorecomendado,TextView txttiemporecomendado){
        dista=distancia;
        apli=aplica;
        elrepartidor = repartidor;
        repartidorconquien = repartidordos;
        precioo=precio;
        comentarioo = comentarios;
        recomendacionn=recomendacion;
        txtpreciorecomendadoo=txtpreciorecomendado;
        txttiemporecomendadoo=txttiemporecomendado;
        botonsaso=boton;
        escondetaxi = ofrecsido;
        descu=descuento;
        tiem=tiempo;
        context = c;
        profiles = p;
        selectedItem = 0;
        Calendar c1 = Calendar.getInstance();

        // Current time taken once, as an HHmm integer: 21:45 formats as "21:45" and becomes 2145.
        // The adapter keeps this value, so day or night pricing reflects the moment it was built.
        sistema = Integer.valueOf(new SimpleDateFormat("HH:mm").format(c1.getTime()).replace(":",""));
    }

    @Override
    public Myadapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //Inflating layout and return holder with inflated view
        return new Myadapter.MyViewHolder(LayoutInflater.from(context).inflate(R.layout.service_type_list_item,parent,false));
    }

    //Initializing views and their attributions
    @Override
    public void onBindViewHolder(final Myadapter.MyViewHolder holder, final int position) {
        // With a discount the full price is struck through, and both price and currency symbol use
        // the textsize dimension; without one, the price uses 1.2 times textsizesa.
        if(apli){
            muestra_descuento.setVisibility(View.VISIBLE);
            holder.precio.setPaintFlags(holder.precio.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.precio.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.textsize));
            holder.simbolo.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.textsize));

        }else{

            holder.precio.setTextSize(TypedValue.COMPLEX_UNIT_PX,  context.getResources().getDimension(R.dimen.textsizesa)*(1.2f));

        }
        // Rows are recycled, so every bind first resets the unselected background and colours;
        // otherwise a reused view could keep an old highlight.
        holder.itemView.setTag(profiles.get(position));
        holder.LinearLayoutOfList.setBackground(context.getResources().getDrawable(R.drawable.field_bg));
        holder.carcar.setCardBackgroundColor(context.getResources().getColor(R.color.colorWhite));
        holder.nombre.setTextColor(context.getResources().getColor(R.color.colordesactivado));

        // selectedItem starts at 0, so the first row is highlighted and published on first layout
        // without any click.
        if (selectedItem == position){

            holder.LinearLayoutOfList.setBackground(context.getResources().getDrawable(R.drawable.fondopropu2));
            holder.carcar.setCardBackgroundColor(context.getResources().getColor(R.color.colorAccent));
            holder.nombre.setTextColor(context.getResources().getColor(R.color.colorWhite));

            // The highlighted type's name is published on every bind of that row, even after
            // unavez turns false.
            MainActivity.envio_tipo = profiles.get(position).getNombre();

            if(unavez) {
                double precioBase = profiles.get(position).getPrecio_base();
                double porcentajeNocturno = profiles.get(position).getPorcentaje_nocturno();
                double precioMinimo = profiles.get(position).getPrecio_minimo();
                double precioDistancia = profiles.get(position).getPrecio_distancia();
                double precioTiempo = profiles.get(position).getPrecio_tiempo();
                MainActivity.envio_minimo = String.valueOf(profiles.get(position).getPrecio_minimo());

                // turno returning true selects day rates; the else branch applies the night
                // percentage.
                if (turno()) {
                    // Example: km 3, min 10, base 2, distance rate 1.5 and time rate 0.3 give 2 +
                    // 3 + 4.5 = 9.5. Rounding to one decimal and appending "0" yields "9.50", the
                    // two-decimal form redondeo needs.
                    String precio_previo = "" + Math.round(obtener_precio(dista, tiem, precioBase, precioDistancia, precioTiempo) * 10d) / 10d + "0";
                    // redondeo("9.50") stays "9.50". Common.valor_agregado is then added and "0"
                    // appended again, so with 1.0 added the text becomes "10.50".
                    precio_previo = String.valueOf(Double.parseDouble(redondeo(precio_previo)) + Common.valor_agregado) + "0";

                    // At or below the minimum, the fare is replaced by the minimum; a minimum of
                    // 5.0 becomes "5.00".
                    if(Double.parseDouble(precio_previo)<=precioMinimo){
                        precio_previo = precioMinimo + "0";
                    }

                    // descu is a percentage. For example, 14.00 at 10 gives 1.40 off, and preciodescuento
                    // becomes "12.60".
                    double desc = ((Double.valueOf(precio_previo) * descu) / 100);
                    // %.2f can print a comma under some locales; turning it into a dot keeps the
                    // text parseable by Double.parseDouble later.
                    preciodescuento = String.format("%.2f", Double.valueOf(Double.valueOf(precio_previo) - Double.valueOf(desc))).replace(",", ".");

                    // With apli, the discounted fare is published and the discount amount goes to
                    // envio_ganancia_conductor: 10.50 at 20 percent gives "8.40" and "2.10".
                    if (apli) {
                        MainActivity.envio_precio = preciodescuento;
                        MainActivity.envio_ganancia_conductor = String.format("%.2f", Double.valueOf(desc)).replace(",", ".");
                    } else {
                        MainActivity.envio_precio = precio_previo;
                    }
                    Log.e("lafirme", MainActivity.envio_precio);
                    unavez = false;
                } else {
                    // Night rates: each price is raised by the night percentage
                    precioBase = precioBase * porcentajeNocturno + precioBase;
                    precioDistancia = precioDistancia * porcentajeNocturno + precioDistancia;
                    precioTiempo = precioTiempo * porcentajeNocturno + precioTiempo;
                    precioMinimo = precioMinimo * porcentajeNocturno + precioMinimo;
                    // Same formula with the raised rates; a night percentage of 0.2 turns base 2
                    // into 2.4 and time rate 0.3 into 0.36.
                    String precio_previo = "" + Math.round(obtener_precio(dista, tiem, precioBase, precioDistancia, precioTiempo) * 10d) / 10d + "0";

                    precio_previo = String.valueOf(Double.parseDouble(redondeo(precio_previo)) + Common.valor_agregado) + "0";

                    // Unlike the day branch, the raised minimum goes through %.2f and redondeo, so
                    // 6.12 becomes "6.00".
                    if(Double.parseDouble(precio_previo)<=precioMinimo){
                        precio_previo = redondeo(String.format("%.2f", Double.valueOf(precioMinimo)).replace(",", "."));
                    }

                    double desc = ((Double.valueOf(precio_previo) * descu) / 100);
                    preciodescuento = String.format("%.2f", Double.valueOf(Double.valueOf(precio_previo) - Double.valueOf(desc))).replace(",", ".");

                    if (apli) {
                        MainActivity.envio_precio = preciodescuento;
                        MainActivity.envio_ganancia_conductor = String.format("%.2f", Double.valueOf(desc)).replace(",", ".");
                    } else {
                        MainActivity.envio_precio = precio_previo;
                    }
                    unavez = false;
                }

                // Each service name gets its own host-view setup. Only one of the five names can
                // match, and any other name leaves the host views unchanged.
                if (MainActivity.envio_tipo.equals("Entregas")) {

                    // When the recommendation panel is visible, the fare just published is shown
                    // as the recommended price and copied into the price field; otherwise the
                    // field is cleared.
                    if(recomendacionn.getVisibility() == View.VISIBLE) {

                        MainActivity.distan = Double.parseDouble(MainActivity.envio_precio);

                        // replace(".00", "") drops whole-unit decimals, so 12.00 shows as 12 while
                        // 12.50 stays 12.50.
                        txtpreciorecomendadoo.setText("Precio recomendado " + Common.moneda + " " + String.format("%.2f", Double.valueOf(MainActivity.distan)).replace(",", ".").replace(".00", ""));
                        precioo.setText(String.format("%.2f", Double.valueOf(MainActivity.distan)).replace(",", ".").replace(".00", ""));
                        txttiemporecomendadoo.setText("Tiempo de viaje ~ " + MainActivity.time_text);
                    }else{
                        precioo.setText("");
                    }

                    // Entregas shows both delivery panels and hides escondetaxi; the taxi-like
                    // types below do the reverse.
                    elrepartidor.setVisibility(View.VISIBLE);
                    repartidorconquien.setVisibility(View.VISIBLE);
                    MainActivity.instruccion = "";
                    comentarioo.setText("");
                    escondetaxi.setVisibility(View.GONE);
                    botonsaso.setText("Solicitar repartidor");
                }

                if (MainActivity.envio_tipo.equals("Taxi")) {

                    if(recomendacionn.getVisibility() == View.VISIBLE) {

                        MainActivity.distan = Double.parseDouble(MainActivity.envio_precio);

                        txtpreciorecomendadoo.setText("Precio recomendado " + Common.moneda + " " + String.format("%.2f", Double.valueOf(MainActivity.distan)).replace(",", ".").replace(".00", ""));
                        precioo.setText(String.format("%.2f", Double.valueOf(MainActivity.distan)).replace(",", ".").replace(".00", ""));
                        txttiemporecomendadoo.setText("Tiempo de viaje ~ " + MainActivity.time_text);
                    }else{
                        precioo.setText("");
                    }

                    MainActivity.instruccion = "";
                    comentarioo.setText("");
                    elrepartidor.setVisibility(View.GONE);
                    repartidorconquien.setVisibility(View.GONE);
                    escondetaxi.setVisibility(View.VISIBLE);
                    botonsaso.setText("Solicitar un auto");
                }

                if (MainActivity.envio_tipo.equals("Mototaxi")) {

                    if(recomendacionn.getVisibility() == View.VISIBLE){

                        MainActivity.distan = Double.parseDouble(MainActivity.envio_precio);

                        txtpreciorecomendadoo.setText("Precio recomendado " + Common.moneda + " " + String.format("%.2f", Double.valueOf(MainActivity.distan)).replace(",", ".").replace(".00", ""));
                        precioo.setText(String.format("%.2f", Double.valueOf(MainActivity.distan)).replace(",", ".").replace(".00", ""));
                        txttiemporecomendadoo.setText("Tiempo de viaje ~ "+MainActivity.time_text);
                    }else {
                        precioo.setText("");}
                    MainActivity.instruccion = "";
                    comentarioo.setText("");
                    elrepartidor.setVisibility(View.GONE);
                    repartidorconquien.setVisibility(View.GONE);
                    escondetaxi.setVisibility(View.VISIBLE);
                    botonsaso.setText("Solicitar un Suv");
                }

                if (MainActivity.envio_tipo.equals("Van")) {

                    if (recomendacionn.getVisibility() == View.VISIBLE) {

                        MainActivity.distan = Double.parseDouble(MainActivity.envio_precio);

                        txtpreciorecomendadoo.setText("Precio recomendado " + Common.moneda + " " + String.format("%.2f", Double.valueOf(MainActivity.distan)).replace(",", ".").replace(".00", ""));
                        precioo.setText(String.format("%.2f", Double.valueOf(MainActivity.distan)).replace(",", ".").replace(".00", ""));
                        txttiemporecomendadoo.setText("Tiempo de viaje ~ " + MainActivity.time_text);
                    } else {
                        precioo.setText("");
                    }

                    MainActivity.instruccion = "";
                    comentarioo.setText("");
                    botonsaso.setText("Solicitar Van");
                    elrepartidor.setVisibility(View.GONE);
                    repartidorconquien.setVisibility(View.GONE);
                    escondetaxi.setVisibility(View.VISIBLE);
                }

                // Flete never shows a recommended price; the price field is cleared whatever the
                // panel state.
                if (MainActivity.envio_tipo.equals("Flete")) {
                    precioo.setText("");
                    MainActivity.instruccion = "";
                    comentarioo.setText("");
                    elrepartidor.setVisibility(View.GONE);
                    repartidorconquien.setVisibility(View.GONE);
                    escondetaxi.setVisibility(View.VISIBLE);
                    botonsaso.setText("Solicitar Flete");
                }
            }
        }

        holder.nombre.setText(profiles.get(position).getNombre());
        // Picasso loads the icon asynchronously from whatever getIcono returns.
        Picasso.get().load(profiles.get(position).getIcono()).into(holder.profilePic);

        // Price for every row, selected or not, recomputed on each bind with the same steps as the
        // selection block above.
        double precioBase = profiles.get(position).getPrecio_base();
        double porcentajeNocturno = profiles.get(position).getPorcentaje_nocturno();
        double precioMinimo = profiles.get(position).getPrecio_minimo();
        double precioDistancia = profiles.get(position).getPrecio_distancia();
        double precioTiempo = profiles.get(position).getPrecio_tiempo();

        if(turno()) {
            String precio_previo = "" + Math.round(obtener_precio(dista, tiem, precioBase, precioDistancia, precioTiempo) * 10d) / 10d + "0";
            precio_previo = String.valueOf(Double.parseDouble(redondeo(precio_previo)) + Common.valor_agregado) + "0";

            if(Double.parseDouble(precio_previo)<=precioMinimo){
                precio_previo = precioMinimo + "0";
            }

            // descuentoo and preciodescuento are adapter fields, so each row bound overwrites the
            // values left by the previous one.
            descuentoo = ((Double.valueOf(precio_previo) * descu) / 100);
            preciodescuento = String.format("%.2f", Double.valueOf(Double.valueOf(precio_previo) - Double.valueOf(descuentoo))).replace(",", ".");

            // precio_desc gets the discounted fare and precio the full fare, which is struck
            // through when apli is true.
            holder.precio_desc.setText(preciodescuento);
            holder.precio.setText(precio_previo);
            // The cached value is what the click listener publishes, so it follows the same apli
            // choice as the selection block.
            if (apli == true) {
                preciosporposicion.put(position, preciodescuento);
            } else {
                preciosporposicion.put(position, precio_previo);
            }
        }else{
            precioBase=precioBase*porcentajeNocturno+precioBase;
            precioDistancia=precioDistancia*porcentajeNocturno+precioDistancia;
            precioTiempo=precioTiempo*porcentajeNocturno+precioTiempo;
            precioMinimo=precioMinimo*porcentajeNocturno+precioMinimo;
            String precio_previo = "" + Math.round(obtener_precio(dista, tiem, precioBase, precioDistancia, precioTiempo) * 10d) / 10d + "0";

            precio_previo = String.valueOf(Double.parseDouble(redondeo(precio_previo)) + Common.valor_agregado) + "0";

            if(Double.parseDouble(precio_previo)<=precioMinimo){
                precio_previo = redondeo(String.format("%.2f", Double.valueOf(precioMinimo)).replace(",", "."));
            }

            descuentoo = ((Double.valueOf(precio_previo) * descu) / 100);
            preciodescuento = String.format("%.2f", Double.valueOf(Double.valueOf(precio_previo) - Double.valueOf(descuentoo))).replace(",", ".");

            holder.precio_desc.setText(preciodescuento);
            holder.precio.setText(precio_previo);
            Log.d("auxilio4", precio_previo);
            if (apli == true) {
                preciosporposicion.put(position, preciodescuento);
            } else {
                preciosporposicion.put(position, precio_previo);
            }
        }
        // The listener uses the position captured at this bind to read the row model and cached
        // fare; each selection change rebinds the affected rows and replaces their listeners.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.envio_tipo = profiles.get(position).getNombre();
                // The entry exists because both pricing branches above put a value for this
                // position during the same bind.
                MainActivity.envio_precio = preciosporposicion.get(position).toString();
                MainActivity.envio_minimo = String.valueOf(profiles.get(position).getPrecio_minimo());

                if (MainActivity.envio_tipo.equals("Entregas")) {

                    if(recomendacionn.getVisibility() == View.VISIBLE) {

                        MainActivity.distan = Double.parseDouble(MainActivity.envio_precio);

                        txtpreciorecomendadoo.setText("Precio recomendado " + Common.moneda + " " + String.format("%.2f", Double.valueOf(MainActivity.distan)).replace(",", ".").replace(".00", ""));
                        precioo.setText(String.format("%.2f", Double.valueOf(MainActivity.distan)).replace(",", ".").replace(".00", ""));
                        txttiemporecomendadoo.setText("Tiempo de viaje ~ "+MainActivity.time_text);

                    }else{
                        precioo.setText("");
                    }

                    MainActivity.instruccion = "";
                    comentarioo.setText("");

                    elrepartidor.setVisibility(View.VISIBLE);
                    repartidorconquien.setVisibility(View.VISIBLE);
                    escondetaxi.setVisibility(View.GONE);
                    botonsaso.setText("Solicitar repartidor");
                }

                if (MainActivity.envio_tipo.equals("Taxi")) {

                    if(recomendacionn.getVisibility() == View.VISIBLE){

                        MainActivity.distan = Double.parseDouble(MainActivity.envio_precio);

                        txtpreciorecomendadoo.setText("Precio recomendado " + Common.moneda + " " + String.format("%.2f", Double.valueOf(MainActivity.distan)).replace(",", ".").replace(".00", ""));
                        precioo.setText(String.format("%.2f", Double.valueOf(MainActivity.distan)).replace(",", ".").replace(".00", ""));
                        txttiemporecomendadoo.setText("Tiempo de viaje ~ "+MainActivity.time_text);
                    }else{
                        precioo.setText("");
                    }

                    MainActivity.instruccion = "";
                    comentarioo.setText("");
                    elrepartidor.setVisibility(View.GONE);
                    repartidorconquien.setVisibility(View.GONE);
                    escondetaxi.setVisibility(View.VISIBLE);
                    botonsaso.setText("Solicitar un auto");
                }

                if (MainActivity.envio_tipo.equals("Mototaxi")) {

                    if(recomendacionn.getVisibility() == View.VISIBLE){

                        MainActivity.distan = Double.parseDouble(MainActivity.envio_precio);
                        txtpreciorecomendadoo.setText("Precio recomendado " + Common.moneda + " " + String.format("%.2f", Double.valueOf(MainActivity.distan)).replace(",", ".").replace(".00", ""));
                        precioo.setText(String.format("%.2f", Double.valueOf(MainActivity.distan)).replace(",", ".").replace(".00", ""));
                        txttiemporecomendadoo.setText("Tiempo de viaje ~ "+MainActivity.time_text);

                    }else{
                        precioo.setText("");
                    }

                    MainActivity.instruccion = "";
                    comentarioo.setText("");
                    elrepartidor.setVisibility(View.GONE);
                    repartidorconquien.setVisibility(View.GONE);
                    escondetaxi.setVisibility(View.VISIBLE);
                    botonsaso.setText("Solicitar un Suv");
                }

                if (MainActivity.envio_tipo.equals("Van")) {

                    if(recomendacionn.getVisibility() == View.VISIBLE){

                        MainActivity.distan = Double.parseDouble(MainActivity.envio_precio);

                        txtpreciorecomendadoo.setText("Precio recomendado " + Common.moneda + " " + String.format("%.2f", Double.valueOf(MainActivity.distan)).replace(",", ".").replace(".00", ""));
                        precioo.setText(String.format("%.2f", Double.valueOf(MainActivity.distan)).replace(",", ".").replace(".00", ""));
                        txttiemporecomendadoo.setText("Tiempo de viaje ~ "+MainActivity.time_text);
                    }else{
                        precioo.setText("");
                    }

                    MainActivity.instruccion = "";
                    comentarioo.setText("");
                    botonsaso.setText("Solicitar Moto");
                    elrepartidor.setVisibility(View.GONE);
                    repartidorconquien.setVisibility(View.GONE);
                    escondetaxi.setVisibility(View.VISIBLE);
                    botonsaso.setText("Solicitar Van");
                }

                if (MainActivity.envio_tipo.equals("Flete")) {
                    // Flete still parses the fare into distan, although it shows no recommended
                    // price.
                    MainActivity.distan = Double.parseDouble(MainActivity.envio_precio);
                    precioo.setText("");
                    MainActivity.instruccion = "";
                    comentarioo.setText("");
                    elrepartidor.setVisibility(View.GONE);
                    repartidorconquien.setVisibility(View.GONE);
                    escondetaxi.setVisibility(View.VISIBLE);
                    botonsaso.setText("Solicitar Flete");
                }
                // The old selection is saved before being overwritten, then both rows are rebound:
                // the old one loses its highlight and the new one gains it. Clicking the row
                // already selected rebinds just that row twice.
                int lastselectedpost = selectedItem;
                selectedItem = position;
                notifyItemChanged(lastselectedpost);
                notifyItemChanged(selectedItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per tipos entry; an empty list shows no rows and binds nothing, so no fare is
        // published.
        return profiles.size();
    }

    /**
     * Caches the views of one service_type_list_item row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nombre,simbolo,simbolo_desc;
        TextView precio,precio_desc;
        ImageView profilePic;
        CardView carcar;
        View LinearLayoutOfList;

        public MyViewHolder(View itemView) {
            super(itemView);
            LinearLayoutOfList = itemView.findViewById(R.id.LinearLayoutOfList);
            carcar = itemView.findViewById(R.id.cardview);
            nombre = itemView.findViewById(R.id.servicenombre);
            profilePic = itemView.findViewById(R.id.serviceimagen);
            simbolo = itemView.findViewById(R.id.dolar);
            precio = itemView.findViewById(R.id.serviceprecio);
            simbolo_desc = itemView.findViewById(R.id.dolares_desc);
            precio_desc = itemView.findViewById(R.id.serviceprecio_descuento);
            // Writes the adapter-level field, not a holder field, so each new holder replaces the
            // previous reference.
            muestra_descuento = itemView.findViewById(R.id.muestra_descuento);

        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the holder has no current place in the adapter, so there is no row
            // to notify.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

            // Updating old as well as new positions
            notifyItemChanged(selected_position);
            selected_position = getAdapterPosition();
            notifyItemChanged(selected_position);
        }
    }

    /**
     * Linear fare: base plus min times the time rate plus km times the distance rate. It also
     * stores km in Common.km_viaje_gratis, so every call overwrites that value.
     */
    public double obtener_precio(double km, int min, double base, double distancia, double tiempo){
        Common.km_viaje_gratis=km;
        return base + min*tiempo + km*distancia;
    }

    // Rounds the two decimals of a price string to .00, .50 or up to the next unit
    public String redondeo(String numero) {
        // Expects text ending in a dot and exactly two digits, as the callers build it; "12.80"
        // splits into "12" and "80".
        String aux=numero.replace(",",".");
        String entero=aux.substring(0,aux.length()-3);
        String decimales=aux.substring(aux.length()-2);
        String num=null;
        // Examples: "12.20" gives "12.00", "12.30" and "12.70" give "12.50", and "12.80" gives
        // "13.00".
        if(Integer.parseInt(decimales)<=25){
            num=entero+".00";
        }else
        if(Integer.parseInt(decimales)<=50){
            num=entero+".50";
        }else
        if(Integer.parseInt(decimales)<=75){
            num=entero+".50";
        }else{
            // The whole part is parsed as an int, so it must fit in an int and hold only digits.
            num= String.valueOf(Integer.parseInt(entero)+1)+".00";
        }
        return num;
    }

    // True during day hours (after 05:00 and up to 22:00)
    public boolean turno(){
        // Examples: 2310 is past 2200 and returns false; 430 fails 500 < 430 and returns false;
        // 2145 returns true. Exactly 2200 counts as day and exactly 500 as night.
        if(horacomienzo<sistema) {
            return false;
        }else {
            return horafinal<sistema;
        }
    }
}
