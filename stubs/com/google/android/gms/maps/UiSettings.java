// Stand-in for the Google Maps SDK (a renderer): the map's control switches.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControls, compass = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public boolean isCompassEnabled() {
        return compass;
    }
}
