// Stand-in for Google Maps' MapView (play-services-maps), for this build: a FrameLayout with a
// plain background; once the owner forwards onCreate, getMapAsync hands over the stand-in
// GoogleMap on the main looper. onResume has nothing to do.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xffe8e4da);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map != null) return;
        map = new GoogleMap(this);
        for (OnMapReadyCallback c : waiting) getMapAsync(c);
        waiting.clear();
    }

    public void onResume() {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("getMapAsync() must be called on the main thread");
        GoogleMap m = map;
        if (m == null) waiting.add(callback);
        else new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(m));
    }
}
