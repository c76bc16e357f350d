// Stand-in for the Google Maps SDK (a renderer): a marker kept by a GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private LatLng position;
    private final BitmapDescriptor icon;
    private final String title;
    private float anchorU, anchorV;

    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        position = options.position;
        icon = options.icon;
        title = options.title;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Does nothing, since this stub shows no info window. The SDK hides one that is shown.
     */
    public void hideInfoWindow() {
    }

    public void remove() {
        owner.remove(this);
    }
}
