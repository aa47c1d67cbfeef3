// Stand-in for Google Maps' GoogleMap (play-services-maps), for this build: it keeps the camera,
// markers, lines, circles and settings and calls the app back as the real map does (camera move
// started, animation end or cancel, camera idle one frame after the camera settles, map loaded one
// frame after it is asked for), all on the main looper. Nothing is drawn.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * No call checks for the main thread, unlike Maps, whose GoogleMap throws when used from any other
 * thread.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    private static final int FRAME_MS = 16, DEFAULT_ANIMATION_MS = 300;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> shapes = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final int[] padding = new int[4];
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private static final float MIN_ZOOM = 2;
    private float maxZoom = 21;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean traffic, indoor = true, buildings = true;
    private OnCameraIdleListener idleListener;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnMyLocationButtonClickListener myLocationButtonListener;
    private OnMapLoadedCallback loadedCallback;
    private Runnable animation;
    private CancelableCallback animationCallback;
    private final Runnable idle = () -> {
        if (idleListener != null) idleListener.onCameraIdle();
    };
    private final Runnable loaded = () -> {
        OnMapLoadedCallback c = loadedCallback;
        loadedCallback = null;
        if (c != null) c.onMapLoaded();
    };

    GoogleMap(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, shapes);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, shapes);
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle(options, shapes);
    }

    public void clear() {
        shapes.clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        startMove();
        apply(update);
        handler.postDelayed(idle, FRAME_MS);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_ANIMATION_MS, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, DEFAULT_ANIMATION_MS, callback);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        if (durationMs <= 0) throw new IllegalArgumentException("durationMs must be positive");
        startMove();
        animationCallback = callback;
        animation = () -> {
            animation = null;
            animationCallback = null;
            apply(update);
            if (callback != null) callback.onFinish();
            handler.postDelayed(idle, FRAME_MS);
        };
        handler.postDelayed(animation, durationMs);
    }

    // A new camera move cancels a running animation and tells the app that the camera moves.
    private void startMove() {
        handler.removeCallbacks(idle);
        cancelAnimation();
        if (moveStartedListener != null) moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    private void cancelAnimation() {
        if (animation == null) return;
        handler.removeCallbacks(animation);
        CancelableCallback c = animationCallback;
        animation = null;
        animationCallback = null;
        if (c != null) c.onCancel();
    }

    private void apply(CameraUpdate update) {
        float d = view.getResources().getDisplayMetrics().density;
        // Before layout the screen size fills in, so a bounds update still applies, whereas Maps
        // throws for newLatLngBounds with padding while the map has no size yet.
        int w = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        int h = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
        CameraPosition p = update.move.apply(camera, (w - padding[0] - padding[2]) / d, (h - padding[1] - padding[3]) / d);
        camera = new CameraPosition(p.target, Math.max(MIN_ZOOM, Math.min(maxZoom, p.zoom)), p.tilt, p.bearing);
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        handler.removeCallbacks(loaded);
        if (callback != null) handler.postDelayed(loaded, FRAME_MS);
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    /**
     * The listener is stored but never called, since no button exists here; Maps calls it when the
     * my-location button is tapped.
     */
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setTrafficEnabled(boolean enabled) {
        traffic = enabled;
    }

    public boolean setIndoorEnabled(boolean enabled) {
        indoor = enabled;
        return true;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildings = enabled;
    }
}
