package com.jalnoria.eber.parse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Google directions answer into route points.
 */
public class RoutePathParser {

    /**
     * One list per route, holding the points of all its legs' steps in order; each point is a map
     * with "lat" and "lng" as decimal text.
     */
    public List<List<HashMap<String, String>>> parseRoutes(JSONObject json) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jsonRoutes = json.optJSONArray("routes");
        if (jsonRoutes == null) {
            return routes;
        }
        for (int i = 0; i < jsonRoutes.length(); i++) {
            List<HashMap<String, String>> path = new ArrayList<>();
            JSONArray legs = jsonRoutes.getJSONObject(i).getJSONArray("legs");
            for (int j = 0; j < legs.length(); j++) {
                JSONArray steps = legs.getJSONObject(j).getJSONArray("steps");
                for (int k = 0; k < steps.length(); k++) {
                    String encoded = steps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    for (double[] point : decodePolyline(encoded)) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("lat", Double.toString(point[0]));
                        map.put("lng", Double.toString(point[1]));
                        path.add(map);
                    }
                }
            }
            routes.add(path);
        }
        return routes;
    }

    /**
     * Decodes Google's encoded polyline format into {latitude, longitude} pairs.
     */
    private List<double[]> decodePolyline(String encoded) {
        List<double[]> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] result = decodeValue(encoded, index);
            lat += result[0];
            result = decodeValue(encoded, result[1]);
            lng += result[0];
            index = result[1];
            points.add(new double[]{lat / 1E5, lng / 1E5});
        }
        return points;
    }

    /**
     * Reads one signed value starting at index; returns {value, next index}.
     */
    private int[] decodeValue(String encoded, int index) {
        int shift = 0;
        int result = 0;
        int b;
        do {
            b = encoded.charAt(index++) - 63;
            result |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20 && index < encoded.length());
        int value = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
        return new int[]{value, index};
    }
}
