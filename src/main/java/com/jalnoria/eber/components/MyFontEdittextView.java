/*
 * An edit text for layouts that adds nothing to AppCompatEditText.
 */
package com.jalnoria.eber.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's edittext; it keeps the theme's font.
 */
public class MyFontEdittextView extends AppCompatEditText {

    /**
     * Each of the three constructors passes its arguments straight to the matching
     * AppCompatEditText constructor.
     */
    public MyFontEdittextView(Context context) {
        super(context);
    }

    public MyFontEdittextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFontEdittextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
