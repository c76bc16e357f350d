// Stand-in for Google Places (a service): an autocomplete query.
package com.google.android.libraries.places.api.net;

import androidx.annotation.Nullable;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.LocationBias;

/** Query text, optional location bias and session token. */
public final class FindAutocompletePredictionsRequest {
    private final String query;
    private final LocationBias locationBias;
    private final AutocompleteSessionToken sessionToken;

    private FindAutocompletePredictionsRequest(Builder builder) {
        query = builder.query;
        locationBias = builder.locationBias;
        sessionToken = builder.sessionToken;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Nullable
    public String getQuery() {
        return query;
    }

    @Nullable
    public LocationBias getLocationBias() {
        return locationBias;
    }

    @Nullable
    public AutocompleteSessionToken getSessionToken() {
        return sessionToken;
    }

    /** Builds a request. */
    public static final class Builder {
        private String query;
        private LocationBias locationBias;
        private AutocompleteSessionToken sessionToken;

        public Builder setQuery(@Nullable String query) {
            this.query = query;
            return this;
        }

        public Builder setLocationBias(@Nullable LocationBias locationBias) {
            this.locationBias = locationBias;
            return this;
        }

        public Builder setSessionToken(@Nullable AutocompleteSessionToken sessionToken) {
            this.sessionToken = sessionToken;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(this);
        }
    }
}
