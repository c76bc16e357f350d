// Stand-in for Google Places (a service): a request for one place's details.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The place id and the fields wanted. */
public final class FetchPlaceRequest {
    private final String placeId;
    private final List<Place.Field> placeFields;

    private FetchPlaceRequest(String placeId, List<Place.Field> placeFields) {
        this.placeId = placeId;
        this.placeFields = Collections.unmodifiableList(new ArrayList<>(placeFields));
    }

    public static FetchPlaceRequest newInstance(String placeId, List<Place.Field> placeFields) {
        if (placeId == null || placeId.isEmpty()) {
            throw new IllegalArgumentException("Place ID must not be empty.");
        }
        return new FetchPlaceRequest(placeId, placeFields);
    }

    public String getPlaceId() {
        return placeId;
    }

    public List<Place.Field> getPlaceFields() {
        return placeFields;
    }
}
