// Stand-in for the Google Maps SDK (a renderer): the map of a MapView. It keeps its markers, polylines,
// camera, padding and settings so the code runs and tests can read them, and the MapView draws them
// (Web Mercator projection, 256 dp tiles at zoom 0).
package com.google.android.gms.maps;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Markers, polylines and the camera of one map. Camera animations run on the main looper and report
 * move-started, move and idle to the listeners, as the SDK does. Test hooks (not in the SDK):
 * {@link #getMarkers()} and {@link #getPolylines()}.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    private static final int DEFAULT_ANIMATION_MS = 1000;

    /** Called when a camera animation ends or is interrupted. */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMarkerClickListener {
        /** Returns true when the click is consumed (no default centring and info window). */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private boolean myLocationEnabled;
    private int nextId;
    private ValueAnimator animator;
    private CancelableCallback animationCallback;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] holder = new Marker[1];
        Marker marker = new Marker("m" + (nextId++), options, redraw(), new Runnable() {
            @Override
            public void run() {
                markers.remove(holder[0]);
                mapView.invalidate();
            }
        });
        holder[0] = marker;
        markers.add(marker);
        mapView.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        final Polyline[] holder = new Polyline[1];
        Polyline polyline = new Polyline("pl" + (nextId++), options, redraw(), new Runnable() {
            @Override
            public void run() {
                polylines.remove(holder[0]);
                mapView.invalidate();
            }
        });
        holder[0] = polyline;
        polylines.add(polyline);
        mapView.invalidate();
        return polyline;
    }

    /** Removes every marker and polyline. */
    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
        for (Polyline polyline : new ArrayList<>(polylines)) {
            polyline.remove();
        }
    }

    /** Test hook: the markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Test hook: the polylines on the map, oldest first. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
        mapView.invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        mapView.invalidate();
    }

    /** Needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION granted, as in the SDK. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && !hasLocationPermission()) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or "
                    + "ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** Jumps to the new camera at once: move-started (developer), move, then idle on the looper. */
    public void moveCamera(CameraUpdate update) {
        CameraPosition target = update.applyTo(this, camera);
        stopAnimation();
        moveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        setCamera(target);
        postIdle();
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_ANIMATION_MS, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, DEFAULT_ANIMATION_MS, callback);
    }

    /**
     * Moves the camera over durationMs on the main looper. A running animation is interrupted first
     * (its callback gets onCancel); this one's callback gets onFinish at the end.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        if (durationMs <= 0) {
            throw new IllegalArgumentException("durationMs must be positive");
        }
        final CameraPosition start = camera;
        final CameraPosition end = update.applyTo(this, camera);
        stopAnimation();
        moveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        animationCallback = callback;
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(durationMs);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animator == valueAnimator) {
                    setCamera(interpolate(start, end, animation.getAnimatedFraction()));
                }
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator != valueAnimator) {
                    return;
                }
                animator = null;
                setCamera(end);
                CancelableCallback finished = animationCallback;
                animationCallback = null;
                if (finished != null) {
                    finished.onFinish();
                }
                postIdle();
            }
        });
        animator = valueAnimator;
        valueAnimator.start();
    }

    /** Interrupts a running camera animation; its callback gets onCancel. */
    public void stopAnimation() {
        ValueAnimator running = animator;
        CancelableCallback cancelled = animationCallback;
        animator = null;
        animationCallback = null;
        if (running != null) {
            running.cancel();
            if (cancelled != null) {
                cancelled.onCancel();
            }
        }
    }

    // ---- used by MapView and CameraUpdateFactory ----

    float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** A gesture moved the camera (MapView touch handling). */
    void gestureMoveStarted() {
        stopAnimation();
        moveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
    }

    void gestureMove(CameraPosition position) {
        setCamera(position);
    }

    void gestureEnded() {
        postIdle();
    }

    /** A tap at view pixel (x, y): a marker click, else a map click. */
    void tap(float x, float y) {
        float radius = 24 * mapView.getResources().getDisplayMetrics().density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (!marker.isVisible()) {
                continue;
            }
            PointF point = toScreen(marker.getPosition());
            if (Math.hypot(point.x - x, point.y - y) <= radius) {
                boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
                if (!consumed) {
                    marker.showInfoWindow();
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    int[] getPadding() {
        return new int[]{paddingLeft, paddingTop, paddingRight, paddingBottom};
    }

    /** World size in pixels at the given zoom. */
    double worldSize(float zoom) {
        return 256.0 * mapView.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitudeOf(double mercatorY) {
        double n = Math.PI - 2 * Math.PI * mercatorY;
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    float viewWidth() {
        return mapView.getWidth() > 0 ? mapView.getWidth()
                : mapView.getResources().getDisplayMetrics().widthPixels;
    }

    float viewHeight() {
        return mapView.getHeight() > 0 ? mapView.getHeight()
                : mapView.getResources().getDisplayMetrics().heightPixels;
    }

    /** View pixel of a point under the current camera (padding moves the centre, bearing rotates). */
    PointF toScreen(LatLng point) {
        double world = worldSize(camera.zoom);
        double dx = (mercatorX(point.longitude) - mercatorX(camera.target.longitude)) * world;
        double dy = (mercatorY(point.latitude) - mercatorY(camera.target.latitude)) * world;
        double angle = Math.toRadians(-camera.bearing);
        double rx = dx * Math.cos(angle) - dy * Math.sin(angle);
        double ry = dx * Math.sin(angle) + dy * Math.cos(angle);
        return new PointF((float) (centerX() + rx), (float) (centerY() + ry));
    }

    /** The point under view pixel (x, y). */
    LatLng fromScreen(float x, float y) {
        double world = worldSize(camera.zoom);
        double rx = x - centerX();
        double ry = y - centerY();
        double angle = Math.toRadians(camera.bearing);
        double dx = rx * Math.cos(angle) - ry * Math.sin(angle);
        double dy = rx * Math.sin(angle) + ry * Math.cos(angle);
        double mx = mercatorX(camera.target.longitude) + dx / world;
        double my = mercatorY(camera.target.latitude) + dy / world;
        return new LatLng(latitudeOf(my), mx * 360.0 - 180.0);
    }

    CameraPosition cameraForBounds(LatLngBounds bounds, int padding) {
        float width = viewWidth() - paddingLeft - paddingRight - 2 * padding;
        float height = viewHeight() - paddingTop - paddingBottom - 2 * padding;
        if (width <= 0 || height <= 0) {
            width = Math.max(width, 1);
            height = Math.max(height, 1);
        }
        double spanX = mercatorX(bounds.northeast.longitude) - mercatorX(bounds.southwest.longitude);
        double spanY = mercatorY(bounds.southwest.latitude) - mercatorY(bounds.northeast.latitude);
        double base = worldSize(0);
        double zoomX = spanX > 0 ? Math.log(width / (spanX * base)) / Math.log(2) : MAX_ZOOM;
        double zoomY = spanY > 0 ? Math.log(height / (spanY * base)) / Math.log(2) : MAX_ZOOM;
        float zoom = clampZoom((float) Math.min(zoomX, zoomY));
        double centreY = (mercatorY(bounds.southwest.latitude) + mercatorY(bounds.northeast.latitude)) / 2;
        LatLng centre = new LatLng(latitudeOf(centreY),
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        return new CameraPosition(centre, zoom, 0, 0);
    }

    // ---- internals ----

    private float centerX() {
        return paddingLeft + (viewWidth() - paddingLeft - paddingRight) / 2f;
    }

    private float centerY() {
        return paddingTop + (viewHeight() - paddingTop - paddingBottom) / 2f;
    }

    private Runnable redraw() {
        return new Runnable() {
            @Override
            public void run() {
                mapView.invalidate();
            }
        };
    }

    private void setCamera(CameraPosition position) {
        camera = new CameraPosition(position.target, clampZoom(position.zoom), position.tilt,
                position.bearing);
        mapView.invalidate();
        if (cameraMoveListener != null) {
            cameraMoveListener.onCameraMove();
        }
    }

    private void moveStarted(int reason) {
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(reason);
        }
    }

    private void postIdle() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (animator == null && cameraIdleListener != null) {
                    cameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    private boolean hasLocationPermission() {
        android.content.Context context = mapView.getContext();
        int pid = Process.myPid();
        int uid = Process.myUid();
        return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pid, uid)
                == PackageManager.PERMISSION_GRANTED
                || context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pid, uid)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static CameraPosition interpolate(CameraPosition from, CameraPosition to, float f) {
        double lat = from.target.latitude + (to.target.latitude - from.target.latitude) * f;
        double lng = from.target.longitude + (to.target.longitude - from.target.longitude) * f;
        float turn = ((to.bearing - from.bearing) % 360f + 540f) % 360f - 180f;
        return new CameraPosition(new LatLng(lat, lng), from.zoom + (to.zoom - from.zoom) * f,
                from.tilt + (to.tilt - from.tilt) * f, from.bearing + turn * f);
    }
}
