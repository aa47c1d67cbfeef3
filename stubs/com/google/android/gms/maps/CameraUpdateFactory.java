// Stand-in for Google Maps' CameraUpdateFactory (play-services-maps), for this build. Fitting
// bounds uses Web Mercator: the world is 256 dp wide at zoom 0 and doubles with each zoom level.
package com.google.android.gms.maps;

import android.content.res.Resources;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Works without initialisation, unlike Maps, whose factory throws until MapsInitializer has run or
 * a map is ready.
 */
public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(CameraPosition p) {
        return new CameraUpdate((from, w, h) -> p);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate((from, w, h) -> new CameraPosition(target, from.zoom, from.tilt, from.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate((from, w, h) -> new CameraPosition(target, zoom, from.tilt, from.bearing));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((from, w, h) -> new CameraPosition(from.target, zoom, from.tilt, from.bearing));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int paddingPx) {
        return new CameraUpdate((from, w, h) -> fit(bounds, w, h, paddingPx / density()));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int widthPx, int heightPx, int paddingPx) {
        float d = density();
        return new CameraUpdate((from, w, h) -> fit(bounds, widthPx / d, heightPx / d, paddingPx / d));
    }

    private static CameraPosition fit(LatLngBounds b, float w, float h, float pad) {
        double lngSpan = (b.northeast.longitude - b.southwest.longitude + 360) % 360 / 360;
        double latSpan = (mercator(b.northeast.latitude) - mercator(b.southwest.latitude)) / (2 * Math.PI);
        double scale = Math.min(Math.max(w - 2 * pad, 1) / lngSpan, Math.max(h - 2 * pad, 1) / latSpan) / 256;
        return new CameraPosition(b.getCenter(), (float) Math.min(21, Math.log(scale) / Math.log(2)), 0, 0);
    }

    private static double mercator(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, lat))));
        return Math.log((1 + s) / (1 - s)) / 2;
    }

    private static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
