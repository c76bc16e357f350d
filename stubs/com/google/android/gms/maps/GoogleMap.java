// Stand-in for the Google Maps SDK (a renderer): the map of a MapView. It keeps its markers, polylines
// and camera so the code runs and tests can read them; nothing is drawn. Camera changes apply at once.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    /** Test hook: the markers on the map now. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Test hook: the polylines on the map now. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * Padding is ignored here; in the Maps SDK it shifts the controls and the camera centre.
     */
    public void setPadding(int left, int top, int right, int bottom) {
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    /** No taps on this map, so the listener is never called. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void moveCamera(CameraUpdate update) {
        camera = apply(update);
        // The listener is called synchronously here; the SDK calls it after the camera settles.
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        // The callback finishes at once here, not after durationMs as in the SDK.
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** Bounds: centre them, with the largest whole zoom whose world span (360 / 2^zoom degrees) holds them. */
    private CameraPosition apply(CameraUpdate update) {
        if (update.position != null) {
            return update.position;
        }
        LatLngBounds b = update.bounds;
        double span = Math.max(b.northeast.latitude - b.southwest.latitude, b.northeast.longitude - b.southwest.longitude);
        float zoom = span <= 0 ? camera.zoom : (float) Math.max(2, Math.min(21, Math.floor(Math.log(360 / span) / Math.log(2))));
        return new CameraPosition(b.getCenter(), zoom, 0f, 0f);
    }
}
