// Stand-in for the Google Directions web service, for this build: a small HTTP server on
// 127.0.0.1:8766 that answers GET /maps/api/directions/json?origin=lat,lng&destination=lat,lng&key=...
// from its own computation: the great-circle route between the two points (a few interpolated
// points), its length, and the time it takes at a steady city speed. mode and
// transit_routing_preference are accepted and ignored.
package com.google.maps.directions;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Binds once; on BindException server stays null, so a later start() tries again. Each request
 * runs query parsing, then directions, which checks the key, the points and their format before
 * building one route.
 */
public final class RouteServer {
    public static final int PORT = 8766;
    static final double CITY_SPEED_MPS = 25 / 3.6;
    private static HttpServer server;

    // Idempotent. If another process already serves the port, that one answers.
    public static synchronized void start() {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            return;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/maps/api/directions/json", exchange -> {
            byte[] bytes;
            try {
                bytes = directions(query(exchange.getRequestURI().getRawQuery())).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    static JSONObject directions(Map<String, String> q) throws JSONException {
        String key = q.get("key");
        // Any non-empty key passes here, while the real service checks it and answers
        // REQUEST_DENIED for an invalid one.
        if (key == null || key.isEmpty()) return error("REQUEST_DENIED", "You must use an API key to authenticate each request to Google Maps Platform APIs.");
        for (String p : new String[]{"origin", "destination"}) {
            if (q.get(p) == null || q.get(p).isEmpty()) return error("INVALID_REQUEST", "Invalid request. Missing the '" + p + "' parameter.");
        }
        LatLng a = point(q.get("origin")), b = point(q.get("destination"));
        // Only "lat,lng" text is read here; the real service also geocodes addresses and place
        // names, but here any other text gives NOT_FOUND.
        if (a == null || b == null) return error("NOT_FOUND", "At least one of the locations could not be geocoded.");

        double metres = SphericalUtil.computeDistanceBetween(a, b);
        long seconds = Math.round(metres / CITY_SPEED_MPS);
        int segments = (int) Math.max(1, Math.min(20, Math.ceil(metres / 1000)));
        List<LatLng> route = new ArrayList<>();
        for (int i = 0; i <= segments; i++) route.add(SphericalUtil.interpolate(a, b, (double) i / segments));
        String points = PolyUtil.encode(route);

        JSONObject distance = new JSONObject().put("text", distanceText(metres)).put("value", Math.round(metres));
        JSONObject duration = new JSONObject().put("text", durationText(seconds)).put("value", seconds);
        // Only one straight step with no html_instructions, where the real service gives many
        // steps that follow roads.
        JSONObject step = new JSONObject().put("distance", distance).put("duration", duration)
                .put("start_location", location(a)).put("end_location", location(b))
                .put("polyline", new JSONObject().put("points", points)).put("travel_mode", "DRIVING");
        JSONObject leg = new JSONObject().put("distance", distance).put("duration", duration)
                .put("start_address", address(a)).put("end_address", address(b))
                .put("start_location", location(a)).put("end_location", location(b))
                .put("steps", new JSONArray().put(step));
        JSONObject bounds = new JSONObject()
                .put("northeast", new JSONObject().put("lat", Math.max(a.latitude, b.latitude)).put("lng", Math.max(a.longitude, b.longitude)))
                .put("southwest", new JSONObject().put("lat", Math.min(a.latitude, b.latitude)).put("lng", Math.min(a.longitude, b.longitude)));
        JSONObject r = new JSONObject().put("bounds", bounds).put("legs", new JSONArray().put(leg))
                .put("overview_polyline", new JSONObject().put("points", points)).put("summary", "").put("warnings", new JSONArray());
        return new JSONObject().put("routes", new JSONArray().put(r)).put("status", "OK");
    }

    private static JSONObject error(String status, String message) throws JSONException {
        return new JSONObject().put("error_message", message).put("routes", new JSONArray()).put("status", status);
    }

    private static LatLng point(String s) {
        String[] p = s.split(",");
        try {
            return p.length == 2 ? new LatLng(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JSONObject location(LatLng p) throws JSONException {
        return new JSONObject().put("lat", p.latitude).put("lng", p.longitude);
    }

    private static String address(LatLng p) {
        return String.format(Locale.US, "%.6f, %.6f", p.latitude, p.longitude);
    }

    // As Google writes them: "850 m", "12.3 km", "1,234 km".
    static String distanceText(double metres) {
        if (metres < 1000) return Math.round(metres) + " m";
        if (metres < 100000) return String.format(Locale.US, "%.1f km", metres / 1000);
        return String.format(Locale.US, "%,d km", Math.round(metres / 1000));
    }

    // As Google writes them: "1 min", "25 mins", "1 hour 5 mins", "2 days 3 hours".
    static String durationText(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0)), hours = minutes / 60;
        if (hours == 0) return unit(minutes, "min");
        if (hours < 24) return unit(hours, "hour") + (minutes % 60 > 0 ? " " + unit(minutes % 60, "min") : "");
        return unit(hours / 24, "day") + (hours % 24 > 0 ? " " + unit(hours % 24, "hour") : "");
    }

    private static String unit(long n, String name) {
        return n + " " + name + (n == 1 ? "" : "s");
    }
}
