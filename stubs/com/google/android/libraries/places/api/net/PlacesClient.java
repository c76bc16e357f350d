// Stand-in for Google Places (a service): the client made by Places.createClient.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

/** Autocomplete and place details; tasks complete on the main looper. */
public interface PlacesClient {
    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(
            FindAutocompletePredictionsRequest request);

    Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request);
}
