/*
 * Shows a switch for the floating bubble and keeps it, the stored preference and Android's
 * draw-over-other-apps permission in step. The preference lives in the private "misesion" file
 * under the key named by R.string.burbuja and holds "activo" or "desactivo".
 * checkDrawOverlayPermission sets the switch and preference from the current permission and, when
 * it is missing, opens the system overlay settings screen. onActivityResult repeats that sync when
 * that screen returns with REQUEST_CODE. onCreate runs the check once at start, and the toggle
 * listener runs it again each time the user turns the switch on.
 */
package com.garneren.pasajero.conductor.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.angads25.toggle.interfaces.OnToggledListener;
import com.github.angads25.toggle.model.ToggleableView;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.garneren.pasajero.R;

public class Burbuja extends AppCompatActivity {


    /**
     * Request code passed to startActivityForResult for the overlay settings screen;
     * onActivityResult acts only on results carrying this value.
     */
    public static final int REQUEST_CODE = 10000;
    ImageView backImg;

    /**
     * Preference value as read in onCreate, before checkDrawOverlayPermission may overwrite the
     * stored one.
     */
    String burbuja;

    LabeledSwitch estado_burbuja;

    SharedPreferences pref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        setContentView(R.layout.fragment_burbuja);


        pref = getApplicationContext().getSharedPreferences("misesion", MODE_PRIVATE);

        backImg = findViewById(R.id.backArrow);
        estado_burbuja = findViewById(R.id.estado_burbuja);




        burbuja = pref.getString(getString(R.string.burbuja), "");

        checkDrawOverlayPermission();

        if (burbuja.equals("activo")){

            estado_burbuja.setOn(true);

        }


        backImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens ChoferHome without calling finish, so this screen stays on the back stack.
                startActivity(new Intent(Burbuja.this , ChoferHome.class));

            }
        });

        estado_burbuja.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                // Turning on writes "activo" only when the check reports the permission granted;
                // otherwise the check has already stored "desactivo" and opened the settings
                // screen.
                if(isOn) {

                    if (checkDrawOverlayPermission()) {

                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString(getString(R.string.burbuja), "activo");
                        editor.commit();

                    }


                }else{

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(getString(R.string.burbuja), "desactivo");
                    editor.commit();

                    // Turning off while the permission is still granted opens the overlay settings
                    // screen for this package; what the user chooses there comes back through
                    // onActivityResult.
                    if (Settings.canDrawOverlays(Burbuja.this)) {
                        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + Burbuja.this.getPackageName()));
                        startActivityForResult(intent, REQUEST_CODE);
                    }


                }
            }
        });







    }






    public boolean checkDrawOverlayPermission() {
        /** check if we already  have permission to draw over other apps */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (!Settings.canDrawOverlays(this)) {

            estado_burbuja.setOn(false);

            SharedPreferences.Editor editor = pref.edit();
            editor.putString(getString(R.string.burbuja), "desactivo");
            editor.commit();


            /** if not construct intent to request permission */
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getApplicationContext().getPackageName()));
            /** request permission via start activity for result */
            startActivityForResult(intent, REQUEST_CODE);
            return false;
        } else{
            estado_burbuja.setOn(true);

            SharedPreferences.Editor editor = pref.edit();
            editor.putString(getString(R.string.burbuja), "activo");
            editor.commit();


            return true;
        }


    }





    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /** check if received result code
         is equal our requested code for draw permission  */
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {

            // Decides from canDrawOverlays rather than resultCode, so the switch and the
            // preference follow the actual permission state.
            if (!Settings.canDrawOverlays(this)) {


                Toast.makeText(Burbuja.this, "Permiso deshabilitado", Toast.LENGTH_SHORT).show();


                estado_burbuja.setOn(false);

                SharedPreferences.Editor editor = pref.edit();
                editor.putString(getString(R.string.burbuja), "desactivo");
                editor.commit();


            }else{

                Toast.makeText(Burbuja.this, "Permiso habilitado", Toast.LENGTH_SHORT).show();


                estado_burbuja.setOn(true);

                SharedPreferences.Editor editor = pref.edit();
                editor.putString(getString(R.string.burbuja), "activo");
                editor.commit();

            }



        }
    }

}
