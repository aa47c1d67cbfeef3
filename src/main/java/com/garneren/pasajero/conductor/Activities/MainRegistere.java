/*
 * Registers a new driver from a form, several photos and two spinners, then opens NuevoChofer2.
 * Each photo pick lands in one of six slots, chosen by number_image, and ends up as a local Uri in
 * a uri_* field. From API 30 the picks come from the system gallery or camera; below that they
 * come from the crop library. The register button validates the form, creates a Firebase Auth
 * account and writes a placeholder record under Chofer/<uid>. Only then does a strict upload chain
 * run (perfil, vehiculo, licencia, circulacion, rtv, fotocheck), each step patching one record
 * field with its download link and calling the next on success. Alongside, servicios fills the
 * service spinner from the Servicios node, and a phone-state permission supplies the imei stored
 * in the record.
 */
package com.garneren.pasajero.conductor.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Common.Common;
import com.garneren.pasajero.conductor.Constans.Tiposervicio_Adapter;
import com.garneren.pasajero.conductor.Model.User;
import com.garneren.pasajero.conductor.utils.MobUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.paperdb.Paper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The activity is also the brand spinner's selection listener, so the onItemSelected at the bottom
 * only receives spinnermarca events. The service spinner gets its own anonymous listeners instead.
 */
public class MainRegistere extends AppCompatActivity implements AdapterView.OnItemSelectedListener{

    /**
     * Kept in a field so the click handlers built inside choosePicture can dismiss the dialog they
     * belong to. Each call to choosePicture replaces it with a new dialog.
     */
    android.app.AlertDialog dialogofoto;
    /**
     * Request code for the READ_PHONE_STATE prompt raised by consultarPermiso. When this code
     * comes back granted, onRequestPermissionsResult reads the IMEI.
     */
    static final Integer PHONESTATS = 0x1;

    /**
     * Filled by obtenerIMEI, either at start-up or after the permission answer. It is copied into
     * the record when the account is created, so it is still null there if neither has happened by
     * then.
     */
    String imei;
    FirebaseStorage storage;
    StorageReference storageReference;
    /**
     * Full-size bitmaps of the last pick per slot, used for the previews. The upload steps read
     * the uri_* fields, not these.
     */
    Bitmap decoded_perfil = null;
    Bitmap decoded_vehiculo = null;
    Bitmap decoded_licencia = null;
    Bitmap decoded_circulacion = null;
    Bitmap decoded_fotocheck = null;
    Bitmap decoded_rtv = null;
    EditText edtnombre, edttelefono, edtplaca, edtmodelo, edtcolor, edtaño;
    Button btnRegister;
    /**
     * Which photo slot the current pick fills: 1 perfil, 2 vehiculo, 3 licencia, 4 circulacion, 5
     * rtv, 6 fotocheck. Each click handler sets it before a picker starts, and onActivityResult
     * reads it when the result arrives, so a result lands in the slot tapped last.
     */
    int number_image;
    /**
     * Time zone name read from preferences, empty when none was saved. It is passed to
     * MobUtils.obtenerFechaActual for the record's date.
     */
    String zonahoraria;
    /**
     * Brand text from spinnermarca, updated on every selection. Only the final preferences receive
     * it; the record itself stores "Entregas" as its brand.
     */
    String marca;
    EditText edtemail, edtclave;
    /**
     * Picked image Uri held while READ_EXTERNAL_STORAGE is requested, so
     * onRequestPermissionsResult can start the crop from it once the permission is granted.
     */
    private Uri mCropImageUri;
    FirebaseAuth auth;
    FirebaseDatabase db;
    /**
     * Reference to the Chofer node; the new driver's record is written under its uid child.
     */
    DatabaseReference users;
    RelativeLayout lili, lolo;
    CircleImageView imagen_perfil, imagen_vehiculo;
    ImageView imagen_licencia, imagen_circulacion, imagen_rtv, imagen_fotocheck, back_btn;
    Spinner tipo_vehiculo, spinnermarca;
    /**
     * File or content Uris that the upload chain sends. They are set only in onActivityResult,
     * except that vehiculo and fotocheck fall back to a bundled drawable when still null at upload
     * time.
     */
    Uri uri_perfil, uri_vehiculo, uri_licencia, uri_circulacion, uri_rtv, uri_fotocheck;
    Button image_licencia, image_circulacion, image_rtv, image_fotocheck;
    /**
     * Car and motorcycle brand lists; the service spinner's listener swaps spinnermarca between
     * them.
     */
    ArrayAdapter<CharSequence> adaptermoto;
    ArrayAdapter<CharSequence> adapter;
    /**
     * Parallel arrays filled by servicios: index i of each holds the name, icon and capacity of
     * the same Servicios child. Positions in the service spinner map directly onto these indices.
     */
    String[] nombresservicio, iconosservicio, capacidadesservicio;
    /**
     * Name of the selected service, set on each service selection and compared with "Mototaxi" to
     * choose the brand list.
     */
    String envia_tipo_empresa = "";
    Context ctx;
    SharedPreferences pref;
    DatabaseReference riderInformation;
    /**
     * Download links of the profile and vehicle uploads, kept so the last chain step can write
     * them to preferences.
     */
    String fotografia_vehiculo,fotografia_conductor;
    /**
     * Binds the form, applies the text filters, wires the six photo slots and both spinners,
     * starts the service listener and the phone-state permission check, and sets up the register
     * button. The Firebase handles are created here, before any click can use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Leaves the screen orientation to the system, so the form can rotate with the device.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registere);
         ctx=this;

        // Session preferences named misesion. The same instance receives the driver's values at
        // the end of a full registration in insertando_fotocheck.
        pref= getApplicationContext().getSharedPreferences("misesion", MODE_PRIVATE);
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();
        zonahoraria=pref.getString(getString(R.string.zona_horaria),"");
        edtemail = findViewById(R.id.edtEmail);
        edtnombre = findViewById(R.id.edtnombre);
        edtnombre.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        edtclave = findViewById(R.id.edtclave);
        edttelefono = findViewById(R.id.edttelefono);
        edtplaca = findViewById(R.id.edtPlaca);
        // setFilters replaces the view's whole filter array. AllCaps upper-cases letters as they
        // are typed into plate, model, colour and year.
        edtplaca.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        edtmodelo = findViewById(R.id.edtmodelo);
        edtmodelo.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        imagen_perfil = findViewById(R.id.imagen_perfil);
        imagen_vehiculo = findViewById(R.id.imagen_vehivulo);
        back_btn = findViewById(R.id.back_btn);
        lili = findViewById(R.id.lili);
        lolo = findViewById(R.id.lolo);
        imagen_licencia = findViewById(R.id.imagen_licencia);
        imagen_circulacion = findViewById(R.id.imagen_circulacion);
        imagen_rtv = findViewById(R.id.imagen_rtv);
        imagen_fotocheck = findViewById(R.id.imagen_fotocheck);
        image_licencia = findViewById(R.id.image_licencia);
        image_circulacion = findViewById(R.id.image_circulacion);
        image_rtv = findViewById(R.id.image_rtv);
        image_fotocheck = findViewById(R.id.image_fotocheck);
        // Slot 1, the profile photo. From API 30 (R) the own camera-or-gallery dialog is used.
        // Below that, the crop library's picker is used, first asking for the camera permission if
        // the library requires it. Under a test run, a generated bitmap stands in for the whole
        // pick.
        imagen_perfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                number_image = 1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    choosePicture();
                } else {

                    if (!MobUtils.isRunningTest()) {
                        // When the library reports that the camera permission must be asked first,
                        // the request goes out here and onRequestPermissionsResult opens the
                        // picker after a grant. number_image is already set, so that later result
                        // still lands in this slot.
                        if (CropImage.isExplicitCameraPermissionRequired(MainRegistere.this)) {
                            // request permissions and handle the result in onRequestPermissionsResult()
                            ActivityCompat.requestPermissions(
                                    MainRegistere.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE);
                        } else {
                            CropImage.startPickImageActivity(MainRegistere.this);
                        }
                    } else {

                        // A test run skips every picker: only the preview bitmap and the image
                        // view change, and uri_perfil is left as it was.
                        decoded_perfil = MobUtils.generateBitmap(ctx);
                        imagen_perfil.setImageBitmap(decoded_perfil);

                    }
                }
            }
        });
        // Slot 2, the vehicle photo, with the same three-way choice as the profile. It is not
        // checked before registering, because insertando_vehiculo supplies a default image.
        imagen_vehiculo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                number_image = 2;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    choosePicture();
                } else {
                    if (!MobUtils.isRunningTest()) {
                        if (CropImage.isExplicitCameraPermissionRequired(MainRegistere.this)) {
                            // request permissions and handle the result in onRequestPermissionsResult()
                            ActivityCompat.requestPermissions(
                                    MainRegistere.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE);
                        } else {
                            CropImage.startPickImageActivity(MainRegistere.this);
                        }
                    } else {
                        decoded_vehiculo = MobUtils.generateBitmap(ctx);
                        imagen_vehiculo.setImageBitmap(decoded_vehiculo);

                    }
                }
            }
        });
        // Slot 3, the DNI front shown in imagen_licencia, which is required before registering.
        // Slots 3 to 6 get the free-aspect crop in startCropImageActivity.
        image_licencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                number_image = 3;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    choosePicture();
                } else {
                    if (!MobUtils.isRunningTest()) {
                        if (CropImage.isExplicitCameraPermissionRequired(MainRegistere.this)) {
                            // request permissions and handle the result in onRequestPermissionsResult()
                            ActivityCompat.requestPermissions(
                                    MainRegistere.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE);
                        } else {
                            CropImage.startPickImageActivity(MainRegistere.this);
                        }
                    } else {
                        decoded_licencia = MobUtils.generateBitmap(ctx);
                        imagen_licencia.setImageBitmap(decoded_licencia);

                    }
                }
            }
        });
        // Slot 4, checked before registering and uploaded as matricula.jpg.
        image_circulacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                number_image = 4;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    choosePicture();
                } else {
                    if (!MobUtils.isRunningTest()) {
                        if (CropImage.isExplicitCameraPermissionRequired(MainRegistere.this)) {
                            // request permissions and handle the result in onRequestPermissionsResult()
                            ActivityCompat.requestPermissions(
                                    MainRegistere.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE);
                        } else {
                            CropImage.startPickImageActivity(MainRegistere.this);
                        }
                    } else {
                        decoded_circulacion = MobUtils.generateBitmap(ctx);
                        imagen_circulacion.setImageBitmap(decoded_circulacion);

                    }
                }
            }
        });
        // Slot 5, checked before registering and uploaded as rtv.jpg.
        image_rtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                number_image = 5;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    choosePicture();
                } else {
                    if (!MobUtils.isRunningTest()) {
                        if (CropImage.isExplicitCameraPermissionRequired(MainRegistere.this)) {
                            // request permissions and handle the result in onRequestPermissionsResult()
                            ActivityCompat.requestPermissions(
                                    MainRegistere.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE);
                        } else {
                            CropImage.startPickImageActivity(MainRegistere.this);
                        }
                    } else {
                        decoded_rtv = MobUtils.generateBitmap(ctx);
                        imagen_rtv.setImageBitmap(decoded_rtv);

                    }
                }
            }
        });
        // Slot 6, optional; insertando_fotocheck uploads a bundled drawable when nothing was
        // picked.
        image_fotocheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                number_image = 6;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    choosePicture();
                } else {
                    if (!MobUtils.isRunningTest()) {
                        if (CropImage.isExplicitCameraPermissionRequired(MainRegistere.this)) {
                            // request permissions and handle the result in onRequestPermissionsResult()
                            ActivityCompat.requestPermissions(
                                    MainRegistere.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE);
                        } else {
                            CropImage.startPickImageActivity(MainRegistere.this);
                        }
                    } else {
                        decoded_fotocheck = MobUtils.generateBitmap(ctx);
                        imagen_fotocheck.setImageBitmap(decoded_fotocheck);

                    }
                }
            }
        });
        // Goes through the overridden onBackPressed, so the on-screen arrow asks the same
        // leave-or-stay question as the system back key.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        edtcolor = findViewById(R.id.edtColor);
        edtcolor.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        edtaño = findViewById(R.id.edtaño);
        edtaño.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        spinnermarca = findViewById(R.id.spinnermarca);
        // Both brand lists are built once from string-array resources. Only the car list is set at
        // start; the service spinner's listener swaps them later.
        adapter = ArrayAdapter.createFromResource(this,
                R.array.Spinner_items_auto, android.R.layout.simple_spinner_item);
        adaptermoto = ArrayAdapter.createFromResource(this,
                R.array.Spinner_items_moto, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adaptermoto.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnermarca.setAdapter(adapter);
        // The activity itself listens, so marca follows each brand selection made while either
        // list is shown.
        spinnermarca.setOnItemSelectedListener(this);
        tipo_vehiculo = findViewById(R.id.spinnertipo);
        // servicios only registers a database listener and returns. Its callback arrives later and
        // replaces the empty listener set just below with one that reacts to selections.
        servicios();
            tipo_vehiculo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, final int itemSeleccionado, long id) {
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        //Init Paper
        Paper.init(this);
        //Init Firebase
        auth = FirebaseAuth.getInstance();
        db = FirebaseDatabase.getInstance();
        // Root for the driver record that the register button writes with setValue.
        users = db.getReference("Chofer");
        // Reads the IMEI at once if READ_PHONE_STATE is already granted; otherwise the answer to
        // the prompt comes back under PHONESTATS.
        consultarPermiso(Manifest.permission.READ_PHONE_STATE, PHONESTATS);
        //Init mFirebase
        riderInformation = FirebaseDatabase.getInstance().getReference("Chofer");

        // Everything from validation to leaving this screen hangs off this button's click.
        btnRegister = findViewById(R.id.register_button);
        //Register
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in a fixed order and stop at the first failure with its own message:
                // email, name, password, phone, then the profile, licencia, circulacion and rtv
                // photos. The vehicle and fotocheck photos are not required because their upload
                // steps fall back to a default image.
                if (TextUtils.isEmpty(edtemail.getText().toString())) {
                    Toast.makeText(MainRegistere.this, getString(R.string.llenarcampos), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(edtnombre.getText().toString())) {
                    Toast.makeText(MainRegistere.this, getString(R.string.llenarcampos), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The password must be longer than six characters: "abc123" (6) is refused, while
                // "abc1234" (7) passes.
                if (TextUtils.isEmpty(edtclave.getText().toString()) || edtclave.getText().toString().length() <= 6) {
                    Toast.makeText(MainRegistere.this, "Ingresar contraseña de mas de 6 digitos", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(edttelefono.getText().toString())) {
                    Toast.makeText(MainRegistere.this, getString(R.string.llenarcampos), Toast.LENGTH_SHORT).show();
                    return;
                }
                // uri_perfil is set only by onActivityResult, so this check passes once a gallery
                // pick, camera shot or crop has produced a Uri for slot 1.
                if (uri_perfil == null || uri_perfil.equals("")) {
                    Toast.makeText(MainRegistere.this, "Porfavor suba imagen de perfil de conductor", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (uri_licencia == null || uri_licencia.equals("")) {
                    Toast.makeText(MainRegistere.this, "Porfavor suba imagen de su DNI Anverso", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (uri_circulacion == null || uri_circulacion.equals("")) {
                    Toast.makeText(MainRegistere.this, "Porfavor suba imagen de Revision Tecnica", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (uri_rtv == null || uri_rtv.equals("")) {
                    Toast.makeText(MainRegistere.this, "Porfavor suba imagen de confirmacion de ID", Toast.LENGTH_SHORT).show();
                    return;
                }
                //Registrando
                btnRegister.setText("Registrando..");
                // Disabled before the asynchronous account creation so a second tap cannot start
                // another one. The two failure handlers at this level turn it back on.
                btnRegister.setEnabled(false);
                // Creating the account also signs it in, which is why the nested handlers can take
                // the uid from getCurrentUser.
                auth.createUserWithEmailAndPassword(edtemail.getText().toString(), edtclave.getText().toString())
                        .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                            @Override
                            public void onSuccess(AuthResult authResult) {
                                // Whole seconds since the epoch. For example, 1,700,000,123,456 ms
                                // becomes 1,700,000,123, which still fits the int the record
                                // stores.
                                long secondsSinceEpoch = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

                                // The record starts with "Entregas" in every vehicle and company
                                // field, state "Pendiente", rating and recarga "5", zero trips and
                                // coupon, and empty avatar links. The upload chain later fills the
                                // avatar links one field at a time.
                                User user = new User();
                                user.setEmail(edtemail.getText().toString());
                                user.setName(edtnombre.getText().toString());
                                user.setPhone(edttelefono.getText().toString());
                                user.setModelo("Entregas");
                                user.setPlaca("Entregas");
                                user.setColor("Entregas");
                                user.setEstado("Pendiente");
                                user.setCupon(0);
                                user.setRates("5");
                                user.setFecha(MobUtils.obtenerFechaActual(zonahoraria));
                                user.setTimestamp((int) secondsSinceEpoch);
                                user.setRecarga("5");
                                user.setFechaModificacion("");
                                user.setTimeModificacion(0);
                                user.setTipo("Entregas");
                                user.setEmpresa("Entregas");
                                user.setMarca("Entregas");
                                user.setAño("Entregas");
                                user.setImei(imei);
                                user.setSituacion(false);
                                user.setViaje(0);
                                    user.setAvatarperfil("");


                                user.setAvatarvehiculo("");


                                user.setAvatarcirculacion("");



                                user.setAvatarlicencia("");


                                user.setAvatarrtv("");


                                user.setAvatarfotocheck("");



                                //Use uid to key
                                users.child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                        .setValue(user)
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            // The chain starts only after the full record exists,
                                            // because each step patches one field of it with
                                            // updateChildren.
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                //Seteo el ID
                                                Common.ID = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                                // Common.ID must be set before this call, since
                                                // every upload step builds its Storage path from it.
                                                insertando_perfil();
                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            // Puts the button back in its starting state, so a new
                                            // attempt can run the whole sequence again.
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                // The account goes with its record, so that a new try can create both
                                                FirebaseAuth.getInstance().getCurrentUser().delete();
                                                btnRegister.setText("Registrar");
                                                btnRegister.setEnabled(true);
                                                Toast.makeText(MainRegistere.this, "Autenticacion Fallida", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // A collision means the email already has an account. That case
                                // sends the user to the login screen instead of reopening the
                                // form. Any other error re-enables the button and shows its
                                // message.
                                if (!(e instanceof FirebaseAuthUserCollisionException)) {
                                    btnRegister.setText("Registrar");
                                    btnRegister.setEnabled(true);
                                    Toast.makeText(MainRegistere.this, "Registro fallido: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Toast.makeText(MainRegistere.this, getString(R.string.usuarioyaregistrado), Toast.LENGTH_SHORT).show();

                                // finish removes this screen, so going back from the login does
                                // not return to the filled form.
                                Intent loginIntent = new Intent(MainRegistere.this, MainActivityc.class);
                                startActivity(loginIntent);
                                finish();

                            }
                        });
            }
        });
    }
    /**
     * Routes results by request code: 1 is the gallery and 2 the camera from choosePicture, then
     * the crop library's picker and crop codes. Each branch writes the slot named by number_image,
     * so the value set at tap time decides which preview and Uri change.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The gallery's content Uri is shown and kept as it is, with no resizing or copy.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (number_image == 1) {
                Uri imageUri = data.getData();
                imagen_perfil.setImageURI(imageUri);
                uri_perfil = imageUri;
            }
            if (number_image == 2) {
                Uri imageUri = data.getData();
                imagen_vehiculo.setImageURI(imageUri);
                uri_vehiculo = imageUri;
            }
            if (number_image == 3) {
                Uri imageUri = data.getData();
                imagen_licencia.setImageURI(imageUri);
                uri_licencia= imageUri;
            }
            if (number_image == 4) {
                Uri imageUri = data.getData();
                imagen_circulacion.setImageURI(imageUri);
                uri_circulacion = imageUri;
            }
            if (number_image == 5) {
                Uri imageUri = data.getData();
                imagen_rtv.setImageURI(imageUri);
                uri_rtv = imageUri;
            }
            if (number_image == 6) {
                Uri imageUri = data.getData();
                imagen_fotocheck.setImageURI(imageUri);
                uri_fotocheck = imageUri;
            }
        }

        // Without an output file, the camera returns only a small thumbnail in the "data" extra.
        // The preview shows it as it is, while the upload copy is stretched to 800x800 and saved
        // as JPEG at quality 100. For example, a 160x120 thumbnail becomes 800x800 whatever its
        // shape.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (number_image == 1) {
                Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
                imagen_perfil.setImageBitmap(imageBitmap);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                Bitmap bitmap = Bitmap.createScaledBitmap(imageBitmap, 800, 800, true);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                // API 24 (N) and up write the 800x800 bytes through guardarImagen; below that,
                // bitmapToUriConverter rescales the thumbnail to 200x200. Codes 1 and 2 are only
                // started from choosePicture, which runs from API 30, so the first branch is the
                // one taken here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri_perfil = guardarImagen(bytes);
                } else {
                    uri_perfil = bitmapToUriConverter(imageBitmap);
                }
            }
            if (number_image == 2) {
                Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
                imagen_vehiculo.setImageBitmap(imageBitmap);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                Bitmap bitmap = Bitmap.createScaledBitmap(imageBitmap, 800, 800, true);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri_vehiculo = guardarImagen(bytes);
                } else {
                    uri_vehiculo = bitmapToUriConverter(imageBitmap);
                }
            }
            if (number_image == 3) {
                Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
                imagen_licencia.setImageBitmap(imageBitmap);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                Bitmap bitmap = Bitmap.createScaledBitmap(imageBitmap, 800, 800, true);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri_licencia = guardarImagen(bytes);
                } else {
                    uri_licencia = bitmapToUriConverter(imageBitmap);
                }
            }
            if (number_image == 4) {
                Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
                imagen_circulacion.setImageBitmap(imageBitmap);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                Bitmap bitmap = Bitmap.createScaledBitmap(imageBitmap, 800, 800, true);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri_circulacion = guardarImagen(bytes);
                } else {
                    uri_circulacion = bitmapToUriConverter(imageBitmap);
                }
            }
            if (number_image == 5) {
                Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
                imagen_rtv.setImageBitmap(imageBitmap);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                Bitmap bitmap = Bitmap.createScaledBitmap(imageBitmap, 800, 800, true);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri_rtv = guardarImagen(bytes);
                } else {
                    uri_rtv = bitmapToUriConverter(imageBitmap);
                }
            }
            if (number_image == 6) {
                Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
                imagen_fotocheck.setImageBitmap(imageBitmap);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                Bitmap bitmap = Bitmap.createScaledBitmap(imageBitmap, 800, 800, true);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri_fotocheck = guardarImagen(bytes);
                } else {
                    uri_fotocheck = bitmapToUriConverter(imageBitmap);
                }
            }
        }

        // The crop library's picker returns either a camera capture or a gallery item, and
        // getPickImageResultUri resolves which one it was.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) { Uri imageUri = CropImage.getPickImageResultUri(this, data);

            // For API >= 23 we need to check specifically that we have permissions to read external storage.
            if (CropImage.isReadExternalStoragePermissionsRequired(MainRegistere.this, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
            } else {
                // no permissions required or already granted, can start crop image activity
                startCropImageActivity(imageUri);
            }
        }
        // The crop library's own result. Any result other than RESULT_OK, such as backing out of
        // the cropper, leaves the slot unchanged.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                if (number_image == 1) {
                    try {
                        // Reads the whole cropped image back. The preview and decoded_perfil keep
                        // it at full size, and only the upload copy is scaled to 800x800. A read
                        // failure is only printed, so uri_perfil keeps its earlier value.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());
                        decoded_perfil = bitmap;
                        imagen_perfil.setImageBitmap(bitmap);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bitmap = Bitmap.createScaledBitmap(decoded_perfil, 800, 800, true);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        // This path runs below API 30. Devices from API 24 to 29 write the 800x800
                        // bytes to the cache, while older ones get the 200x200 file from
                        // bitmapToUriConverter.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri_perfil = guardarImagen(bytes);
                        } else {
                            uri_perfil = bitmapToUriConverter(decoded_perfil);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Slots 2 to 6 repeat the slot 1 steps with their own bitmap, view and Uri fields.
                if (number_image == 2) {
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());
                        decoded_vehiculo = bitmap;
                        imagen_vehiculo.setImageBitmap(bitmap);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bitmap = Bitmap.createScaledBitmap(decoded_vehiculo, 800, 800, true);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri_vehiculo = guardarImagen(bytes);
                        } else {
                            uri_vehiculo = bitmapToUriConverter(decoded_vehiculo);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (number_image == 3) {
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());
                        decoded_licencia = bitmap;
                        imagen_licencia.setImageBitmap(bitmap);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bitmap = Bitmap.createScaledBitmap(decoded_licencia, 800, 800, true);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri_licencia = guardarImagen(bytes);
                        } else {
                            uri_licencia = bitmapToUriConverter(decoded_licencia);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (number_image == 4) {
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());
                        decoded_circulacion = bitmap;
                        imagen_circulacion.setImageBitmap(bitmap);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bitmap = Bitmap.createScaledBitmap(decoded_circulacion, 800, 800, true);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri_circulacion = guardarImagen(bytes);
                        } else {
                            uri_circulacion = bitmapToUriConverter(decoded_circulacion);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (number_image == 5) {
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());
                        decoded_rtv = bitmap;
                        imagen_rtv.setImageBitmap(bitmap);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bitmap = Bitmap.createScaledBitmap(decoded_rtv, 800, 800, true);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri_rtv = guardarImagen(bytes);
                        } else {
                            uri_rtv = bitmapToUriConverter(decoded_rtv);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (number_image == 6) {
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());
                        decoded_fotocheck = bitmap;
                        imagen_fotocheck.setImageBitmap(bitmap);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bitmap = Bitmap.createScaledBitmap(decoded_fotocheck, 800, 800, true);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri_fotocheck = guardarImagen(bytes);
                        } else {
                            uri_fotocheck = bitmapToUriConverter(decoded_fotocheck);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Called after the branches above, so the base activity still receives every result.
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Writes a 200x200 JPEG (quality 100) of the bitmap into the app's files directory and returns
     * a file Uri to it. The name is "Image" plus a random int, which may be negative: an int of
     * -48213 gives Image-48213.jpeg. Any exception is logged and null is returned, so the slot
     * then counts as having no photo.
     */
    public Uri bitmapToUriConverter(Bitmap mBitmap) {
        Uri uri = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = Common.calculateInSampleSize(options, 100, 100);
            options.inJustDecodeBounds = false;
            // The source is squeezed to 200x200 whatever its shape.
            Bitmap bitmap = Bitmap.createScaledBitmap(mBitmap, 200, 200, true);
            File file = new File(this.getFilesDir(), "Image" + new Random().nextInt() + ".jpeg");
            // openFileOutput writes into the same getFilesDir directory, so the File built above
            // names the written file and supplies its absolute path.
            FileOutputStream out = this.openFileOutput(file.getName(), Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            String filePath = file.getAbsolutePath();
            uri = Uri.fromFile(new File(filePath));
        } catch (Exception e) {
            Log.e("Your Error Message", e.getMessage());
        }
        return uri;
    }
    /** The photo's JPEG in the app's own cache, which no other app reads, for the upload. */
    private Uri guardarImagen(ByteArrayOutputStream bytes) {
        // A random UUID in the name gives each pick its own file, so later picks do not overwrite
        // earlier ones. On a write failure it logs and returns null, which leaves that slot's Uri
        // null.
        File file = new File(getCacheDir(), "IMG_" + UUID.randomUUID() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bytes.writeTo(out);
        } catch (IOException e) {
            Log.e("Your Error Message", e.getMessage());
            return null;
        }
        return Uri.fromFile(file);
    }
    /**
     * Slots 1 and 2 (profile and vehicle) are cropped at a fixed aspect ratio, in an oval before
     * API 28 (P) and a rectangle from then on. Slots 3 to 6 get a free rectangle with rotation
     * allowed. Both write the crop at quality 50, which onActivityResult reads back under the crop
     * code.
     */
    public void startCropImageActivity(Uri imageUri) {
        if (number_image <= 2) {
            CropImage.activity(imageUri)
                    .setCropShape(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? CropImageView.CropShape.RECTANGLE : CropImageView.CropShape.OVAL)
                    .setFixAspectRatio(true)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setMultiTouchEnabled(true)
                    .setOutputCompressQuality(50)
                    .start(this);
        } else {
            CropImage.activity(imageUri)
                    .setCropShape(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? CropImageView.CropShape.RECTANGLE : CropImageView.CropShape.RECTANGLE)
                    .setFixAspectRatio(false)
                    .setAllowRotation(true)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setMultiTouchEnabled(true)
                    .setOutputCompressQuality(50)
                    .start(this);
        }
    }
    /**
     * Three request codes get a branch: the library's camera code opens its picker, PHONESTATS
     * reads the IMEI, and the library's storage code resumes the crop from mCropImageUri. An empty
     * grantResults, as when the prompt is interrupted, counts as a refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // required permissions granted, start crop image activity
                CropImage.startPickImageActivity(MainRegistere.this);
            } else {
                Toast.makeText(this, "Permiso cancelado", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == PHONESTATS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            imei = obtenerIMEI();
        }
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            // mCropImageUri is only set just before the storage request, so a missing Uri is
            // treated like a refusal.
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // required permissions granted, start crop image activity
                startCropImageActivity(mCropImageUri);
            } else {
                Toast.makeText(this, "Permiso cancelado", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /** A failed upload or link read: its progress dialog, if any, closes and the failure is shown. */
    private OnFailureListener falloSubida(ProgressDialog mDialog) {
        return e -> {
            // mDialog is null for the vehiculo and fotocheck steps, which show no dialog of their
            // own.
            if (mDialog != null) mDialog.dismiss();
            Toast.makeText(MainRegistere.this, "Error en la subida!", Toast.LENGTH_SHORT).show();
        };
    }

    /**
     * First chain step: uploads uri_perfil to <ID>/perfil.jpg behind a non-cancelable progress
     * dialog, then writes its download link and the uid into the record. The dialog closes and
     * insertando_vehiculo starts only when that write succeeds. A failure at any point goes
     * through fallo and ends the chain at this step.
     */
    public void insertando_perfil() {
        final ProgressDialog mDialog = new ProgressDialog(MainRegistere.this);
        mDialog.setMessage(getString(R.string.subiendoimagenperfil));
        mDialog.setCancelable(false);
        mDialog.show();

        final OnFailureListener fallo = falloSubida(mDialog);
        final StorageReference imageFolder = storageReference.child(Common.ID + "/perfil.jpg");
        // uri_perfil is non-null here because the register check required it.
        imageFolder.putFile(uri_perfil)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // The link is requested only after the upload has finished, since the
                        // object must exist before it has a download URL.
                        imageFolder.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("avatarperfil", uri.toString());
                                        map.put("uid", FirebaseAuth.getInstance().getCurrentUser().getUid());
                                        // Kept for the preferences written by the last step.
                                        fotografia_conductor=uri.toString();

                                        FirebaseDatabase.getInstance().getReference("Chofer")
                                                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                .updateChildren(map)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        // Only a successful write moves on. Otherwise fallo
                                                        // closes the dialog, and the record keeps the fields
                                                        // written so far.
                                                        if (task.isSuccessful()) {
                                                            mDialog.dismiss();
                                                            insertando_vehiculo();
                                                        } else {
                                                            fallo.onFailure(task.getException());
                                                        }
                                                    }
                                                });
                                    }
                                }).addOnFailureListener(fallo);
                    }
                })
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        // Percent of bytes sent: 262144 of 1048576 gives 25.0, which is appended
                        // to the message as 25.0%.
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        mDialog.setMessage(getString(R.string.subiendoimagenperfil) + progress + "%");
                    }
                })
                .addOnFailureListener(fallo);
    }

    /**
     * Second step, with no dialog: the profile dialog has already closed while this runs. A
     * successful write of avatarvehiculo starts insertando_licencia; a failure only shows the
     * toast.
     */
    public void insertando_vehiculo() {
        final OnFailureListener fallo = falloSubida(null);
        final StorageReference imageFolder = storageReference.child(Common.ID + "/vehiculo.jpg");
        if (uri_vehiculo == null) {
            // An android.resource Uri built from the package name and the drawable's id, so
            // putFile uploads the bundled default when no vehicle photo was picked.
            uri_vehiculo = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.drawable.vehiculo_defecto);
        }
        imageFolder.putFile(uri_vehiculo)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        imageFolder.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("avatarvehiculo", uri.toString());
                                        // Kept alongside fotografia_conductor for the final
                                        // preferences.
                                        fotografia_vehiculo=uri.toString();
                                        FirebaseDatabase.getInstance().getReference("Chofer")
                                                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                .updateChildren(map)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (task.isSuccessful()) {
                                                            insertando_licencia();
                                                        } else {
                                                            fallo.onFailure(task.getException());
                                                        }
                                                    }
                                                });
                                    }
                                }).addOnFailureListener(fallo);
                    }
                })
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        taskSnapshot.getBytesTransferred();
                        taskSnapshot.getTotalByteCount();
                    }
                })
                .addOnFailureListener(fallo);
    }
    /**
     * Third step, for the DNI front: uploads uri_licencia to <ID>/licencia.jpg behind its own
     * dialog. Once avatarlicencia is written, it closes the dialog and starts
     * insertando_circulacion.
     */
    public void insertando_licencia() {
        final ProgressDialog mDialog = new ProgressDialog(MainRegistere.this);
        mDialog.setMessage("Subiendo imagen de DNI Anverso");
        mDialog.setCancelable(false);
        mDialog.show();

        final OnFailureListener fallo = falloSubida(mDialog);
        final StorageReference imageFolder = storageReference.child(Common.ID + "/licencia.jpg");
        imageFolder.putFile(uri_licencia)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        imageFolder.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("avatarlicencia", uri.toString());
                                        FirebaseDatabase.getInstance().getReference("Chofer")
                                                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                .updateChildren(map)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (task.isSuccessful()) {
                                                            mDialog.dismiss();
                                                            insertando_circulacion();
                                                        } else {
                                                            fallo.onFailure(task.getException());
                                                        }
                                                    }
                                                });
                                    }
                                }).addOnFailureListener(fallo);
                    }
                })
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        mDialog.setMessage("Subiendo imagen de DNI Anverso.." + progress + "%");
                    }
                })
                .addOnFailureListener(fallo);
    }

    /**
     * Fourth step: uri_circulacion goes to <ID>/matricula.jpg and its link to avatarcirculacion;
     * success leads to insertando_rtv.
     */
    public void insertando_circulacion() {
        final ProgressDialog mDialog = new ProgressDialog(MainRegistere.this);
        mDialog.setMessage("Subiendo imagen de Revision Tecnica");
        mDialog.setCancelable(false);
        mDialog.show();

        final OnFailureListener fallo = falloSubida(mDialog);
        final StorageReference imageFolder = storageReference.child(Common.ID + "/matricula.jpg");
        imageFolder.putFile(uri_circulacion)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        imageFolder.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("avatarcirculacion", uri.toString());
                                        FirebaseDatabase.getInstance().getReference("Chofer")
                                                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                .updateChildren(map)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (task.isSuccessful()) {
                                                            mDialog.dismiss();
                                                            insertando_rtv();
                                                        } else {
                                                            fallo.onFailure(task.getException());
                                                        }
                                                    }
                                                });
                                    }
                                }).addOnFailureListener(fallo);
                    }
                })
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        mDialog.setMessage("Subiendo imagen de Revision Tecnica.." + progress + "%");
                    }
                })
                .addOnFailureListener(fallo);
    }

    /**
     * Fifth step: uri_rtv goes to <ID>/rtv.jpg and its link to avatarrtv; success leads to
     * insertando_fotocheck.
     */
    public void insertando_rtv() {
        final ProgressDialog mDialog = new ProgressDialog(MainRegistere.this);
        mDialog.setMessage("Subiendo imagen de ID");
        mDialog.setCancelable(false);
        mDialog.show();

        final OnFailureListener fallo = falloSubida(mDialog);
        final StorageReference imageFolder = storageReference.child(Common.ID + "/rtv.jpg");
        imageFolder.putFile(uri_rtv)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        imageFolder.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("avatarrtv", uri.toString());
                                        FirebaseDatabase.getInstance().getReference("Chofer")
                                                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                .updateChildren(map)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (task.isSuccessful()) {
                                                            mDialog.dismiss();
                                                            insertando_fotocheck();
                                                        } else {
                                                            fallo.onFailure(task.getException());
                                                        }
                                                    }
                                                });
                                    }
                                }).addOnFailureListener(fallo);
                    }
                })
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        mDialog.setMessage("Subiendo imagen de licencia.." + progress + "%");
                    }
                })
                .addOnFailureListener(fallo);
    }

    /**
     * Last step: uploads the fotocheck photo, or the same default drawable the vehicle step uses,
     * to <ID>/soad.jpg. Once avatarfotocheck is written, it starts the token update, stores the
     * session values and opens NuevoChofer2. The token update runs on its own and is not awaited
     * before leaving.
     */
    public void insertando_fotocheck() {
        if (uri_fotocheck == null) {
            uri_fotocheck = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.drawable.vehiculo_defecto);
        }
        final OnFailureListener fallo = falloSubida(null);
        // Like every step, the path is keyed by Common.ID, which holds the same uid the record is
        // written under.
        final StorageReference imageFolder = storageReference.child(Common.ID + "/soad.jpg");
        imageFolder.putFile(uri_fotocheck)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        imageFolder.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("avatarfotocheck", uri.toString());
                                        FirebaseDatabase.getInstance().getReference("Chofer")
                                                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                .updateChildren(map)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (task.isSuccessful()) {

                                                            updateFirebaseToken();
                                                            Toast.makeText(MainRegistere.this, "Subida exitosa..!", Toast.LENGTH_SHORT).show();
                                                            // guardando todo en sharedpreference
                                                            SharedPreferences.Editor editor = pref.edit();
                                                            // The preferences mix form text with fixed starting
                                                            // values: vehicle and company "Entregas", trips "0",
                                                            // commission "2.00" and rating "5". Model, colour,
                                                            // plate and year come from their fields, while the
                                                            // record holds "Entregas" for them.
                                                            editor.putString(getString(R.string.correo), edtemail.getText().toString());
                                                            editor.putString(getString(R.string.nombre_conductor), edtnombre.getText().toString());
                                                            editor.putString(getString(R.string.vehiculo_conductor), "Entregas");
                                                            editor.putString(getString(R.string.empresa_conductor), "Entregas");
                                                            editor.putString(getString(R.string.fotografia_vehiculo),fotografia_vehiculo);
                                                            editor.putString(getString(R.string.fotografia_conductor),fotografia_conductor);
                                                            editor.putString(getString(R.string.telefono_conductor), edttelefono.getText().toString());
                                                            editor.putString(getString(R.string.marca_conductor), marca);
                                                            editor.putString(getString(R.string.modelo_conductor), edtmodelo.getText().toString());
                                                            editor.putString(getString(R.string.color_conductor), edtcolor.getText().toString());
                                                            editor.putString(getString(R.string.placa_conductor), edtplaca.getText().toString());
                                                            editor.putString(getString(R.string.año_conductor), edtaño.getText().toString());
                                                            editor.putString(getString(R.string.viaje_conductor), "0");
                                                            editor.putString(getString(R.string.comision_conductor), "2.00");
                                                            editor.putString(getString(R.string.calificacion_conductor), "5");
                                                            editor.putString(getString(R.string.id_conductor), FirebaseAuth.getInstance().getCurrentUser().getUid());
                                                            // commit writes synchronously, so the values are
                                                            // stored before the next screen starts.
                                                            editor.commit();
                                                            // The driver's name travels along as the "nombre"
                                                            // extra.
                                                            Intent intent = new Intent(MainRegistere.this, NuevoChofer2.class);
                                                            intent.putExtra("nombre",edtnombre.getText().toString());
                                                            startActivity(intent);
                                                            finish();
                                                        } else {
                                                            fallo.onFailure(task.getException());
                                                        }
                                                    }
                                                });
                                    }
                                }).addOnFailureListener(fallo);
                    }
                })
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        taskSnapshot.getBytesTransferred();
                        taskSnapshot.getTotalByteCount();
                    }
                })
                .addOnFailureListener(fallo);
    }
    /**
     * Listens to the Servicios node. On the first data and on every later change, it rebuilds the
     * three service arrays, reinstalls the service spinner's listener and sets a new
     * Tiposervicio_Adapter built from them. A child without Nombre, Icono or Capacidad adds a null
     * at its index, so the three arrays stay aligned.
     */
    public void servicios() {
        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        final DatabaseReference nRef = database.getReference("Servicios");
        nRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String nombres;
                String iconos;
                String capacidades;

                List<String> listanombres = new ArrayList<>();
                List<String> listaiconos = new ArrayList<>();
                List<String> listacapacidades = new ArrayList<>();

                // Children are read in the order the snapshot gives them, and that order becomes
                // the spinner's order.
                for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                    nombres = dsp.child("Nombre").getValue(String.class);
                    iconos = dsp.child("Icono").getValue(String.class);
                    capacidades = dsp.child("Capacidad").getValue(String.class);
                    listanombres.add(nombres);
                    listaiconos.add(iconos);
                    listacapacidades.add(capacidades);
                }
                //Nombres
                nombresservicio = new String[listanombres.size()];
                nombresservicio = listanombres.toArray(nombresservicio);
                //Iconos
                iconosservicio = new String[listaiconos.size()];
                iconosservicio = listaiconos.toArray(iconosservicio);
                //Capaciad
                capacidadesservicio = new String[listacapacidades.size()];
                capacidadesservicio = listacapacidades.toArray(capacidadesservicio);
                // Installed on each data change so it reads the current nombresservicio. It
                // replaces the empty listener set in onCreate.
                tipo_vehiculo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes nombresservicio directly, because the adapter below is
                        // built from that same array in the same order.
                        envia_tipo_empresa = nombresservicio[position];
                       if (envia_tipo_empresa.equals("Mototaxi")) {
                           // Picking "Mototaxi" shows the motorcycle brands; any other service,
                           // including a switch back from "Mototaxi", shows the car brands.
                           spinnermarca.setAdapter(null);
                           spinnermarca.setAdapter(adaptermoto);
                       } else {
                           spinnermarca.setAdapter(null);
                           spinnermarca.setAdapter(adapter);
                       }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                // This local Tiposervicio_Adapter hides the adapter field only from this line on.
                // The listener above still swaps in the field's car list.
                Tiposervicio_Adapter adapter = new Tiposervicio_Adapter(getApplicationContext(), iconosservicio, nombresservicio, capacidadesservicio);
                tipo_vehiculo.setAdapter(adapter);

            }
            // A cancelled read leaves the spinner as it was.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
    /**
     * Fetches the messaging token, keeps it in Common.TOKEN_FB and writes it to the driver's
     * record under "token". A failed fetch stops silently, an empty token leads to an update with
     * no fields, and a failed write only shows a toast.
     */
    private void updateFirebaseToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                return;
            }
            String token = task.getResult();
            Common.TOKEN_FB = task.getResult();
            Map<String, Object> tokenUpdate = new HashMap<>();
            if (!TextUtils.isEmpty(token))
                tokenUpdate.put("token", token);
            // Uses the signed-in uid, the same key the register button wrote the record under.
            FirebaseDatabase.getInstance().getReference("Chofer")
                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .updateChildren(tokenUpdate).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (!task.isSuccessful()) {
                        Toast.makeText(MainRegistere.this, "Estado: Error", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        });

    }

    /**
     * Replaces the normal back behaviour with a question. "Si" opens the login screen
     * MainActivityc and closes this one, "Cerrar" just closes this screen, and dismissing the
     * dialog keeps the user on the form.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Regresar sin registrarse?");
        builder.setCancelable(true);
        builder.setNegativeButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent loginIntent = new Intent(MainRegistere.this, MainActivityc.class);
                startActivity(loginIntent);
                finish();
                dialog.cancel();
            }
        });
        builder.setPositiveButton("Cerrar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
       /**
        * Requests a runtime permission under the given code unless it is already granted. Whether
        * or not a rationale is due, the request is made the same way. The granted branch reads the
        * IMEI, which ties this helper to READ_PHONE_STATE.
        */
       private void consultarPermiso(String permiso, Integer requestCode) {
        if(ContextCompat.checkSelfPermission(this, permiso) != PackageManager.PERMISSION_GRANTED){

            if(ActivityCompat.shouldShowRequestPermissionRationale(this, permiso)){
                ActivityCompat.requestPermissions(this, new String[]{permiso}, requestCode);
            }else{

                //De lo contrario pedimos el permiso de la lista que se nos asigno
                ActivityCompat.requestPermissions(this, new String[]{permiso}, requestCode);
            }

        }else {
            imei = obtenerIMEI();
        }
    }
    /**
     * Returns the device identifier and also stores it in imei. From API 26 (O) it uses
     * TelephonyManager.getImei, and below that getDeviceId. Without the permission, it raises a
     * new request with code 1010 and returns imei as it stands, possibly null.
     */
    private String obtenerIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // getImei is available from API 26; older versions use getDeviceId
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (telephonyManager != null) {
                    try {
                        imei = telephonyManager.getImei();
                    } catch (Exception e) {
                        e.printStackTrace();
                        String deviceId;
                        // If getImei throws, ANDROID_ID becomes a name-based UUID of its UTF-8
                        // bytes. The same input always yields the same UUID, so one device keeps
                        // one value.
                        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        UUID uuid = null;
                        try {
                            uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
                        } catch (UnsupportedEncodingException unsupportedEncodingException) {
                            unsupportedEncodingException.printStackTrace();
                        }
                        imei = uuid.toString();
                    }

                }
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1010);
            }
        } else {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (telephonyManager != null) {
                    imei = telephonyManager.getDeviceId();
                }
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1010);
            }
        }
        return imei;
    }
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Called for spinnermarca only. It takes the selected item's text, so marca tracks
        // whichever brand list is currently set.
        marca = adapterView.getSelectedItem().toString();
    }
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Shows the camera-or-gallery dialog used from API 30. Both options start an activity whose
     * result comes back in onActivityResult, with the slot still held in number_image.
     */
    private void choosePicture() {
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_profile_picturec, null);
        alertDialogBuilderUserInput.setCancelable(true);
        alertDialogBuilderUserInput.setView(dialogView);

        ImageView cameraOption = dialogView.findViewById(R.id.imageViewADPPCamera);
        ImageView galleryOption = dialogView.findViewById(R.id.imageViewADPPGallery);

        dialogofoto = alertDialogBuilderUserInput.create();
        dialogofoto.show();

        cameraOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogofoto.dismiss();
                // The camera opens only if the permission is already granted. A grant from the
                // prompt does not open it by itself; the user picks the camera option again.
                if (checkAndRequestPermissions()) {
                    takePictureFromCamera();
                }
            }
        });
        galleryOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePictureFromGallery();
                dialogofoto.dismiss();
            }
        });
    }
    private void takePictureFromGallery() {
        // ACTION_PICK on the external images collection returns a content Uri, handled under
        // request code 1.
        Intent galleryPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryPickerIntent, 1);
    }
    private void takePictureFromCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera starts only when some app can handle the capture intent; otherwise the tap
        // does nothing. Its result comes back under request code 2.
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(cameraIntent, 2);
        }
    }

    /**
     * Returns true when the camera may be used now. From API 23 (M), a missing grant raises a
     * request with code 20 and returns false. Before API 23, permissions come with installation,
     * so it returns true.
     */
    private boolean checkAndRequestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 20);
                return false;
            }
            return true;
        }
        return true;
    }
}
