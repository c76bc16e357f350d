// Stand-in for Google Places (a service): an area that autocomplete answers should favour.
package com.google.android.libraries.places.api.model;

/** Implemented by {@link RectangularBounds}. */
public interface LocationBias {
}
