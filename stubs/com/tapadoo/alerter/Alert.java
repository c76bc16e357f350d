// Stand-in for the Alerter banner library (com.tapadoo.alerter): the banner view that Alerter.show()
// puts at the top of the activity's window.
package com.tapadoo.alerter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** An icon, an optional title and a text on a coloured strip; a tap hides it. */
public class Alert extends FrameLayout {
    private final ImageView icon;
    private final TextView title;
    private final TextView text;

    public Alert(Context context) {
        super(context);
        int padding = dp(16);
        setBackgroundColor(Color.rgb(0x00, 0x96, 0x88));
        setElevation(dp(6));
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding + statusBarHeight(context), padding, padding);
        icon = new ImageView(context);
        icon.setVisibility(View.GONE);
        row.addView(icon, new LinearLayout.LayoutParams(dp(36), dp(36)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, 0, 0);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setVisibility(View.GONE);
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setVisibility(View.GONE);
        texts.addView(title);
        texts.addView(text);
        row.addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public ImageView getIcon() {
        return icon;
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getText() {
        return text;
    }

    void setTitle(CharSequence value) {
        title.setText(value);
        title.setVisibility(value == null || value.length() == 0 ? View.GONE : View.VISIBLE);
    }

    void setText(CharSequence value) {
        text.setText(value);
        text.setVisibility(value == null || value.length() == 0 ? View.GONE : View.VISIBLE);
    }

    void setIcon(int drawableRes) {
        icon.setImageResource(drawableRes);
        icon.setVisibility(View.VISIBLE);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static int statusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
