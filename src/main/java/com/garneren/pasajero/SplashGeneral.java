/*
 * Lets the user choose between passenger and driver on first launch and remembers the choice.
 * onCreate reads a stored mode integer from the private preferences file: 1 forwards to Splash, 2
 * forwards to Splashc, and any other value, including the default 0, leaves the chooser on screen
 * with its animated views. Each button writes its mode with a synchronous commit, then starts the
 * matching splash and finishes, so later launches skip the chooser.
 */
package com.garneren.pasajero;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.garneren.pasajero.conductor.Activities.Splashc;
import com.garneren.pasajero.usuario.Activities.Splash;

public class SplashGeneral extends AppCompatActivity {
    SharedPreferences pref;
    private DatabaseReference mDatabase;
    ImageView iv;
    Handler handleCheckStatus;
    ImageView iv2;
    private Button btnconductor;
    private Button btnpasajero;
    Context ctx;
    private TextView tv;
    private TextView tv2;
    private FirebaseAuth firebaseAuth;
    private FirebaseAuth.AuthStateListener firebaseAuthListener;
    FirebaseUser mUser;
    Animation myamin;
    int modo;
    public static final int REQUEST_CODE_OVERLAY = 1007;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    static final int REQUEST_LOCATION = 199;
    private GoogleApiClient googleApiClient;
    String yaregistro;
    String codigopais;
    String uid_usuario;
    String zonahoraria;
    String nombre_empresa;
    String telefono_empresa;    String id_despacho;
    String moneda;
    String key_google;
    String preciopropuesta;
    String rango;
    String largonumerico;
    String rango_limite;    String uid_conductor;
    String version_usuario;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the activity is created locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // This makes the device only able to hold 1 orientation
        super.onCreate(savedInstanceState);
        // Hides the status bar only on API levels above 16.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_splash_general);
        iv2 = findViewById(R.id.iv2);
        iv = findViewById(R.id.iv);
        tv2 = findViewById(R.id.tv2);
        tv = findViewById(R.id.tv);
        btnconductor=findViewById(R.id.btnconductor);
        btnpasajero=findViewById(R.id.btnpasajero);
        // One Animation instance is shared by all six views below, so they animate in step.
        myamin = AnimationUtils.loadAnimation(this, R.anim.anima);
        ctx = this;
        pref = getApplicationContext().getSharedPreferences("misesion", MODE_PRIVATE);
        // 0 is the default when no mode has been stored, meaning no role has been chosen yet.
        modo = pref.getInt(getString(R.string.modo), 0);
        yaregistro = pref.getString(getString(R.string.yaregistro), "");
        if (modo==1) {
            startActivity(new Intent(this, Splash.class));
            // finish() does not end onCreate; the animations and listeners below are still set up
            // before the activity closes.
            finish();
        }
        if (modo==2) {
            startActivity(new Intent(this, Splashc.class));
            finish();
        }
        tv.startAnimation(myamin);
        tv2.startAnimation(myamin);
        iv2.startAnimation(myamin);
        iv.startAnimation(myamin);
        btnpasajero.startAnimation(myamin);
        btnconductor.startAnimation(myamin);
        btnpasajero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = pref.edit();
                //  Almacenamos el inicio de sesión
                editor.putInt(getString(R.string.modo), 1);
                // commit writes synchronously, so the mode is saved before Splash starts and a
                // relaunch goes straight to it.
                editor.commit();
                startActivity(new Intent(SplashGeneral.this, Splash.class));
                // Finishing removes the chooser from the back stack, so Back from Splash does not
                // return here.
                finish();
            }
        });
        btnconductor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = pref.edit();
                //  Almacenamos el inicio de sesión
                editor.putInt(getString(R.string.modo), 2);
                // Same as the passenger path but stores 2, which onCreate maps to Splashc.
                editor.commit();
                startActivity(new Intent(SplashGeneral.this, Splashc.class));
                finish();
            }
        });

    }


}
