/*
 * Turns touches over a RecyclerView into row events for an ItemClickListener, using a
 * GestureDetector to tell taps from long presses. onInterceptTouchEvent passes events to the
 * detector and reports onItemClick when onSingleTapUp returns true. The detector's onLongPress
 * finds the row under the press itself and reports onItemLongClick. Both paths skip when no row is
 * under the touch, the listener is null, or the adapter position is NO_POSITION; events are never
 * consumed.
 */
package com.jalnoria.eber.interfaces;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns taps and long presses on a RecyclerView's rows into ItemClickListener calls.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector gestureDetector;
    private final ItemClickListener clickListener;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView,
                                 final ItemClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // This true value is what onInterceptTouchEvent tests to decide that a tap
                // finished.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickListener != null) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    // NO_POSITION comes back for a row whose adapter position is not known, for
                    // example one being removed, so no event is reported for it.
                    if (position != RecyclerView.NO_POSITION) {
                        clickListener.onItemLongClick(child, position);
                    }
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // The && short-circuits, so the detector only sees events that land on a row while a
        // listener is set; a tap or long press must therefore start on a row.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // A tap on a row is reported, but the event is not consumed, so the row's own views still
        // get it.
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
            int position = recyclerView.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(child, position);
            }
        }
        return false;
    }

    /**
     * Left empty; RecyclerView only calls it after onInterceptTouchEvent returns true, which never
     * happens here.
     */
    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
