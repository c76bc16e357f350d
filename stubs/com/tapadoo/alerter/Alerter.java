// Stand-in for the Alerter banner library (com.tapadoo.alerter.Alerter): a plain TextView banner at the top
// of the activity's window for 3 s (or until tapped). No animation; one banner shows at a time.
package com.tapadoo.alerter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class Alerter {
    private static TextView current;

    private final Activity activity;
    private final TextView banner;

    private Alerter(Activity activity) {
        this.activity = activity;
        banner = new TextView(activity);
        int pad = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        banner.setPadding(pad, pad, pad, pad);
        banner.setCompoundDrawablePadding(pad);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        banner.setBackgroundColor(Color.rgb(0x3F, 0x51, 0xB5));
        banner.setTextColor(Color.WHITE);
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    public Alerter setText(CharSequence text) {
        banner.setText(text);
        return this;
    }

    public Alerter setIcon(int iconRes) {
        banner.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        return this;
    }

    /** Tints the icon (SRC_ATOP). */
    public Alerter setIconColorFilter(int color) {
        Drawable icon = banner.getCompoundDrawables()[0];
        // Does nothing unless setIcon came first; in Alerter the tint also applies to an icon set
        // later.
        if (icon != null) {
            icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        return this;
    }

    /** Adds the banner to the top of the activity's window, replacing one already shown. */
    public void show() {
        if (activity.isFinishing()) {
            return;
        }
        remove(current);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(banner, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        current = banner;
        final Runnable hide = new Runnable() {
            @Override
            public void run() {
                remove(banner);
            }
        };
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide.run();
            }
        });
        new Handler(Looper.getMainLooper()).postDelayed(hide, 3000);
    }

    /** Test hook: true while a banner is on screen. */
    public static boolean isShowing() {
        return current != null && current.getParent() != null;
    }

    private static void remove(View banner) {
        if (banner != null && banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
    }
}
