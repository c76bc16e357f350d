/*
 * Fetches a route between two coordinates from the Google Maps directions endpoint and turns it
 * into a map polyline for a caller-supplied listener. requestDirection builds the query from
 * origin, destination and the stored API key, then enqueues an asynchronous Retrofit call. A
 * response that passes ResponseParser's check has its raw body handed to a PathTask. The task
 * parses the JSON into routes of point maps on a background thread, then builds a styled
 * PolylineOptions on the main thread. It reports that polyline with the raw JSON and request code
 * to the PathListener. On a network, read or parse failure the listener is not called.
 */
package com.jalnoria.eber.directions;

import android.app.Activity;
import android.os.AsyncTask;

import androidx.core.content.res.ResourcesCompat;

import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.parse.ResponseParser;
import com.jalnoria.eber.parse.RoutePathParser;
import com.jalnoria.eber.utils.ApiUrls;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.PreferenceHelper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zaincar.client.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONObject;

/**
 * The activity passed in supplies the preference store at construction and, later, the resources
 * used to color the path.
 */
public class DirectionDrawer {
    private PathListener pathListener;
    private PreferenceHelper preferences;
    private Activity activity;


    public DirectionDrawer(Activity activity, PathListener pathListener) {
        this.pathListener = pathListener;
        this.activity = activity;
        this.preferences = PreferenceHelper.getInstance(activity);
    }

    /**
     * Used to get Path of two location using Api
     *
     * @param source      The location that has latitude and longitude values
     * @param destination The location that has latitude and longitude values
     */
    public void requestDirection(LatLng source, LatLng destination, boolean isToReqDirection) {
        AppLog.logInfo("API_DIRECTION", "called");
        // The request is made only when both points are non-null and the caller passes true;
        // otherwise nothing is sent and the listener never hears back.
        if (source != null && isToReqDirection & destination != null) {
            // Coordinates are sent as "lat,lng" text, so a point at 12.5, 45.25 becomes
            // "12.5,45.25".
            String origin = source.latitude + "," + source.longitude;
            String destinations = destination.latitude + "," + destination.longitude;
            HashMap<String, String> map = new HashMap<>();
            map.put("origin", origin);
            map.put("destination", destinations);
            map.put("key", preferences.getGoogleApiKey());
            // A new Retrofit client for the maps base URL is created on every request.
            ApiInterface apiService = new ApiClient().createRetrofit(
                    ApiUrls.googleMapsUrl).create(ApiInterface.class);

            apiService.getGoogleDirection(map).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call,
                              Throwable throwable) {
                    AppLog.logThrowable(DirectionDrawer.class.getSimpleName(), throwable);
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> r) {
                    if (ResponseParser.getInstance().checkResponse(r)) {
                        try {
                            // Request code 7 is carried through unchanged to onPathReady.
                            new PathTask(7)
                                    .execute(r.body().string());
                        } catch (IOException e) {
                            AppLog.logException(DirectionDrawer.class.getSimpleName(), e);
                        }
                    }
                }
            });
        }
    }

    /**
     * <p>
     * Interface for registering for events related to Path Drawing.
     * </p>
     */
    public interface PathListener {
        void onPathReady(PolylineOptions polylineOptions, String response, int requestCode);
    }

    public class PathTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        int requestCode;
        /**
         * Written in doInBackground and read in onPostExecute, so the listener gets the same JSON
         * that was parsed.
         */
        String responseJson;

        public PathTask(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            // Stays null if the JSON or route parsing throws, which makes onPostExecute skip the
            // listener entirely.
            List<List<HashMap<String, String>>> routes = null;
            try {
                // The raw JSON is kept on this task so onPostExecute can pass it to the
                // listener alongside the polyline.
                responseJson = jsonData[0];

                JSONObject jObject = new JSONObject(responseJson);
                routes = new RoutePathParser().parseRoutes(jObject);
            } catch (Exception e) {
                AppLog.logException("PathDrawOnMap", e);
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            super.onPostExecute(result);
            if (result != null) {
                PolylineOptions lineOptions = null;
                int size = result.size();
                // A fresh PolylineOptions replaces the previous one on each route, so the listener
                // receives only the last route's line; an empty route list still calls the
                // listener, with null options.
                for (int i = 0; i < size; i++) {
                    ArrayList<LatLng> points = new ArrayList<LatLng>();
                    lineOptions = new PolylineOptions();
                    List<HashMap<String, String>> path = result.get(i);
                    int pathSize = path.size();

                    for (int j = 0; j < pathSize; j++) {
                        HashMap<String, String> point = path.get(j);

                        // Each point map must hold "lat" and "lng" as decimal strings for
                        // parseDouble to succeed.
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);
                        points.add(position);
                    }
                    AppLog.logInfo("PATH_POINTS", points.toString());
                    lineOptions.addAll(points);
                    lineOptions.width(15);
                    lineOptions.color(ResourcesCompat.getColor(activity.getResources(),
                            R.color.color_app_blue_path, null));
                }
                pathListener.onPathReady(lineOptions, responseJson, requestCode);

            }
        }
    }
}
