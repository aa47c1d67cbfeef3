/*
 * Interpolates a map position linearly between two points so an animator can move a marker along a
 * straight line.
 */
package com.garneren.pasajero.usuario.Constans;

import android.animation.TypeEvaluator;

import com.google.android.gms.maps.model.LatLng;

public class RouteEvaluator implements TypeEvaluator<LatLng> {

    @Override
    public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
        // Each coordinate moves by fraction of its distance: from (0,0) to (10,20) at fraction 0.5
        // gives (5,10).
        return new LatLng(startValue.latitude + (fraction * (endValue.latitude - startValue.latitude)), startValue.longitude + (fraction * (endValue.longitude - startValue.longitude)));
    }
}
