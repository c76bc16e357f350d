// Stand-in for the Google Maps SDK (a renderer): a camera change, made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Computes the camera that results from applying this change to a map's current camera. */
public final class CameraUpdate {
    interface Change {
        CameraPosition apply(GoogleMap map, CameraPosition current);
    }

    private final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }

    CameraPosition applyTo(GoogleMap map, CameraPosition current) {
        return change.apply(map, current);
    }
}
