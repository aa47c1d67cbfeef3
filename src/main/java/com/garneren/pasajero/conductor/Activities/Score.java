/*
 * Shows a driver's rating statistics: how many reviews carry each score from 1 to 5, days since
 * registration, trip count, trips per day, and an image for the overall rating. onCreate reads the
 * driver id and time zone from the "misesion" preferences. It attaches five live queries on the
 * driver's "Calificacion" node, one per score, each writing its count into its own label. It also
 * reads the driver's "Chofer" node once for the rating, registration date and trip count.
 * diasEntreDosFechas turns the registration date and the current date into a day count.
 */
package com.garneren.pasajero.conductor.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.utils.MobUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Score extends AppCompatActivity {
    Context context;
    DatabaseReference mDatabase, rateDetailRef;
    ImageView cuatropuntocuatro, cuatropuntocinco, cuatropuntoseis, cuatropuntosiete, cuatropuntoocho, cuatropuntonueve, cinco;
    FirebaseDatabase database;
    TextView txtdias, txtviajes, txtcantuno, txtcantdos, txtcanttres, txtcantcuatro, txtcantcinco, txtresultado;
    /**
     * Filled from the preferences and from the "Chofer" read. fecha_registro and fecha_actual are
     * later parsed with format, so both must match its pattern.
     */
    String uid_conductor, calificacion_conductor, fecha_registro, fecha_actual, viajes, zonahoraria;
    SharedPreferences pref;

    Date date;
    Date date2;
    DateFormat format;

    ImageView backImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_score);

        pref = getApplicationContext().getSharedPreferences("misesion", MODE_PRIVATE);
        uid_conductor= pref.getString(getString(R.string.id_conductor), "");
        zonahoraria = pref.getString(getString(R.string.zona_horaria), "");

        // Parses both the registration date and the current date using the default locale and time
        // zone, so both instants come out in the same zone.
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        txtdias = findViewById(R.id.txtdias);
        txtviajes = findViewById(R.id.txtviajes);
        txtresultado = findViewById(R.id.txtresultado);

        backImg = findViewById(R.id.backArrow);

        cuatropuntocuatro =  findViewById(R.id.cuatropuntocuatro);
        cuatropuntocinco =  findViewById(R.id.cuatropuntocinco);
        cuatropuntoseis =  findViewById(R.id.cuatropuntoseis);
        cuatropuntosiete =  findViewById(R.id.cuatropuntosiete);
        cuatropuntoocho =  findViewById(R.id.cuatropuntoocho);
        cuatropuntonueve =  findViewById(R.id.cuatropuntonueve);
        cinco =  findViewById(R.id.cinco);

        txtcantuno =  findViewById(R.id.txtcantuno);
        txtcantdos =  findViewById(R.id.txtcantdos);
        txtcanttres =  findViewById(R.id.txtcanttres);
        txtcantcuatro =  findViewById(R.id.txtcantcuatro);
        txtcantcinco =  findViewById(R.id.txtcantcinco);

        database = FirebaseDatabase.getInstance();
        context = this;
        rateDetailRef = database.getReference("Calificacion").child(uid_conductor);
        // Matches against the string "5", so only entries whose rates value is stored as that
        // string are counted. The listener stays attached, so the label updates whenever reviews
        // change.
        Query query1 = rateDetailRef.orderByChild("rates").equalTo("5");
        query1.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Log.i("Cases", "M case count: "+dataSnapshot.getChildrenCount());
                // Example: a count of 1 shows "1 Servicio", while 0 or 3 show "0 Servicios" or "3
                // Servicios".
                if (dataSnapshot.getChildrenCount() == 1){
                    txtcantcinco.setText(dataSnapshot.getChildrenCount()+" Servicio");
                }else {
                    txtcantcinco.setText(dataSnapshot.getChildrenCount()+" Servicios");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled read leaves the count blank.
                Log.w("Cases", "rates", databaseError.toException());

            }
        });

        // Same as the score-5 query but for the string "4", writing to txtcantcuatro. The three
        // queries below do the same for "3", "2" and "1".
        Query query2 = rateDetailRef.orderByChild("rates").equalTo("4");
        query2.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Log.i("Cases", "M case count: "+dataSnapshot.getChildrenCount());
                if (dataSnapshot.getChildrenCount() == 1){
                    txtcantcuatro.setText(dataSnapshot.getChildrenCount()+" Servicio");
                }else {
                    txtcantcuatro.setText(dataSnapshot.getChildrenCount()+" Servicios");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.w("Cases", "rates", databaseError.toException());

            }
        });

        Query query3 = rateDetailRef.orderByChild("rates").equalTo("3");
        query3.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Log.i("Cases", "M case count: "+dataSnapshot.getChildrenCount());

                if (dataSnapshot.getChildrenCount() == 1){
                    txtcanttres.setText(dataSnapshot.getChildrenCount()+" Servicio");
                }else {
                    txtcanttres.setText(dataSnapshot.getChildrenCount()+" Servicios");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.w("Cases", "rates", databaseError.toException());

            }
        });

        Query query4 = rateDetailRef.orderByChild("rates").equalTo("2");
        query4.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Log.i("Cases", "M case count: "+dataSnapshot.getChildrenCount());
                if (dataSnapshot.getChildrenCount() == 1){
                    txtcantdos.setText(dataSnapshot.getChildrenCount()+" Servicio");
                }else {
                    txtcantdos.setText(dataSnapshot.getChildrenCount()+" Servicios");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.w("Cases", "rates", databaseError.toException());

            }
        });

        Query query5 = rateDetailRef.orderByChild("rates").equalTo("1");
        query5.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Log.i("Cases", "M case count: "+dataSnapshot.getChildrenCount());
                if (dataSnapshot.getChildrenCount() == 1){
                    txtcantuno.setText(dataSnapshot.getChildrenCount()+" Servicio");
                }else {
                    txtcantuno.setText(dataSnapshot.getChildrenCount()+" Servicios");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.w("Cases", "rates", databaseError.toException());

            }
        });

        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Read only once. The rates, fecha and viaje children must all exist under the driver's
        // node: getValue() on a missing child returns null, and toString() would then throw.
        mDatabase.child("Chofer").child(uid_conductor).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    calificacion_conductor = dataSnapshot.child("rates").getValue().toString();
                    fecha_registro = dataSnapshot.child("fecha").getValue().toString();
                    // This value is parsed with format below, so it must match the "yyyy-MM-dd
                    // HH:mm:ss" pattern.
                    fecha_actual = MobUtils.obtenerFechaActual(zonahoraria);
                    viajes = dataSnapshot.child("viaje").getValue().toString();

                    try {
                        date2 = format.parse(fecha_actual);
                        date = format.parse(fecha_registro);

                        System.out.println(date);
                        Log.i("fecha1", "primero "+date);
                        Log.i("fecha2", "primero "+date2);
                        long dias = diasEntreDosFechas(date, date2);
                        txtdias.setText(dias+" dias");
                        txtviajes.setText(viajes+" servicios");
                        // Float division gives the rate: 30 trips over 12 days shows "2.50
                        // servicios por dia". On the registration day dias is 0, which gives
                        // Infinity, or NaN when there are 0 trips. viaje must be an integer
                        // string; a value like "3.0" throws NumberFormatException, which the
                        // ParseException catch does not handle.
                        float serviciospordia = Integer.parseInt(viajes)/(float)dias;
                        txtresultado.setText(String.format("%.2f",serviciospordia)+" servicios por dia");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The rating string is compared exactly. "4.7" shows its own image, while
                    // "4.3", "4.75" or "5.0" match no branch and fall through to the 4.4 image in
                    // the last else.
                    if (calificacion_conductor.equals("4.4")) {
                        cuatropuntocuatro.setVisibility(View.VISIBLE);
                    }else
                    if (calificacion_conductor.equals("4.5")){
                        cuatropuntocinco.setVisibility(View.VISIBLE);
                    }else
                    if (calificacion_conductor.equals("4.6")){
                        cuatropuntoseis.setVisibility(View.VISIBLE);
                    }else
                    if (calificacion_conductor.equals("4.7")){
                        cuatropuntosiete.setVisibility(View.VISIBLE);
                    }else
                    if (calificacion_conductor.equals("4.8")){
                        cuatropuntoocho.setVisibility(View.VISIBLE);
                    } else
                    if (calificacion_conductor.equals("4.9")){
                        cuatropuntonueve.setVisibility(View.VISIBLE);
                    }else
                        if (calificacion_conductor.equals("5")){
                            cinco.setVisibility(View.VISIBLE);
                        }else {
                            cuatropuntocuatro.setVisibility(View.VISIBLE);
                        }
                }
            }
            // A failed read leaves the day, trip and rate labels and all rating images as the
            // layout sets them.
            @Override
            public void onCancelled( @NonNull DatabaseError databaseError) {

            }
        });

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Score.this, ChoferHome.class));
            }
        });
    }


    /**
     * Counts UTC calendar-day boundaries between the two instants, not full 24-hour periods. From
     * 23:00 UTC one day to 01:00 UTC the next gives 1 after only two hours, while 00:30 to 23:30
     * UTC of one day gives 0. The result is negative when fechaHasta is earlier than fechaDesde.
     */
    public static long diasEntreDosFechas(Date fechaDesde, Date fechaHasta) {
        // Convertimos las fechas a milisegundos
        long desdeMilis = fechaDesde.getTime();
        long hastaMilis = fechaHasta.getTime();

        // Diferencia entre los números de día (UTC) de ambas fechas
        long desdeDias = (long) Math.floor(desdeMilis / 86400000L);
        // Both divisions are long integer divisions, so each day number is already truncated
        // before Math.floor is applied.
        return (long) Math.floor(hastaMilis / 86400000L) - desdeDias;
    }
}
