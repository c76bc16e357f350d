// Stand-in for Google Places (a service): a rectangle given by its south-west and north-east corners.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class RectangularBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    private RectangularBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /** Throws IllegalArgumentException when southwest lies north of northeast, as the SDK does. */
    public static RectangularBounds newInstance(LatLng southwest, LatLng northeast) {
        if (southwest.latitude > northeast.latitude) {
            throw new IllegalArgumentException("southwest latitude must not exceed northeast latitude");
        }
        return new RectangularBounds(southwest, northeast);
    }
}
