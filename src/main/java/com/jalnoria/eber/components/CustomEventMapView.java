package com.jalnoria.eber.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.google.android.gms.maps.MapView;

/**
 * MapView that keeps its touch gestures: while a finger is on the map, the parent views (a
 * scrolling screen, a sliding panel) are asked not to take the events over, so the map pans.
 */
public class CustomEventMapView extends MapView {

    public CustomEventMapView(Context context) {
        super(context);
    }

    public CustomEventMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        ViewParent parent = getParent();
        if (parent != null) {
            // The masked action keeps pointer-index bits of multi-touch events from hiding DOWN,
            // UP and CANCEL.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    parent.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The request is released on both UP and CANCEL so the parent can scroll
                    // again. Every DOWN must be paired with one of these.
                    parent.requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
        }
        // The event still goes to the map in every case; only the parent's interception changes.
        return super.dispatchTouchEvent(event);
    }
}
