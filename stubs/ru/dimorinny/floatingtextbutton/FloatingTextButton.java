// Stand-in for the FloatingTextButton library (ru.dimorinny.floatingtextbutton): a plain rounded,
// raised button with a title (android:text in the layout, or setTitle) and an optional left icon.
package ru.dimorinny.floatingtextbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A FrameLayout holding one TextView; clicks go to the listener set on this view. */
public class FloatingTextButton extends FrameLayout {
    private TextView titleView;
    private GradientDrawable background;

    public FloatingTextButton(Context context) {
        super(context);
        init(context, null);
    }

    public FloatingTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FloatingTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        float density = getResources().getDisplayMetrics().density;
        TypedValue accent = new TypedValue();
        int color = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT
                ? accent.data : Color.rgb(0x21, 0x96, 0xF3);
        background = new GradientDrawable();
        background.setCornerRadius(24 * density);
        background.setColor(color);
        titleView = new TextView(context);
        titleView.setBackground(background);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setMinHeight(Math.round(48 * density));
        titleView.setCompoundDrawablePadding(Math.round(8 * density));
        int horizontal = Math.round(16 * density);
        titleView.setPadding(horizontal, 0, horizontal, 0);
        titleView.setElevation(6 * density);
        titleView.setClickable(false);
        titleView.setDuplicateParentStateEnabled(true);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        int pad = Math.round(6 * density);
        setPadding(pad, pad, pad, pad);
        setClipToPadding(false);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            CharSequence text = array.getText(0);
            array.recycle();
            setTitle(text == null ? null : text.toString());
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public String getTitle() {
        CharSequence text = titleView.getText();
        return text == null ? null : text.toString();
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public int getTitleColor() {
        return titleView.getCurrentTextColor();
    }

    /** The button's fill colour. */
    @Override
    public void setBackgroundColor(int color) {
        background.setColor(color);
    }

    public void setLeftIconDrawable(Drawable drawable) {
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
    }
}
