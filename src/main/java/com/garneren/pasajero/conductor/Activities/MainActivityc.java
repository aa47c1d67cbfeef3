/*
 * Signs a driver in with Firebase email and password, or resumes the session FirebaseAuth already
 * holds, then reads that driver's node under "Chofer" and opens the screen that matches the
 * account state and a saved position. onCreate loads cached profile values and the saved email and
 * password text from the private "misesion" preferences, fills the form and wires the buttons.
 * When the current Firebase user's uid equals the stored driver id, autoLogin runs at once. Both
 * sign-in paths share the same routing: an inactive account goes to a pending or suspended screen,
 * and an active one goes to a screen picked by verifica. recuperardata copies the driver's
 * database fields into the preferences whenever the cached rating is empty, and that write also
 * stores the driver id that later makes resuming possible.
 */
package com.garneren.pasajero.conductor.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.garneren.pasajero.R;
import com.garneren.pasajero.SplashGeneral;
import com.garneren.pasajero.conductor.Common.Common;
import com.garneren.pasajero.conductor.Model.User;
import com.rengwuxian.materialedittext.MaterialEditText;

import dmax.dialog.SpotsDialog;

import java.util.Objects;

public class MainActivityc extends AppCompatActivity {



    EditText edtEmail,edtContraseña;



    FirebaseAuth auth;
    FirebaseDatabase db;
    DatabaseReference users;
    Button btnSignIn,btnRegister;
    TextView signUP_Backlink;
    ImageView back_btn;
    TextView txt_forgot_pwd;
    SharedPreferences pref;
    Context ctx;
    private DatabaseReference mDatabase;
    /**
     * Saved position read once in onCreate, defaulting to 0 when never stored; the routing code
     * handles only 0 to 4.
     */
    int verifica;
    /**
     * Cached driver profile: onCreate fills these from the preferences and recuperardata
     * overwrites them from the database; an empty calificacion_conductor is what makes
     * recuperardata fetch.
     */
    String regresoemail,regresoclave,nombre,fotografia_conductor,fotografia_vehiculo,color_vehiculo,año_vehiculo,placa_vehiculo,comision_conductor,tokens_despachador,
            telefono_conductor,calificacion_conductor,viaje_conductor,vehiculo,moneda,estadope,marca_vehiculo,modelo_vehiculo,zonahoraria,numerotelefonico,empresa ;
    boolean situpe,entra;

    /**
     * Set by instances() during onCreate and used as the context for the routing intents, so it
     * must be assigned before any sign-in callback runs.
     */
    private Context mContext;
    /**
     * Shared by the sign-in, resume and password-reset flows; each flow replaces the reference,
     * and onDestroy dismisses whichever dialog is current.
     */
    AlertDialog waitingDialog;
    /**
     * Request code passed with the INTERNET permission request, so its result can be told apart
     * from other permission requests.
     */
    private final int MY_PERMISSIONS_REQUEST_INTERNET = 701;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_in);

        edtEmail = findViewById(R.id.txtemail);
        edtContraseña = findViewById(R.id.txtclave);
        // Runs before autoLogin can be called further down, so mContext is already set when its
        // callbacks build intents.
        instances();
        ctx = this;
        // Every read and write in this activity goes through this one private preferences file,
        // including the profile cache that recuperardata writes.
        pref = getApplicationContext().getSharedPreferences("misesion", MODE_PRIVATE);

        mDatabase  = FirebaseDatabase.getInstance().getReference();
        auth = FirebaseAuth.getInstance();
        db = FirebaseDatabase.getInstance();
        users = db.getReference("Chofer");

        btnRegister = findViewById(R.id.btnRegister);
        btnSignIn = findViewById(R.id.btnSignIn);


        // A missing key gives 0, so a driver with no saved position is routed to ChoferHome.
        verifica = pref.getInt(getString(R.string.posicionconductor),0) ;


        // Empty-string defaults mean the fields below always receive a non-null value, so a first
        // launch shows an empty form.
        regresoemail = pref.getString( getString(R.string.correo),"");
        regresoclave = pref.getString(getString(R.string.clave),"");


            // These cached values are read before any sign-in, because recuperardata checks
            // calificacion_conductor to decide whether it needs to fetch.
            color_vehiculo = pref.getString(getString(R.string.color_conductor),"");
            año_vehiculo = pref.getString(getString(R.string.año_conductor),"");
            marca_vehiculo = pref.getString(getString(R.string.marca_conductor),"");
            modelo_vehiculo = pref.getString(getString(R.string.modelo_conductor),"");
            placa_vehiculo = pref.getString(getString(R.string.placa_conductor),"");
            comision_conductor = pref.getString(getString(R.string.comision_conductor),"");
            telefono_conductor =pref. getString(getString(R.string.telefono_conductor),"");
            calificacion_conductor = pref.getString(getString(R.string.calificacion_conductor),"");
        viaje_conductor = pref.getString(getString(R.string.viaje_conductor),"");
        empresa =pref.getString(getString(R.string.empresa_conductor),"");
        vehiculo =pref.getString(getString(R.string.vehiculo_conductor),"");



        edtEmail.setText(regresoemail);
        edtContraseña.setText(regresoclave);



        // The driver's own session, which FirebaseAuth keeps from the last sign-in (no password is stored)
        if ( auth.getCurrentUser() != null && auth.getCurrentUser().getUid().equals(pref.getString(getString(R.string.id_conductor),""))  )
        {
            // Called from onCreate before the click listeners are attached; it shows a waiting
            // dialog and leaves this screen once the driver's data arrives.
            autoLogin(regresoemail,regresoclave);
        }

        signUP_Backlink = findViewById(R.id.signUP_Backlink);

        txt_forgot_pwd = findViewById(R.id.txt_forgot_password);
        // Returning false lets the text view go on with its normal touch handling after the dialog
        // is opened.
        txt_forgot_pwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showDialogForgotPwd();
                return false;
            }
        });


        signUP_Backlink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the link through the register button's listener so both ways of opening
                // registration behave the same.
                btnRegister.performClick();
            }
        });

        back_btn = findViewById(R.id.back_btn);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() writes synchronously, so the new mode value is saved before
                // SplashGeneral starts and reads the preferences.
                SharedPreferences.Editor editors = pref.edit();
                editors.putInt(getString(R.string.modo),0);
                editors.commit();


                startActivity(new Intent(MainActivityc.this, SplashGeneral.class));

                finish();

            }
        });





        //SignUp
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivityc.this,MainRegistere.class);
                startActivity(intent);
                finish();
            }
        });

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks sign-in while either field is empty and explains why with a toast instead
                // of calling FirebaseAuth.
                if(edtContraseña.getText().toString().equals("") ||edtEmail.getText().toString().equals("") ){
                    Toast.makeText(MainActivityc.this, getString(R.string.llenarcampos), Toast.LENGTH_SHORT).show();
                }else {
                    waitingDialog = new SpotsDialog(MainActivityc.this);
                    waitingDialog.show();


                    auth.signInWithEmailAndPassword(edtEmail.getText().toString().trim(), edtContraseña.getText().toString().trim())
                            .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                                @Override
                                public void onSuccess(AuthResult authResult) {
                                    // The dialog closes as soon as authentication succeeds, before
                                    // the database read below has returned.
                                    waitingDialog.dismiss();

                                    // Reads the driver's node once; this listener is not kept
                                    // attached, so later changes to the node do not route the
                                    // driver again.
                                    FirebaseDatabase.getInstance().getReference("Chofer")
                                            .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {

                                            // Common keeps the uid and user model in static fields
                                            // so other screens can read them after this activity
                                            // finishes.
                                            Common.ID = FirebaseAuth.getInstance().getCurrentUser().getUid();

                                            // getValue returns null when the "Chofer" node has no
                                            // data for this uid, and the first call on currentUser
                                            // inside the try then throws into the catch below.
                                            Common.currentUser = dataSnapshot.getValue(User.class);


                                            // recuperardata runs its own asynchronous read, and
                                            // the routing below does not wait for it, so its
                                            // preference writes may land after this activity has
                                            // finished.
                                            recuperardata(FirebaseAuth.getInstance().getCurrentUser().getUid());
                                            try {

                                                // An inactive account with estado "Pendiente" goes
                                                // to NuevoChofer2; any other estado goes to
                                                // SuspendidoChofer. Both screens receive the
                                                // driver's name.
                                                if (Common.currentUser.getSituacion() == false) {

                                                    if (Common.currentUser.getEstado().equals("Pendiente")) {
                                                        Intent intent = new Intent(MainActivityc.this, NuevoChofer2.class);
                                                        intent.putExtra("nombre", Common.currentUser.getName());
                                                        startActivity(intent);
                                                        finish();

                                                    } else {
                                                        Intent intent = new Intent(MainActivityc.this, SuspendidoChofer.class);
                                                        intent.putExtra("nombre", Common.currentUser.getName());
                                                        startActivity(intent);
                                                        finish();

                                                    }

                                                } else if (Common.currentUser.getSituacion() == true) {

                                                    // Example: verifica 0 or 1 opens ChoferHome, 2 or 3
                                                    // opens DriverTracking, and 4 opens TripDetail. Any
                                                    // other value starts nothing and leaves this screen
                                                    // open with the dialog already closed.
                                                    if (verifica == 0) {

                                                        // NEW_TASK together with CLEAR_TASK clears the back
                                                        // stack, so pressing back on the home screen does
                                                        // not return to sign-in; the uid is also passed as
                                                        // an extra.
                                                        Intent intent = new Intent(mContext, ChoferHome.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                        intent.putExtra("id_conductor", FirebaseAuth.getInstance().getCurrentUser().getUid());
                                                        startActivity(intent);
                                                        finish();

                                                    }
                                                    if (verifica == 1) {

                                                        Intent intent = new Intent(mContext, ChoferHome.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                        intent.putExtra("id_conductor", FirebaseAuth.getInstance().getCurrentUser().getUid());
                                                        startActivity(intent);
                                                        finish();


                                                    }
                                                    if (verifica == 2) {

                                                        startActivity(new Intent(mContext, DriverTracking.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                                        finish();

                                                    }
                                                    if (verifica == 3) {

                                                        startActivity(new Intent(mContext, DriverTracking.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                                        finish();

                                                    }
                                                    if (verifica == 4) {
                                                        startActivity(new Intent(mContext, TripDetail.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                                        finish();


                                                    }
                                                }

                                            } catch (Exception e) {

                                                // This catch handles any exception raised while
                                                // routing, not only a missing driver node, and every
                                                // such exception shows the same toast.
                                                Toast.makeText(MainActivityc.this, "UID eliminada", Toast.LENGTH_SHORT).show();
                                            }

                                        }

                                        // Left empty: the dialog is already closed, so a cancelled
                                        // read leaves the driver on this screen with no message.
                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });


                                }
                            }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                            // Authentication failures such as a wrong password or no network end
                            // here; the driver stays on the form to try again.
                            waitingDialog.dismiss();
                            Toast.makeText(MainActivityc.this, "Verifique su usuario y conectividad a internet", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });


    }

        /**
         * Builds a dialog with an email field and, when confirmed, asks FirebaseAuth to send a
         * password-reset email to the trimmed address.
         */
        private void showDialogForgotPwd() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.recuperacion_contraseña));
        alertDialog.setMessage(getString(R.string.ingreseemail));

        LayoutInflater inflater = LayoutInflater.from(this);
        View forgot_pwd_layout = inflater.inflate(R.layout.layout_forgot_pwd,null);

        MaterialEditText edtEmaili = forgot_pwd_layout.findViewById(R.id.edtEmaili);
        edtEmaili.requestFocus();

        alertDialog.setView(forgot_pwd_layout);

        alertDialog.setPositiveButton(getString(R.string.enviar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // An empty address only shows a toast and sends nothing; the AlertDialog button
                // still closes the dialog by default.
                if (!edtEmaili.getText().toString().isEmpty())
                {

                    waitingDialog=new SpotsDialog(MainActivityc.this);
                    waitingDialog.show();
                    //Reset pwd
                    auth.sendPasswordResetEmail(edtEmaili.getText().toString().trim()).
                            addOnCompleteListener(new OnCompleteListener<Void>() {
                                // The result message comes only from this completion callback,
                                // which shows a success or error toast depending on
                                // task.isSuccessful().
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    dialog.dismiss();
                                    waitingDialog.dismiss();
                                    Toast.makeText(MainActivityc.this, task.isSuccessful() ? getString(R.string.enviado) : "Verifique su correo y conectividad a internet", Toast.LENGTH_SHORT).show();
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                        // The failure listener only closes the dialogs; the toast for the failure
                        // case comes from onComplete above.
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            dialog.dismiss();
                            waitingDialog.dismiss();

                        }
                    });
                }else
                {
                    Toast.makeText(MainActivityc.this, "ingrese su correo..!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        alertDialog.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }



    /**
     * Resumes the session that onCreate has already matched against the stored driver id instead
     * of signing in again, then runs the same read and routing as the sign-in button.
     */
    private void autoLogin(String email, String password) {
        waitingDialog = new SpotsDialog(this);
        waitingDialog.show();




        // Tasks.forResult gives a task that has already succeeded, so the success listener runs
        // without any network sign-in and the current FirebaseAuth user is used as is.
        Tasks.forResult((AuthResult) null)
                .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        waitingDialog.dismiss();

                        FirebaseDatabase.getInstance().getReference("Chofer")
                                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                // Sets the same static Common fields as the manual sign-in path
                                // before routing begins.
                                Common.ID = FirebaseAuth.getInstance().getCurrentUser().getUid();

                                Common.currentUser = dataSnapshot.getValue(User.class);
                                recuperardata(FirebaseAuth.getInstance().getCurrentUser().getUid());

                                try {

                                    // Same state rules as the sign-in path: "Pendiente" goes to
                                    // NuevoChofer2, any other inactive state goes to
                                    // SuspendidoChofer.
                                    if (Common.currentUser.getSituacion() == false ){

                                        if (Common.currentUser.getEstado().equals("Pendiente")) {
                                            Intent intent = new Intent(MainActivityc.this, NuevoChofer2.class);
                                            intent.putExtra("nombre", Common.currentUser.getName());
                                            startActivity(intent);
                                            finish();

                                        } else {
                                            Intent intent = new Intent(MainActivityc.this, SuspendidoChofer.class);
                                            intent.putExtra("nombre", Common.currentUser.getName());
                                            startActivity(intent);
                                            finish();

                                        }

                                    }else if (Common.currentUser.getSituacion() == true) {

                                        // Same verifica mapping as the sign-in path, each branch
                                        // finishing this activity after it starts the target
                                        // screen.
                                        if (verifica == 0) {

                                            startActivity(new Intent(mContext, ChoferHome.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                            finish();

                                        }
                                        if (verifica == 1) {

                                            startActivity(new Intent(mContext, ChoferHome.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                            finish();


                                        }
                                        if (verifica == 2) {

                                            startActivity(new Intent(mContext, DriverTracking.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                            finish();

                                        }
                                        if (verifica == 3) {

                                            startActivity(new Intent(mContext, DriverTracking.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                            finish();

                                        }
                                        if (verifica == 4) {
                                            startActivity(new Intent(mContext, TripDetail.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                            finish();

                                        }
                                    }

                                } catch (Exception e) {

                                    // Shown when the driver node is missing or routing throws,
                                    // leaving the driver on the sign-in form.
                                    Toast.makeText(MainActivityc.this, "UID eliminada", Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });


                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        waitingDialog.dismiss();
                        Toast.makeText(MainActivityc.this, "vuelve a intentar ingresar en unos momentos (verificando conexión de red)", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Keeps this activity as the context for the intents built inside the anonymous listeners.
     */
    private void instances() {

        mContext = this;
    }

    @Override
    protected void onStart() {
        // Permisos

        checkSelfPermission_INTERNET();
        // The permission check runs each time the activity becomes visible, before the superclass
        // onStart.
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing keeps it from outliving its window when the
        // activity is destroyed during a pending request.
        if (waitingDialog != null && waitingDialog.isShowing())
            waitingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }



    /**
     * Fetches the driver's profile for uid llave and caches it in the preferences, but only when
     * the cached rating is empty; otherwise it only logs and keeps the existing cache.
     */
    private void recuperardata(final String llave) {

        // Example: on a first sign-in the rating key is missing, pref.getString returns "", and
        // the fetch runs; after a successful fetch with a "rates" value, later sign-ins skip it.
        if (calificacion_conductor.equals("") || calificacion_conductor == null || calificacion_conductor == "")  {
            Log.e("RECUPERO", "SI");
            FirebaseDatabase.getInstance().getReference()
                    .child("Chofer")
                    .child(llave).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Objects.toString turns a missing child into "" instead of the text "null";
                    // for example, a node without "rates" caches an empty rating, so the next
                    // sign-in fetches again.
                    nombre = Objects.toString(dataSnapshot.child("name").getValue(), "");
                    vehiculo = Objects.toString(dataSnapshot.child("tipo").getValue(), "");
                    fotografia_conductor = Objects.toString(dataSnapshot.child("avatarperfil").getValue(), "");
                    fotografia_vehiculo = Objects.toString(dataSnapshot.child("avatarvehiculo").getValue(), "");
                    color_vehiculo = Objects.toString(dataSnapshot.child("color").getValue(), "");
                    año_vehiculo = Objects.toString(dataSnapshot.child("año").getValue(), "");
                    marca_vehiculo = Objects.toString(dataSnapshot.child("marca").getValue(), "");
                    modelo_vehiculo = Objects.toString(dataSnapshot.child("modelo").getValue(), "");
                    placa_vehiculo = Objects.toString(dataSnapshot.child("placa").getValue(), "");
                    comision_conductor = Objects.toString(dataSnapshot.child("recarga").getValue(), "");
                    viaje_conductor = Objects.toString(dataSnapshot.child("viaje").getValue(), "");
                    telefono_conductor = Objects.toString(dataSnapshot.child("phone").getValue(), "");
                    calificacion_conductor = Objects.toString(dataSnapshot.child("rates").getValue(), "");
                    empresa = Objects.toString(dataSnapshot.child("empresa").getValue(), "");


                    Log.e("RECUPERO",nombre);

                    Log.e("RECUPERO",FirebaseAuth.getInstance().getCurrentUser().getUid());

                    SharedPreferences.Editor editor = pref.edit();

                    // Storing the uid here is what lets onCreate match the current Firebase user
                    // on a later launch and call autoLogin.
                    editor.putString(getString(R.string.id_conductor), FirebaseAuth.getInstance().getCurrentUser().getUid());
                    // Takes the email from the form field, so on the resume path it is whatever
                    // text onCreate filled in from the preferences.
                    editor.putString(getString(R.string.correo),edtEmail.getText().toString());
                    editor.putString(getString(R.string.nombre_conductor), nombre);
                    editor.putString(getString(R.string.vehiculo_conductor), vehiculo);
                    editor.putString(getString(R.string.fotografia_conductor), fotografia_conductor);
                    editor.putString(getString(R.string.fotografia_vehiculo), fotografia_vehiculo);
                    editor.putString(getString(R.string.color_conductor),color_vehiculo);
                    editor.putString(getString(R.string.año_conductor),año_vehiculo);
                    editor.putString(getString(R.string.marca_conductor),marca_vehiculo);
                    editor.putString(getString(R.string.modelo_conductor),modelo_vehiculo);
                    editor.putString(getString(R.string.placa_conductor),placa_vehiculo);
                    editor.putString(getString(R.string.viaje_conductor),viaje_conductor);
                    editor.putString(getString(R.string.comision_conductor),comision_conductor);
                    editor.putString(getString(R.string.telefono_conductor),telefono_conductor);
                    editor.putString(getString(R.string.calificacion_conductor),calificacion_conductor);
                    editor.putString(getString(R.string.empresa_conductor),empresa);

                    // commit() writes synchronously and returns once the values are saved to the
                    // preferences file.
                    editor.commit();

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });


        } else {
            // The cache already holds a rating, so no database read is made.
            Log.e("RECUPERO", "NO");
        }



    }




    // Permisos

    private void checkSelfPermission_INTERNET() {
        // Requests INTERNET only while it is not granted; when the platform says a rationale
        // should be shown, nothing is requested.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.INTERNET)) {
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.INTERNET},
                        MY_PERMISSIONS_REQUEST_INTERNET);
            }
        }
    }

}
