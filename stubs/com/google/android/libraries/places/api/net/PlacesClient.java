// Stand-in for Google Places (a service): answers from the backend stand-in's places. It asks the app's
// backend (base URL from com.jalnoria.eber.parse.ApiClient.getBaseUrl()) at "places/autocomplete" and
// "places/details" (see com.jalnoria.backend.Api) on a background thread.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.jalnoria.eber.parse.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PlacesClient {
    private final String key;

    public PlacesClient(String key) {
        this.key = key;
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(final FindAutocompletePredictionsRequest request) {
        return run(new Callable<FindAutocompletePredictionsResponse>() {
            @Override
            public FindAutocompletePredictionsResponse call() throws Exception {
                String path = "places/autocomplete?query=" + encode(request.query == null ? "" : request.query);
                if (request.sessionToken != null) {
                    path += "&session_token=" + encode(request.sessionToken.toString());
                }
                RectangularBounds b = request.locationBias;
                if (b != null) {
                    path += "&sw_lat=" + b.southwest.latitude + "&sw_lng=" + b.southwest.longitude
                            + "&ne_lat=" + b.northeast.latitude + "&ne_lng=" + b.northeast.longitude;
                }
                JSONArray items = get(path).optJSONArray("predictions");
                List<AutocompletePrediction> predictions = new ArrayList<>();
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    String primary = item.optString("primary_text", item.optString("name"));
                    String secondary = item.optString("secondary_text", "");
                    String full = item.optString("full_text", secondary.isEmpty() ? primary : primary + ", " + secondary);
                    predictions.add(new AutocompletePrediction(item.getString("place_id"), full));
                }
                return new FindAutocompletePredictionsResponse(predictions);
            }
        });
    }

    public Task<FetchPlaceResponse> fetchPlace(final FetchPlaceRequest request) {
        return run(new Callable<FetchPlaceResponse>() {
            @Override
            public FetchPlaceResponse call() throws Exception {
                JSONObject place = get("places/details?place_id=" + encode(request.placeId)).getJSONObject("place");
                LatLng latLng = null;
                if (request.fields.contains(Place.Field.LAT_LNG) && place.has("latitude") && place.has("longitude")) {
                    latLng = new LatLng(place.getDouble("latitude"), place.getDouble("longitude"));
                }
                String address = request.fields.contains(Place.Field.ADDRESS) ? place.optString("address", null) : null;
                return new FetchPlaceResponse(new Place(address, latLng));
            }
        });
    }

    private static <T> Task<T> run(final Callable<T> work) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(work.call());
                } catch (Exception e) {
                    // Failures reach listeners as the raw IOException or JSONException. The
                    // library reports server errors as ApiException with a status code.
                    source.setException(e);
                }
            }
        }, "places-client");
        thread.setDaemon(true);
        thread.start();
        return source.getTask();
    }

    /** GET base URL + path with the key; a non-2xx answer or "success": false is an error. */
    private JSONObject get(String path) throws Exception {
        String base = ApiClient.getBaseUrl();
        URL url = new URL(base + (base.endsWith("/") ? "" : "/") + path + "&key=" + encode(key));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            InputStream stream = ok ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; stream != null && (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            String body = out.toString("UTF-8");
            if (!ok) {
                throw new IOException("places request failed: HTTP " + code + " " + body);
            }
            JSONObject json = new JSONObject(body);
            if (!json.optBoolean("success", true)) {
                throw new IOException("places request failed: " + json.optString("error", body));
            }
            return json;
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
