// Stand-in for this build: com.arsy.maps_library.MapRipple (Map Ripple), not served here. Draws
// circles on the GoogleMap that grow from the centre to the given distance (metres) and fade out,
// over and over, until stopped.
package com.arsy.maps_library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Ripples are drawn as map Circles with a fixed blue fill and no stroke in this stub, while the
 * library offers fill colour, stroke colour and stroke width settings; the ripples here start
 * spread evenly over one duration.
 */
public class MapRipple {

    private final GoogleMap map;
    private final LatLng center;
    private int numberOfRipples = 1;
    private double distance = 2000;
    private long rippleDuration = 12000;
    private float transparency = 0.5f;
    private final List<ValueAnimator> animators = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();

    public MapRipple(GoogleMap googleMap, LatLng latLng, Context context) {
        map = googleMap;
        center = latLng;
    }

    public MapRipple withNumberOfRipples(int numberOfRipples) {
        this.numberOfRipples = numberOfRipples;
        return this;
    }

    public MapRipple withDistance(double distance) {
        this.distance = distance;
        return this;
    }

    public MapRipple withRippleDuration(long rippleDuration) {
        this.rippleDuration = rippleDuration;
        return this;
    }

    public MapRipple withTransparency(float transparency) {
        this.transparency = transparency;
        return this;
    }

    public void startRippleMapAnimation() {
        if (!animators.isEmpty()) return;
        for (int i = 0; i < numberOfRipples; i++) {
            final Circle circle = map.addCircle(new CircleOptions().center(center).radius(0).strokeWidth(0).fillColor(fill(1)));
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(rippleDuration);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setStartDelay(i * rippleDuration / numberOfRipples);
            animator.addUpdateListener(a -> {
                circle.setRadius(a.getAnimatedFraction() * distance);
                circle.setFillColor(fill(1 - a.getAnimatedFraction()));
            });
            animator.start();
            animators.add(animator);
            circles.add(circle);
        }
    }

    public void stopRippleMapAnimation() {
        for (ValueAnimator animator : animators) animator.cancel();
        for (Circle circle : circles) circle.remove();
        animators.clear();
        circles.clear();
    }

    private int fill(float strength) {
        return Color.argb((int) (255 * (1 - transparency) * strength), 0x21, 0x96, 0xF3);
    }
}
