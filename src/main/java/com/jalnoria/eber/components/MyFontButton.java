/*
 * A button for layouts that adds nothing to AppCompatButton.
 */
package com.jalnoria.eber.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's button; it keeps the theme's font.
 */
public class MyFontButton extends AppCompatButton {

    /**
     * Each of the three constructors passes its arguments straight to the matching AppCompatButton
     * constructor.
     */
    public MyFontButton(Context context) {
        super(context);
    }

    public MyFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
