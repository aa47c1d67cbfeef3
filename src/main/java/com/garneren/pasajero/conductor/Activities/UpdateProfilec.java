/*
 * Lets the driver edit one profile field, chosen by the "parameter" extra and prefilled from the
 * "value" extra. onCreate binds the views and calls getIntentData, which sets the title, hints and
 * keyboard for that field. Tapping Update in onClick checks the text and connectivity, stores the
 * text in the "misesion" preferences and passes control to updateProfileWithoutImage. That method
 * writes the same text to the database. When the write completes, it either restores the old
 * preference and shows a snackbar, or returns the text through callSuccess.
 */
package com.garneren.pasajero.conductor.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Constans.ConnectionHelper;
import com.garneren.pasajero.conductor.utils.MobUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Edits one profile field chosen by the "parameter" extra and returns the new text as the "result"
 * extra with RESULT_OK once the database write succeeds.
 */
public class UpdateProfilec extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the text being edited. onClick, updateProfileWithoutImage and callSuccess each read it
     * on their own rather than passing it along.
     */
    EditText editText;
    SharedPreferences pref;
    ImageView backArrow;
    TextView toolName;
    Button btnUpdate;
    /**
     * Field key from the launching intent. It picks the screen labels and, on save, the preference
     * key and the database child that are written.
     */
    String parameter;
    /**
     * The field's text when the screen opened. It is shown first and written back to the
     * preferences if the database update fails.
     */
    String value;
    ConnectionHelper helper;
    Boolean isInternet;
    TextInputLayout text_input_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profilec);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // activityajustes opens the same preference file name, so both screens read and write one
        // shared store.
        pref = getApplicationContext().getSharedPreferences("misesion", MODE_PRIVATE);

        toolName = findViewById(R.id.toolName);
        backArrow = findViewById(R.id.backArrow);
        editText = findViewById(R.id.editText);
        btnUpdate = findViewById(R.id.btnUpdate);
        text_input_layout = findViewById(R.id.text_input_layout);

        backArrow.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        helper = new ConnectionHelper(getApplicationContext());
        // Connectivity is sampled here and again on each Update tap.
        isInternet = helper.isConnectingToInternet();

        /**
         * Get The Intent Data
         */
        getIntentData();
    }


    /**
     * Configures the screen for the field named by "parameter". That extra must be present, since
     * equalsIgnoreCase is called on it directly. A key that matches none of the five branches
     * keeps the layout's default title, hints and input type, and does not prefill value.
     */
    private void getIntentData() {

        parameter = getIntent().getStringExtra("parameter");
        value = getIntent().getStringExtra("value");

        if (parameter.equalsIgnoreCase("first_name")) {
            toolName.setText("Actualizar nombres");
            text_input_layout.setHelperText("Este nombre se mostrará al usuario cuando acepte un servicio.");
            editText.setHint("Nombres");
            text_input_layout.setHint("Ingrese nombres ");
            editText.setText(value);
            // Names take the person-name variation; the phone number takes the phone keypad and
            // the other fields use the raw input-type value 32.
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        }
        if (parameter.equalsIgnoreCase("telefono")) {
            toolName.setText("Actualizar Nro de Telefono");
            text_input_layout.setHelperText("Se actualiza a su cuenta");
            editText.setHint("Telefono");
            text_input_layout.setHint("Ingrese Nro de telefono");
            editText.setText(value);
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        if (parameter.equalsIgnoreCase("marca")) {
            toolName.setText("Actualizar Marca");
            text_input_layout.setHelperText("Se actualiza a su cuenta");
            editText.setHint("Marca");
            text_input_layout.setHint("Ingrese Marca");
            editText.setText(value);
            editText.setInputType(32);
        }
        if (parameter.equalsIgnoreCase("modelo")) {
            toolName.setText("Actualizar Modelo");
            text_input_layout.setHelperText("Se actualiza a su cuenta");
            editText.setHint("Modelo");
            text_input_layout.setHint("Ingrese Modelo");
            editText.setText(value);
            editText.setInputType(32);
        }
        if (parameter.equalsIgnoreCase("color")) {
            toolName.setText("Actualizar Color");
            text_input_layout.setHelperText("Se actualiza a su cuenta");
            editText.setHint("Color");
            text_input_layout.setHint("Ingrese Color");
            editText.setText(value);
            editText.setInputType(32);
        }


    }


    @Override
    public void onClick(View v) {
        // Leaving by the arrow sets no result, so the caller receives RESULT_CANCELED and the
        // stored field keeps its old value.
        if (v.getId() == R.id.backArrow) {
            MobUtils.hideKeyboard(this);
            onBackPressed();
            finish();
        }
        if (v.getId() == R.id.btnUpdate) {
            // Only the exact empty string is rejected; text made only of spaces passes and is
            // saved as typed. The error stays on the layout, and the method returns before any
            // write.
            if (editText.getText().toString().equals("")) {
                text_input_layout.setError("This field is not empty");
                return;
            }

            // With no connection the tap does nothing more: no preference change, no database
            // write and no message.
            isInternet = helper.isConnectingToInternet();
            if (isInternet) {

                // The local preference is committed before the remote write starts; if the
                // database update fails, it gets back the value the screen opened with.
                if (parameter.equals("first_name")) {
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putString(getString(R.string.nombre_conductor), editText.getText().toString());
                    edit.commit();
                    // The preference key is passed along so that a failed write can restore it.
                    // "first_name" is saved remotely under the child "name".
                    updateProfileWithoutImage("name", R.string.nombre_conductor);
                }
                if (parameter.equals("telefono")) {
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putString(getString(R.string.telefono_conductor), editText.getText().toString());
                    edit.commit();
                    // "telefono" maps to the child "phone"; marca, modelo and color use their own
                    // names as children.
                    updateProfileWithoutImage("phone", R.string.telefono_conductor);
                }

                if (parameter.equals("marca")) {
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putString(getString(R.string.marca_conductor), editText.getText().toString());
                    edit.commit();
                    updateProfileWithoutImage("marca", R.string.marca_conductor);
                }

                if (parameter.equals("modelo")) {
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putString(getString(R.string.modelo_conductor), editText.getText().toString());
                    edit.commit();
                    updateProfileWithoutImage("modelo", R.string.modelo_conductor);
                }

                if (parameter.equals("color")) {
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putString(getString(R.string.color_conductor), editText.getText().toString());
                    edit.commit();
                    updateProfileWithoutImage("color", R.string.color_conductor);
                }

            }
        }
    }


    /**
     * Writes one child of the signed-in driver's node under "Chofer"; a modal dialog blocks input
     * until the write finishes. A null current user throws here. clave is the preference that
     * holds the field.
     */
    private void updateProfileWithoutImage(String campo, int clave) {

        // The dialog cannot be cancelled and is dismissed only in the completion listener, so the
        // user cannot change the text or tap again while the write is pending.
        Dialog dialogCustom = new Dialog(this);
        dialogCustom.setContentView(R.layout.custom_dialog);
        dialogCustom.setCancelable(false);
        dialogCustom.show();

        // Holds at most one entry. When reached from onClick the text is non-empty, so the map
        // carries exactly the edited field, and updateChildren leaves the driver's other children
        // as they are.
        Map<String, Object> postValues = new HashMap<>();

        if (!TextUtils.isEmpty(editText.getText().toString())) {
            postValues.put(campo, editText.getText().toString());
        }

        FirebaseDatabase.getInstance()
                .getReference("Chofer")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .updateChildren(postValues)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Runs on success and failure alike; a failed write keeps the screen open.
                        dialogCustom.dismiss();
                        if (!task.isSuccessful()) {
                            // Writes back the opening text under the same key that onClick
                            // committed, so the preference matches the unchanged database again.
                            pref.edit().putString(getString(clave), value).commit();
                            displayMessage("No se pudo actualizar la información");
                            return;
                        }
                        // On success the preference already holds the new text, so only the
                        // calling screen still needs to be told.
                        callSuccess();
                        Toast.makeText(UpdateProfilec.this, "Información Actualizada", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Returns the current EditText text, which equals what was written because the modal dialog
     * blocked edits during the write. For example, saving "Rojo" as color gives a "result" extra
     * of "Rojo". The screen then closes.
     */
    private void callSuccess() {
        Intent intent = new Intent();

        String val = editText.getText().toString();
        intent.putExtra("result", val);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Logs the message at error level and shows it as a short snackbar anchored to the edit field.
     * Passing a null listener to setAction leaves the snackbar without an action button.
     */
    public void displayMessage(String toastString) {
        Log.e("displayMessage", "" + toastString);
        Snackbar.make(findViewById(R.id.editText), toastString, Snackbar.LENGTH_SHORT).setAction("Action", null).show();
    }

}
