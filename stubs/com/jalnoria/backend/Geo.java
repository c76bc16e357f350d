// Part of the backend stand-in (see BackendStub): Google directions and distance-matrix answers in
// Google's JSON shape, worked out from the given points (a straight route at the rules' speed).
package com.jalnoria.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

final class Geo {
    private static final int ROUTE_POINTS = 8;

    private Geo() {
    }

    /** "lat,lng" as two numbers, or null. */
    static double[] parsePoint(String text) {
        // Only "lat,lng" text is read here, and anything else gives null; Google's services also
        // accept a place name or address and geocode it.
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Initial compass bearing in degrees from the first point to the second. */
    static double bearing(double lat1, double lng1, double lat2, double lng2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dLng = Math.toRadians(lng2 - lng1);
        double y = Math.sin(dLng) * Math.cos(phi2);
        double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLng);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** Google's encoded polyline of the points ([lat, lng] pairs). */
    static String encodePolyline(double[][] points) {
        StringBuilder encoded = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, encoded);
            encodeValue(lng - lastLng, encoded);
            lastLat = lat;
            lastLng = lng;
        }
        return encoded.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    /** The address of the seed place within 300 m of the point, else the point as text. */
    static String addressOf(Store store, double[] point) {
        for (JsonElement element : store.list("places")) {
            JsonObject place = element.getAsJsonObject();
            if (Store.haversineKm(point[0], point[1], place.get("latitude").getAsDouble(),
                    place.get("longitude").getAsDouble()) < 0.3) {
                return place.get("name").getAsString() + ", " + place.get("address").getAsString();
            }
        }
        // Addresses come only from seed places within 300 m, else the coordinates as text, rather
        // than from Google's reverse geocoding.
        return String.format(Locale.US, "%.5f, %.5f", point[0], point[1]);
    }

    private static JsonObject textValue(String text, long value) {
        JsonObject item = new JsonObject();
        item.addProperty("text", text);
        item.addProperty("value", value);
        return item;
    }

    private static JsonObject latLng(double[] point) {
        JsonObject item = new JsonObject();
        item.addProperty("lat", point[0]);
        item.addProperty("lng", point[1]);
        return item;
    }

    private static JsonObject distance(double km) {
        return textValue(String.format(Locale.US, "%.1f km", km), Math.round(km * 1000));
    }

    private static JsonObject duration(double minutes) {
        long mins = Math.max(1, Math.round(minutes));
        return textValue(mins + (mins == 1 ? " min" : " mins"), Math.round(minutes * 60));
    }

    /** Directions from origin to destination: one route, one leg, one step per stretch of a straight line. */
    static JsonObject directions(Store store, String originText, String destinationText) {
        double[] origin = parsePoint(originText);
        double[] destination = parsePoint(destinationText);
        JsonObject answer = new JsonObject();
        JsonArray routes = new JsonArray();
        // geocoded_waypoints is always empty here, while Google returns one entry per waypoint.
        answer.add("geocoded_waypoints", new JsonArray());
        answer.add("routes", routes);
        if (origin == null || destination == null) {
            answer.addProperty("status", "INVALID_REQUEST");
            return answer;
        }
        // The route is a straight line of 8 evenly spaced points, giving 7 equal steps, while
        // Google follows roads; durations come from store.minutesFor rather than traffic data.
        double[][] points = new double[ROUTE_POINTS][];
        for (int i = 0; i < ROUTE_POINTS; i++) {
            double f = (double) i / (ROUTE_POINTS - 1);
            points[i] = new double[]{origin[0] + (destination[0] - origin[0]) * f,
                    origin[1] + (destination[1] - origin[1]) * f};
        }
        JsonArray steps = new JsonArray();
        double totalKm = 0;
        for (int i = 0; i + 1 < ROUTE_POINTS; i++) {
            double km = Store.haversineKm(points[i][0], points[i][1], points[i + 1][0], points[i + 1][1]);
            totalKm += km;
            JsonObject step = new JsonObject();
            step.add("distance", distance(km));
            step.add("duration", duration(store.minutesFor(km)));
            step.add("start_location", latLng(points[i]));
            step.add("end_location", latLng(points[i + 1]));
            JsonObject polyline = new JsonObject();
            polyline.addProperty("points", encodePolyline(new double[][]{points[i], points[i + 1]}));
            step.add("polyline", polyline);
            step.addProperty("travel_mode", "DRIVING");
            // Every step carries the same fixed instruction, not Google's turn-by-turn text.
            step.addProperty("html_instructions", "Head on");
            steps.add(step);
        }
        JsonObject leg = new JsonObject();
        leg.add("distance", distance(totalKm));
        leg.add("duration", duration(store.minutesFor(totalKm)));
        leg.addProperty("start_address", addressOf(store, origin));
        leg.addProperty("end_address", addressOf(store, destination));
        leg.add("start_location", latLng(origin));
        leg.add("end_location", latLng(destination));
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        JsonObject overview = new JsonObject();
        overview.addProperty("points", encodePolyline(points));
        route.add("overview_polyline", overview);
        route.addProperty("summary", "Straight route");
        JsonObject bounds = new JsonObject();
        bounds.add("northeast", latLng(new double[]{Math.max(origin[0], destination[0]), Math.max(origin[1], destination[1])}));
        bounds.add("southwest", latLng(new double[]{Math.min(origin[0], destination[0]), Math.min(origin[1], destination[1])}));
        route.add("bounds", bounds);
        routes.add(route);
        answer.addProperty("status", "OK");
        return answer;
    }

    /** The distance matrix of "|"-separated origins and destinations. */
    static JsonObject distanceMatrix(Store store, String originsText, String destinationsText) {
        JsonObject answer = new JsonObject();
        String[] origins = originsText.isEmpty() ? new String[0] : originsText.split("\\|");
        String[] destinations = destinationsText.isEmpty() ? new String[0] : destinationsText.split("\\|");
        JsonArray originAddresses = new JsonArray();
        JsonArray destinationAddresses = new JsonArray();
        JsonArray rows = new JsonArray();
        boolean valid = origins.length > 0 && destinations.length > 0;
        for (String text : destinations) {
            double[] point = parsePoint(text);
            valid &= point != null;
            destinationAddresses.add(point == null ? text : addressOf(store, point));
        }
        for (String originText : origins) {
            double[] origin = parsePoint(originText);
            valid &= origin != null;
            originAddresses.add(origin == null ? originText : addressOf(store, origin));
            JsonArray elements = new JsonArray();
            for (String destinationText : destinations) {
                double[] destination = parsePoint(destinationText);
                JsonObject element = new JsonObject();
                if (origin == null || destination == null) {
                    element.addProperty("status", "NOT_FOUND");
                } else {
                    double km = Store.haversineKm(origin[0], origin[1], destination[0], destination[1]);
                    element.add("distance", distance(km));
                    element.add("duration", duration(store.minutesFor(km)));
                    element.addProperty("status", "OK");
                }
                elements.add(element);
            }
            JsonObject row = new JsonObject();
            row.add("elements", elements);
            rows.add(row);
        }
        answer.add("destination_addresses", destinationAddresses);
        answer.add("origin_addresses", originAddresses);
        answer.add("rows", rows);
        // Any point that fails to parse turns the top-level status into INVALID_REQUEST here,
        // while Google keeps OK and marks only the affected elements NOT_FOUND.
        answer.addProperty("status", valid ? "OK" : "INVALID_REQUEST");
        return answer;
    }
}
