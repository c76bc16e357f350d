package com.jalnoria.eber.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Address autocompletion through Places: keeps the query and the location bias, and the
 * predictions of the last query.
 */
public class PlacesHelper {

    private static final String TAG = "PlacesHelper";
    private final Context context;
    private final List<AutocompletePrediction> predictions = new ArrayList<>();
    private PlacesClient placesClient;
    private RectangularBounds locationBias;
    private String query;
    private Runnable predictionsListener;

    public PlacesHelper(Context context) {
        // The application context is kept, so the helper holds no activity and can outlive one.
        this.context = context.getApplicationContext();
    }

    /**
     * Sets the text to complete and asks Places for its predictions.
     */
    public void setQuery(String query) {
        this.query = query;
        loadPredictions();
    }

    /**
     * Sets the area that predictions favour and asks again for the current query.
     */
    public void setLocationBias(RectangularBounds locationBias) {
        this.locationBias = locationBias;
        // With no query yet this only stores the bias; the request waits for a query.
        loadPredictions();
    }

    /**
     * Run on the main thread each time the predictions of the current query arrive.
     */
    public void setPredictionsListener(Runnable predictionsListener) {
        this.predictionsListener = predictionsListener;
    }

    /**
     * The predictions of the last answered query (empty before one).
     */
    public List<AutocompletePrediction> getPredictions() {
        // A copy: callers cannot change the stored list, and later answers do not change a list
        // already handed out.
        return new ArrayList<>(predictions);
    }

    private void loadPredictions() {
        // On the first run the key arrives with the settings, after the splash's initialize.
        String key = PreferenceHelper.getInstance(context).getPlacesApiKey();
        // Initialised once and only with a non-empty key; until a key exists no request is made.
        if (!Places.isInitialized() && !TextUtils.isEmpty(key)) {
            Places.initialize(context, key);
        }
        // An empty query sends nothing and keeps the previous predictions.
        if (TextUtils.isEmpty(query) || !Places.isInitialized()) {
            return;
        }
        // Created once Places is initialised, then reused for every request.
        if (placesClient == null) {
            placesClient = Places.createClient(context);
        }
        // The query at request time, compared with the current one when the answer arrives.
        final String requestedQuery = query;
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setQuery(requestedQuery)
                .setLocationBias(locationBias)
                .setSessionToken(CurrentTrip.getInstance().getAutocompleteSessionToken())
                .build();
        placesClient.findAutocompletePredictions(request)
                .addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
                    @Override
                    public void onSuccess(FindAutocompletePredictionsResponse response) {
                        // An answer to an older query is dropped.
                        if (TextUtils.equals(requestedQuery, query)) {
                            predictions.clear();
                            predictions.addAll(response.getAutocompletePredictions());
                            if (predictionsListener != null) {
                                predictionsListener.run();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failure is only logged; the predictions and the listener are left
                        // untouched.
                        AppLog.logException(TAG, e);
                    }
                });
    }
}
