/*
 * Clears the current trip from the shared "misesion" preferences, shows the driver's name and then
 * returns to MainActivityc. The trip keys are emptied and posicionconductor is set to 1 as soon as
 * onCreate runs. The return happens either when a five-second timer ends or when btnCerrar is
 * pressed; both paths first mark the driver "Disponible" through Common.cambio_estado and then
 * finish this screen.
 */
package com.garneren.pasajero.conductor.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Common.Common;
import com.garneren.pasajero.conductor.Remote.IFCMService;

public class Cancelando_conductor extends AppCompatActivity {

    TextView txtusu;
    String conductor;
    Context ctx;
    IFCMService mFCMService;
    SharedPreferences pref;

    String id_conductor;


    Button btnCerrar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cancelando_conductor);

        mFCMService = Common.getFCMService();

        txtusu = findViewById(R.id.txtusu);
        btnCerrar = findViewById(R.id.btnCerrar);

        ctx = this;

        pref = getApplicationContext().getSharedPreferences("misesion", MODE_PRIVATE);
        conductor = pref.getString(getString(R.string.nombre_conductor), "");

        id_conductor = pref.getString(getString(R.string.id_conductor), "");

        // commit writes synchronously, so the cleared values are stored before the timer or the
        // button can move on to MainActivityc.
        final SharedPreferences.Editor editor2 = pref.edit();
        editor2.putInt(getString(R.string.posicionconductor), 1);
        editor2.putString(getString(R.string.id), "");
        editor2.putString(getString(R.string.latconductor), "");
        editor2.putString(getString(R.string.lngconductor), "");
        editor2.putString(getString(R.string.lat2conductor), "");
        editor2.putString(getString(R.string.lng2conductor), "");
        editor2.putString(getString(R.string.precio), "");
        editor2.putString(getString(R.string.nombre_pasajero), "");
        editor2.putString(getString(R.string.telefono_pasajero), "");
        editor2.putString(getString(R.string.address), "");
        editor2.commit();


        // 5000 ms in total with a tick every 1000 ms; onTick is empty, so only onFinish has an
        // effect.
        final CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long l) {


            }

            @Override
            public void onFinish() {

                Common.cambio_estado(id_conductor , "Disponible");

                Intent intent = new Intent(Cancelando_conductor.this , MainActivityc.class);
                startActivity(intent);
                finish();

            }
        }.start();


        btnCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Common.cambio_estado(id_conductor , "Disponible");

                // Cancelling keeps onFinish from running the same status change and navigation a
                // second time after the button already did.
                countDownTimer.cancel();
                Intent intent = new Intent(Cancelando_conductor.this , MainActivityc.class);
                startActivity(intent);
                finish();




            }
        });



        txtusu.setText(conductor);


    }










}
