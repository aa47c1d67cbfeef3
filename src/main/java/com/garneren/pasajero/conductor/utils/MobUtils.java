/*
 * Groups static helpers used across the app for Firebase access, date formatting, connectivity
 * checks, keyboard and dialog handling, test detection and reading the stored user. Nothing is
 * instantiated; the only state is lazily cached values. The two getDatabase methods cache the same
 * default FirebaseDatabase separately, and only the nested Utils variant turns on disk
 * persistence, which Firebase accepts only before the instance is used for anything else.
 */
package com.garneren.pasajero.conductor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Constans.TipoUberApplication;
import com.garneren.pasajero.conductor.Model.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Utils class for many utils purposes
 */
public class MobUtils {

  private static FirebaseDatabase mDatabase;
  /**
   * Computed on first call to isRunningTest and cached for the life of the process.
   */
  private static AtomicBoolean isRunningTest;
  static public final int CODE_SUCCESS = 200;
  private static String WORK_TAG = "LOCATION_WORK";


  public static class Utils {

    private static FirebaseDatabase mDatabase;

    /**
     * Get the write reference for database
     *
     * @return FirebaseDatabase
     */
    public static FirebaseDatabase getDatabase() {
      if (mDatabase == null) {
        mDatabase = FirebaseDatabase.getInstance();
        // Firebase throws if persistence is enabled after the instance has been used, so
        // Utils.getDatabase has to run before any other database access, including the outer
        // getDatabase.
        mDatabase.setPersistenceEnabled(true);
      }
      return mDatabase;
    }
  }

  public static FirebaseDatabase getDatabase(){
    if (mDatabase == null){
      mDatabase =  FirebaseDatabase.getInstance();
    }
    return mDatabase;
  }

  // Traer fecha actual local
  public static String obtenerFechaActual(String timeZone) {
    // 24-hour pattern with seconds, for example "yyyy-MM-dd HH:mm:ss" gives hours from 00 to 23.
    return obtenerFechaConFormato("yyyy-MM-dd HH:mm:ss",timeZone);
  }

  // Traer la fecha formateada
  public static String obtenerFechaConFormato(String formato,String timeZone) {
    Date date = Calendar.getInstance().getTime();
    // A new formatter is made on each call, so threads never share one SimpleDateFormat.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formato);
    // An unknown zone id makes TimeZone.getTimeZone fall back to GMT instead of failing.
    simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
    return simpleDateFormat.format(date);
  }

  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager connectivityManager
      = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Throws if the connectivity service is unavailable; returns false when there is no active
    // network or it is not connected.
    NetworkInfo activeNetworkInfo = Objects.requireNonNull(connectivityManager).getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }


  /**
   * Ocultar teclado imm
   *
   * @param activity
   */
  public static void hideKeyboard(Activity activity) {
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    //Find the currently focused view, so we can grab the correct window token from it.
    View view = activity.getCurrentFocus();
    //If no view currently has focus, create a new one, just so we can grab a window token from it
    if (view == null) {
      view = new View(activity);
    }
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  /**
   * Metodo para verificar si los tests estan corriendo o no
   */
  public static synchronized boolean isRunningTest() {
    // synchronized keeps two threads from running the class probe at the same time; the result is
    // true only when the Espresso class can be loaded.
    if (isRunningTest == null) {
      boolean istest;
      try {
        Class.forName("androidx.test.espresso.Espresso");
        istest = true;
      } catch (ClassNotFoundException e) {
        istest = false;
      }
      isRunningTest = new AtomicBoolean(istest);
    }
    return isRunningTest.get();
  }

  public static Bitmap generateBitmap(Context context) {
    // Decodes the fixed drawable on every call; no bitmap is cached.
    return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_action_wall);
  }

  public static void showDialogConnectionError(Context context) {
    AlertDialog.Builder builderCad = new AlertDialog.Builder(context);
    builderCad.setTitle("Aviso");
    builderCad.setMessage("Internet não disponível no momento, tente novamente mais tarde.");
    // Both buttons only dismiss the dialog; neither one retries the connection.
    builderCad.setPositiveButton("Ok", (dialog, which) -> {
      try {
        dialog.dismiss();
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
    builderCad.setNegativeButton("Cancelar", (dialog, which) -> {
      try {
        dialog.dismiss();
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
    builderCad.show();

  }

  public static User getCurrentUser() {
    SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(TipoUberApplication.getAppContext());
    Gson gson = new Gson();
    // When "currentUser" is missing, the default text "null" makes Gson return null, so callers
    // must handle a null User.
    return gson.fromJson(preference.getString("currentUser", "null"), User.class);
  }

}
