// Stand-in for Google Maps' SupportMapFragment (play-services-maps), for this build: its view is
// a MapView, and getMapAsync hands over that view's stand-in GoogleMap on the main looper once
// the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private MapView view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new MapView(inflater.getContext(), null);
        view.onCreate(savedInstanceState);
        for (OnMapReadyCallback c : waiting) view.getMapAsync(c);
        waiting.clear();
        return view;
    }

    @Override
    public void onDestroyView() {
        view = null;
        super.onDestroyView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (view == null) waiting.add(callback);
        else view.getMapAsync(callback);
    }
}
