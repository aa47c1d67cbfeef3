package com.garneren.pasajero.conductor.Constans;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns a Directions answer into one list of points per route, each point a map with "lat" and
 * "lng" as text, decoded from the polylines of every step of every leg in order.
 */
public class DirectionJSONParser {

    public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes = jObject.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            List<HashMap<String, String>> path = new ArrayList<>();
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            for (int j = 0; j < jLegs.length(); j++) {
                JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    for (LatLng p : PolyUtil.decode(jSteps.getJSONObject(k).getJSONObject("polyline").getString("points"))) {
                        HashMap<String, String> point = new HashMap<>();
                        point.put("lat", Double.toString(p.latitude));
                        point.put("lng", Double.toString(p.longitude));
                        path.add(point);
                    }
                }
            }
            routes.add(path);
        }
        return routes;
    }
}
