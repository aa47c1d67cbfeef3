package com.garneren.pasajero.usuario.Constans;

import android.animation.ValueAnimator;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a route on the map: the whole route as a grey line, and a dark line that runs along it
 * from start to end over two seconds (RouteEvaluator moves its head between route points). A new
 * route replaces the lines of the previous one.
 */
public class MapAnimator {
    private static MapAnimator instance;
    private Polyline backgroundPolyline, foregroundPolyline;
    private ValueAnimator animator;

    public static MapAnimator getInstance() {
        if (instance == null) instance = new MapAnimator();
        return instance;
    }

    public void animateRoute(GoogleMap googleMap, List<LatLng> route) {
        if (animator != null) animator.cancel();
        if (backgroundPolyline != null) backgroundPolyline.remove();
        if (foregroundPolyline != null) foregroundPolyline.remove();
        backgroundPolyline = googleMap.addPolyline(new PolylineOptions().addAll(route).color(Color.GRAY).width(8));
        final Polyline foreground = googleMap.addPolyline(new PolylineOptions().add(route.get(0)).color(Color.BLACK).width(8));
        foregroundPolyline = foreground;
        animator = ValueAnimator.ofObject(new RouteEvaluator(), route.toArray());
        animator.setDuration(2000);
        animator.addUpdateListener(a -> {
            // the points already passed, then the moving head
            List<LatLng> points = new ArrayList<>(route.subList(0, (int) (a.getAnimatedFraction() * (route.size() - 1)) + 1));
            points.add((LatLng) a.getAnimatedValue());
            foreground.setPoints(points);
        });
        animator.start();
    }
}
