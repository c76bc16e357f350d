// Stand-in for the FloatingTextButton library (ru.dimorinny.floatingtextbutton): a plain TextView button
// whose title is android:text in the layout.
package ru.dimorinny.floatingtextbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Uses android:text, not the library's app:floating_title.
 */
public class FloatingTextButton extends TextView {
    public FloatingTextButton(Context context) {
        super(context);
    }

    public FloatingTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
