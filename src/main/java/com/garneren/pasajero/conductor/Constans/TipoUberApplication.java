/*
 * Keeps process-wide state in static fields: the application context, device details, the current
 * activity, the FirebaseAnalytics instance and the cache directory path. onCreate fills them in
 * order, then applies an empty StrictMode VM policy, cancels every notification still shown, and
 * shows a connection error dialog when MobUtils reports no network. Until onCreate has run, the
 * context, analytics and directory getters return null.
 */
package com.garneren.pasajero.conductor.Constans;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.garneren.pasajero.conductor.utils.MobUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Objects;

public class TipoUberApplication extends Application {
    /**
     * getAppContext reads this same field while it is still being initialized, so it starts as
     * null and only onCreate sets it.
     */
    private static Context appContext = getAppContext();
    public static boolean waitingTokenUpdate = false;
    private static String appDir;
    public static String objectId;
    public static String version;
    public static String manufacturer;
    public static String deviceType;
    public static String model;
    public static String language;
    public static String planTerms;

    public static boolean isAppOpen = true;
    private static FirebaseAnalytics mFirebaseAnalytics;

    public static Activity mCurrentActivity = null;
    /**
     * Refreshes the static device fields and also returns them as a map with the keys version,
     * manufacturer, platform, model and language, where platform is always "android". It needs the
     * app context, so it throws if called before onCreate.
     */
    public static HashMap <String,String> getDeviceInfo(){
        version = Build.VERSION.RELEASE;
        manufacturer = Build.MANUFACTURER;
        deviceType = "android";
        model = Build.MODEL;
        language = TipoUberApplication.getAppContext().getResources().getConfiguration().locale.getLanguage();
        HashMap<String, String> params = new HashMap<>();

        params.put("version",version);
        params.put("manufacturer",manufacturer);
        params.put("platform",deviceType);
        params.put("model", model);
        params.put("language",language);
        return params;
    }
    public static Context getAppContext() {
        return appContext; }

    public static Activity getCurrentActivity(){
        return mCurrentActivity;
    }
    public static void setCurrentActivity(Activity currentActivity){
        mCurrentActivity = currentActivity;
    }
    public static FirebaseAnalytics getFirebaseAnalytisInstance(){return mFirebaseAnalytics;}

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        getDeviceInfo();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // A builder with no detections enabled builds a VM policy that checks nothing, replacing
        // any policy set before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // The path ends with "/" so callers can append a file name directly.
        appDir = this.getCacheDir().getAbsolutePath() + "/";
        File dir = new File(appDir);
        dir.mkdirs();
        NotificationManager notificationManager  = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        Objects.requireNonNull(notificationManager).cancelAll();
        boolean isNetworkAvailable = MobUtils.isNetworkAvailable(TipoUberApplication.getAppContext());
        if (!isNetworkAvailable){
            MobUtils.showDialogConnectionError(TipoUberApplication.getAppContext());
        }
    }

    public static String getAppDir() {
        return appDir;
    }
}
