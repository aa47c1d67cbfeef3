/*
 * Lets the driver answer a passenger's request with a price and one of four fixed arrival times.
 * The request arrives as intent extras and is displayed, and the price field starts at the
 * passenger's price. Each time button calls ofertar. ofertar checks the balance against the
 * commission, writes a Propuesta under Propuestas/<passenger>/<driver>, pushes it to the
 * passenger's token, and returns to a fresh ChoferHome that carries the offer.
 */
package com.garneren.pasajero.conductor.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.FirebaseDatabase;
import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Common.Common;
import com.garneren.pasajero.conductor.Model.Propuesta;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Detail of a request picked from ChoferHome's list (extras from MyadapterSolicitud). The driver
 * sets a price and an arrival time; the offer is written to Propuestas/<passenger>/<driver> and
 * pushed as "Propuesta", as CustommerCall does, and home shows the waiting bar.
 */
public class Postdetailregateo extends AppCompatActivity {

    SharedPreferences pref;
    /**
     * Request fields kept both for the offer and for the extras passed back to ChoferHome; token
     * is the passenger's push token.
     */
    String nombre, direccion1, direccion2, calificacion, precio, foto, uidusuario, token;
    int viajes;
    EditText edtprecio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postdetailregateo);
        pref = getApplicationContext().getSharedPreferences("misesion", MODE_PRIVATE);
        String moneda = pref.getString(getString(R.string.moneda), "");

        Intent datos = getIntent();
        nombre = datos.getStringExtra("nombre");
        direccion1 = datos.getStringExtra("direccion1");
        direccion2 = datos.getStringExtra("direccion2");
        calificacion = datos.getStringExtra("calificacion");
        // The passenger's trip count, shown after the rating, e.g. "4.8(12)".
        viajes = datos.getIntExtra("viajes", 0);
        precio = datos.getStringExtra("precio");
        foto = datos.getStringExtra("foto");
        uidusuario = datos.getStringExtra("uidusuario");
        token = datos.getStringExtra("token");

        ((TextView) findViewById(R.id.nombre_usu)).setText(nombre);
        ((TextView) findViewById(R.id.calificacion_usu)).setText(calificacion + "(" + viajes + ")");
        ((TextView) findViewById(R.id.edtdireccioninicio)).setText(direccion1);
        ((TextView) findViewById(R.id.edtdireccionfin)).setText(direccion2);
        // Without a distance extra, the distance view keeps its layout text.
        if (datos.getStringExtra("distanciafinal") != null) {
            ((TextView) findViewById(R.id.distancia_usu)).setText("~" + datos.getStringExtra("distanciafinal"));
        }
        ((TextView) findViewById(R.id.txtvarios)).setText(datos.getStringExtra("varios"));
        ((TextView) findViewById(R.id.notinoti)).setText(datos.getStringExtra("nota"));
        ((TextView) findViewById(R.id.precio_usu)).setText(moneda + " " + precio);
        if (!TextUtils.isEmpty(foto)) Picasso.get().load(foto).into((ImageView) findViewById(R.id.image_usu));
        edtprecio = findViewById(R.id.preciasito);
        // The passenger's price is prefilled, so tapping a time without editing offers that same
        // price.
        edtprecio.setText(precio);

        findViewById(R.id.backArrow).setOnClickListener(v -> finish());
        // Every button offers the price in the field, each with its own arrival time in minutes.
        findViewById(R.id.txt3min).setOnClickListener(v -> ofertar("3"));
        findViewById(R.id.txt5min).setOnClickListener(v -> ofertar("5"));
        findViewById(R.id.txt10min).setOnClickListener(v -> ofertar("10"));
        findViewById(R.id.txt15min).setOnClickListener(v -> ofertar("15"));
    }

    private void ofertar(String tiempo) {
        // An empty price stops here with a toast, before any parsing or writing.
        if (TextUtils.isEmpty(edtprecio.getText().toString())) {
            Toast.makeText(this, "Ingrese su precio", Toast.LENGTH_SHORT).show();
            return;
        }
        double oferta = Double.parseDouble(edtprecio.getText().toString());
        // The same balance rule as CustommerCall: the balance must exceed this trip's commission.
        if (!(Double.parseDouble(pref.getString(getString(R.string.comision_conductor), "0"))
                > oferta * pref.getInt(getString(R.string.comision), 0) / 100)) {
            Toast.makeText(this, "Saldo Insuficiente", Toast.LENGTH_SHORT).show();
            // An insufficient balance sends the driver to the balance screen, and no offer is
            // written.
            startActivity(new Intent(this, Pagos.class));
            return;
        }
        String id_conductor = pref.getString(getString(R.string.id_conductor), "");
        String nombre_conductor = pref.getString(getString(R.string.nombre_conductor), "");

        Propuesta propuesta = new Propuesta();
        propuesta.setNombre(nombre_conductor);
        propuesta.setEmpresa(pref.getString(getString(R.string.logo_empresa), ""));
        // Seconds since the epoch, cast to int.
        propuesta.setTimestamp((int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
        propuesta.setModelo(pref.getString(getString(R.string.marca_conductor), "") + " " + pref.getString(getString(R.string.modelo_conductor), ""));
        // Rating and trip count use the same "rating(trips)" shape as the passenger's line.
        propuesta.setCalificacion(pref.getString(getString(R.string.calificacion_conductor), "") + "(" + pref.getString(getString(R.string.viaje_conductor), "") + ")");
        // oferta + "" gives the double's text, so 20 becomes "20.0".
        propuesta.setPreciopropuesta(oferta + "");
        propuesta.setTiempo(tiempo);
        // The list only opens this screen once a fix is known (MyadapterSolicitud reads it too).
        propuesta.setDistancia(Common.mLastLocation.getLatitude() + "," + Common.mLastLocation.getLongitude());
        propuesta.setFoto(pref.getString(getString(R.string.fotografia_conductor), ""));
        propuesta.setUid(id_conductor);
        propuesta.setToken(pref.getString(getString(R.string.tokenmio), ""));
        // setValue replaces any earlier offer by this driver at the same path, so one driver holds
        // at most one offer per passenger.
        FirebaseDatabase.getInstance().getReference("Propuestas").child(uidusuario).child(id_conductor).setValue(propuesta);

        Map<String, String> content = new HashMap<>();
        // This push uses "body" for the driver's name, unlike the trip events, which use
        // "message".
        content.put("title", "Propuesta");
        content.put("body", nombre_conductor);
        content.put("precio", oferta + "");
        com.garneren.pasajero.usuario.Common.Common.notificar(token, content);

        Intent home = new Intent(this, ChoferHome.class);
        // The flags clear the task, so the new ChoferHome is the only screen and back does not
        // reopen this request.
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        home.putExtra("llegare", tiempo);
        home.putExtra("image_usu", foto);
        home.putExtra("precio_usu", precio);
        home.putExtra("edtdireccionfin", direccion2);
        home.putExtra("edtdireccioninicio", direccion1);
        home.putExtra("calificacion_usu", calificacion + "(" + viajes + ")");
        home.putExtra("nombre_usu", nombre);
        // ofreci is the driver's price; precio_usu is the passenger's original price.
        home.putExtra("ofreci", oferta + "");
        home.putExtra("uidusuario", uidusuario);
        startActivity(home);
        finish();
    }
}
