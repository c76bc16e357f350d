package com.jalnoria.eber.interfaces;

import android.view.View;

/**
 * Tap and long press on a RecyclerView row, given as the row view and its adapter position.
 */
public interface ItemClickListener {
    /**
     * position comes from getChildAdapterPosition; RecyclerTouchListener never passes NO_POSITION.
     */
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
