package com.garneren.pasajero.conductor.Services;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.garneren.pasajero.R;
import com.garneren.pasajero.conductor.Activities.ChoferHome;

/**
 * The floating bubble drawn over other apps while the driver is online and ChoferHome is in the
 * background (ChoferHome.onStop starts it). Tapping it brings ChoferHome back and removes it;
 * CustommerCall and CustommerDespa stop it. Burbuja's setting "desactivo" keeps it hidden.
 */
public class FloatingWidgetService extends Service {

    WindowManager mWindowManager;
    ImageView burbuja;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if ("desactivo".equals(getSharedPreferences("misesion", MODE_PRIVATE).getString(getString(R.string.burbuja), ""))) {
            stopSelf();
            return;
        }
        burbuja = new ImageView(this);
        burbuja.setImageResource(R.drawable.logoe);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(160, 160,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.y = 200;
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(burbuja, params);
        burbuja.setOnClickListener(v -> {
            startActivity(new Intent(this, ChoferHome.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            stopSelf();
        });
    }

    @Override
    public void onDestroy() {
        if (burbuja != null) mWindowManager.removeView(burbuja);
        super.onDestroy();
    }
}
