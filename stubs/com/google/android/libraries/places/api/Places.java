// Stand-in for Google Places (a service): its answers come from the backend stand-in's places. The client
// asks the app's backend (base URL from com.jalnoria.eber.parse.ApiClient.getBaseUrl()) at
// "places/autocomplete" and "places/details" (see /work/notes/STUB_ENDPOINTS.md) on a background
// thread, and completes each Task on the main looper.
package com.google.android.libraries.places.api;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.jalnoria.eber.parse.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Initialised once with an API key; then hands out clients. */
public final class Places {
    private static volatile String apiKey;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            Thread thread = new Thread(runnable, "places-client");
            thread.setDaemon(true);
            return thread;
        }
    });

    private Places() {
    }

    public static void initialize(@NonNull Context context, @NonNull String key) {
        if (key == null) {
            throw new NullPointerException("API Key must not be null.");
        }
        apiKey = key;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    /** Throws IllegalStateException before initialize. */
    @NonNull
    public static PlacesClient createClient(@NonNull Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new BackendPlacesClient(apiKey);
    }

    /** Reads the places of the backend stand-in over HTTP. */
    private static final class BackendPlacesClient implements PlacesClient {
        private final String key;

        BackendPlacesClient(String key) {
            this.key = key;
        }

        @Override
        public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(
                final FindAutocompletePredictionsRequest request) {
            return run(new Callable<FindAutocompletePredictionsResponse>() {
                @Override
                public FindAutocompletePredictionsResponse call() throws Exception {
                    String query = request.getQuery() == null ? "" : request.getQuery();
                    StringBuilder path = new StringBuilder("places/autocomplete?query=")
                            .append(encode(query));
                    if (request.getSessionToken() != null) {
                        path.append("&session_token=").append(encode(request.getSessionToken().toString()));
                    }
                    if (request.getLocationBias() instanceof RectangularBounds) {
                        RectangularBounds bounds = (RectangularBounds) request.getLocationBias();
                        path.append("&sw_lat=").append(bounds.getSouthwest().latitude)
                                .append("&sw_lng=").append(bounds.getSouthwest().longitude)
                                .append("&ne_lat=").append(bounds.getNortheast().latitude)
                                .append("&ne_lng=").append(bounds.getNortheast().longitude);
                    }
                    JSONObject answer = get(path.toString());
                    JSONArray items = answer.optJSONArray("predictions");
                    List<AutocompletePrediction> predictions = new ArrayList<>();
                    for (int i = 0; items != null && i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        String primary = item.optString("primary_text", item.optString("name"));
                        String secondary = item.optString("secondary_text", "");
                        String full = item.optString("full_text",
                                secondary.isEmpty() ? primary : primary + ", " + secondary);
                        predictions.add(AutocompletePrediction.newInstance(item.getString("place_id"),
                                primary, secondary, full, query));
                    }
                    return FindAutocompletePredictionsResponse.newInstance(predictions);
                }
            });
        }

        @Override
        public Task<FetchPlaceResponse> fetchPlace(final FetchPlaceRequest request) {
            return run(new Callable<FetchPlaceResponse>() {
                @Override
                public FetchPlaceResponse call() throws Exception {
                    JSONObject answer = get("places/details?place_id=" + encode(request.getPlaceId()));
                    JSONObject place = answer.getJSONObject("place");
                    List<Place.Field> fields = request.getPlaceFields();
                    LatLng latLng = null;
                    if (fields.contains(Place.Field.LAT_LNG) && place.has("latitude") && place.has("longitude")) {
                        latLng = new LatLng(place.getDouble("latitude"), place.getDouble("longitude"));
                    }
                    return FetchPlaceResponse.newInstance(Place.newInstance(
                            fields.contains(Place.Field.ID) ? place.optString("place_id", request.getPlaceId()) : null,
                            fields.contains(Place.Field.NAME) ? place.optString("name", null) : null,
                            fields.contains(Place.Field.ADDRESS) ? place.optString("address", null) : null,
                            latLng));
                }
            });
        }

        private <T> Task<T> run(final Callable<T> work) {
            final TaskCompletionSource<T> source = new TaskCompletionSource<>();
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        source.setResult(work.call());
                    } catch (Exception e) {
                        source.setException(e);
                    }
                }
            });
            return source.getTask();
        }

        /** GET base URL + path with the key; a non-2xx answer or "success": false is an error. */
        private JSONObject get(String path) throws IOException, JSONException {
            String base = ApiClient.getBaseUrl();
            if (!base.endsWith("/")) {
                base = base + "/";
            }
            URL url = new URL(base + path + "&key=" + encode(key));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                int code = connection.getResponseCode();
                InputStream stream = code >= 200 && code < 300 ? connection.getInputStream()
                        : connection.getErrorStream();
                String body = read(stream);
                if (code < 200 || code >= 300) {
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

        private static String read(InputStream stream) throws IOException {
            if (stream == null) {
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            stream.close();
            return out.toString("UTF-8");
        }

        private static String encode(String value) throws IOException {
            return URLEncoder.encode(value, "UTF-8");
        }
    }
}
