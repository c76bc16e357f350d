// Stand-in for the Alerter banner library (com.tapadoo.alerter.Alerter): builds a banner for an activity
// and shows it at the top of the window for a while (3 s by default). A plain view, no animation.
package com.tapadoo.alerter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/** create(activity), then setText/setIcon/..., then show(). One banner shows at a time. */
public final class Alerter {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static WeakReference<Alert> current = new WeakReference<>(null);

    private final Activity activity;
    private final Alert alert;
    private long duration = 3000;

    private Alerter(Activity activity) {
        this.activity = activity;
        this.alert = new Alert(activity);
    }

    public static Alerter create(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null");
        }
        return new Alerter(activity);
    }

    public Alerter setTitle(CharSequence title) {
        alert.setTitle(title);
        return this;
    }

    public Alerter setText(CharSequence text) {
        alert.setText(text);
        return this;
    }

    public Alerter setText(int textRes) {
        alert.setText(activity.getString(textRes));
        return this;
    }

    public Alerter setIcon(int iconRes) {
        alert.setIcon(iconRes);
        return this;
    }

    /** Tints the icon (SRC_ATOP); a transparent colour leaves it as it is. */
    public Alerter setIconColorFilter(int color) {
        alert.getIcon().setColorFilter(color);
        return this;
    }

    public Alerter setBackgroundColorInt(int color) {
        alert.setBackgroundColor(color);
        return this;
    }

    public Alerter setDuration(long milliseconds) {
        duration = milliseconds;
        return this;
    }

    /** Adds the banner to the top of the activity's window (replacing one already shown). */
    public Alert show() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        hide();
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        decor.addView(alert, params);
        current = new WeakReference<>(alert);
        alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove(alert);
            }
        });
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                remove(alert);
            }
        }, duration);
        return alert;
    }

    /** True while a banner is on screen. */
    public static boolean isShowing() {
        Alert alert = current.get();
        return alert != null && alert.getParent() != null;
    }

    /** Takes the banner off the screen. */
    public static void hide() {
        Alert alert = current.get();
        if (alert != null) {
            remove(alert);
        }
    }

    private static void remove(Alert alert) {
        if (alert.getParent() instanceof ViewGroup) {
            ((ViewGroup) alert.getParent()).removeView(alert);
        }
    }
}
