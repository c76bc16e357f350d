// Stand-in for the Google Maps SDK (a renderer): MapView is a plain FrameLayout that owns one GoogleMap,
// hands it out through getMapAsync, draws its polylines and markers on a plain background, and turns
// taps and drags into marker/map clicks and camera gestures. No tiles, no network.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * The owner must forward its lifecycle (onCreate ... onDestroy). getMapAsync callbacks are delivered on
 * the main looper once onCreate has run, and never after onDestroy.
 */
public class MapView extends FrameLayout {
    private static final String STATE_CAMERA = "com.google.android.gms.maps.MapView.camera";

    private final GoogleMap map = new GoogleMap(this);
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean created;
    private boolean destroyed;
    private boolean resumed;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    /** Restores the camera saved by onSaveInstanceState and releases waiting getMapAsync callbacks. */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            double[] saved = savedInstanceState.getDoubleArray(STATE_CAMERA);
            if (saved != null && saved.length == 5) {
                map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                        new LatLng(saved[0], saved[1]), (float) saved[2], (float) saved[3],
                        (float) saved[4])));
            }
        }
        created = true;
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
    }

    public void onStart() {
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
    }

    public void onDestroy() {
        destroyed = true;
        resumed = false;
        waiting.clear();
        map.stopAnimation();
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        outState.putDoubleArray(STATE_CAMERA, new double[]{camera.target.latitude,
                camera.target.longitude, camera.zoom, camera.tilt, camera.bearing});
    }

    /** Calls back on the main looper with this view's map (after onCreate). */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (destroyed) {
            return;
        }
        if (created) {
            deliver(callback);
        } else {
            waiting.add(callback);
        }
    }

    /** True between onResume and onPause. */
    public boolean isResumed() {
        return resumed;
    }

    private void deliver(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.onMapReady(map);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        canvas.drawColor(map.getMapType() == GoogleMap.MAP_TYPE_NONE ? Color.WHITE
                : Color.rgb(0xEC, 0xE9, 0xE1));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline polyline : map.getPolylines()) {
            List<LatLng> points = polyline.getPoints();
            if (!polyline.isVisible() || points.size() < 2) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                PointF p = map.toScreen(points.get(i));
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.getMarkers()) {
            if (!marker.isVisible()) {
                continue;
            }
            PointF p = map.toScreen(marker.getPosition());
            BitmapDescriptor icon = marker.getIcon();
            Bitmap bitmap = icon != null ? icon.getBitmap(getContext()) : null;
            if (bitmap != null) {
                canvas.save();
                canvas.rotate(marker.getRotation(), p.x, p.y);
                canvas.drawBitmap(bitmap, p.x - marker.getAnchorU() * bitmap.getWidth(),
                        p.y - marker.getAnchorV() * bitmap.getHeight(), paint);
                canvas.restore();
            } else {
                float hue = icon != null ? icon.getHue() : 0f;
                paint.setColor(Color.HSVToColor(new float[]{hue, 0.85f, 0.9f}));
                canvas.drawCircle(p.x, p.y - 12 * density, 8 * density, paint);
            }
            if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                paint.setTextSize(14 * density);
                paint.setColor(Color.BLACK);
                canvas.drawText(marker.getTitle(), p.x + 10 * density, p.y - 24 * density, paint);
            }
        }
    }

    /** A tap clicks a marker or the map; a drag pans the camera (when scroll gestures are on). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!map.getUiSettings().isScrollGesturesEnabled()) {
                    return true;
                }
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > slop) {
                    dragging = true;
                    map.gestureMoveStarted();
                }
                if (dragging) {
                    CameraPosition camera = map.getCameraPosition();
                    PointF centre = map.toScreen(camera.target);
                    LatLng target = map.fromScreen(centre.x - (event.getX() - lastX),
                            centre.y - (event.getY() - lastY));
                    map.gestureMove(CameraPosition.builder(camera).target(target).build());
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.gestureEnded();
                } else {
                    map.tap(event.getX(), event.getY());
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    map.gestureEnded();
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
