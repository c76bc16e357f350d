// Stand-in for Google Places (a service): an autocomplete query.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;

public final class FindAutocompletePredictionsRequest {
    String query;
    RectangularBounds locationBias;
    AutocompleteSessionToken sessionToken;

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final FindAutocompletePredictionsRequest request = new FindAutocompletePredictionsRequest();

        public Builder setQuery(String query) {
            request.query = query;
            return this;
        }

        public Builder setLocationBias(RectangularBounds locationBias) {
            request.locationBias = locationBias;
            return this;
        }

        public Builder setSessionToken(AutocompleteSessionToken sessionToken) {
            request.sessionToken = sessionToken;
            return this;
        }

        /**
         * Returns the builder's own request, so later setter calls still change a request that was
         * already built. The library builds a separate immutable request.
         */
        public FindAutocompletePredictionsRequest build() {
            return request;
        }
    }
}
