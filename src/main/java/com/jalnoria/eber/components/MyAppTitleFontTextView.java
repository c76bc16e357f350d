/*
 * A text view for layouts that adds nothing to AppCompatTextView.
 */
package com.jalnoria.eber.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's textview; it keeps the theme's font.
 */
public class MyAppTitleFontTextView extends AppCompatTextView {

    /**
     * Each of the three constructors passes its arguments straight to the matching
     * AppCompatTextView constructor.
     */
    public MyAppTitleFontTextView(Context context) {
        super(context);
    }

    public MyAppTitleFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyAppTitleFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
