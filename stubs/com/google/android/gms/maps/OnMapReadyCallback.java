// Stand-in for the Google Maps SDK (a renderer): called by MapView.getMapAsync when the map is ready.
package com.google.android.gms.maps;

/** Receives the GoogleMap of a MapView. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
