package com.jalnoria.eber.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zaincar.client.R;

/**
 * Progress dialog, toasts and small display helpers shared by the screens.
 */
public class DialogUtils {

    private static final String TAG = "DialogUtils";
    /**
     * Distance unit code from the server: 1 is kilometres, 0 is miles.
     */
    private static final int UNIT_KM = 1;
    private static Dialog progressDialog;

    /**
     * Shows one progress dialog with a spinner and the message; a dialog already shown is closed
     * first, so at most one is up at a time.
     */
    public static void showProgressDialog(Context context, String message, boolean cancelable,
                                          DialogInterface.OnCancelListener cancelListener) {
        dismissProgressDialog();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(0xFFFFFFFF);
        layout.addView(new ProgressBar(context));
        if (!TextUtils.isEmpty(message)) {
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setPadding(padding, 0, 0, 0);
            layout.addView(messageView);
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        try {
            dialog.show();
            progressDialog = dialog;
        } catch (RuntimeException e) {
            AppLog.logException(TAG, e);
        }
    }

    /**
     * Closes the progress dialog if one is shown; does nothing otherwise.
     */
    public static void dismissProgressDialog() {
        Dialog dialog = progressDialog;
        progressDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                // The dialog's window may already be gone with its activity.
                AppLog.logException(TAG, e);
            }
        }
    }

    public static void showToast(String message, Context context) {
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the text of the string resource "error_code_" + code, or a general error text when the
     * code has no string of its own.
     */
    public static void showErrorToast(int errorCode, Context context) {
        if (context == null) {
            return;
        }
        int id = context.getResources().getIdentifier("error_code_" + errorCode, "string",
                context.getPackageName());
        String message = context.getResources().getString(id != 0 ? id : R.string.error_code_unknown);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * True when location is switched on in the system settings (GPS or network provider).
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return manager.isLocationEnabled();
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * True when the active network is connected to the internet.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        android.net.NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return info != null && info.isConnected();
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * Draws any drawable into a bitmap of its intrinsic size (1 x 1 when it has none).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The drawable resource (bitmap or vector) as a bitmap, e.g. for a map marker.
     */
    public static Bitmap getBitmapFromResource(Context context, int drawableId) {
        return drawableToBitmap(ContextCompat.getDrawable(context, drawableId));
    }

    /**
     * The label of the server's distance unit code: 1 is kilometres, anything else miles.
     */
    public static String getDistanceUnit(Context context, int unit) {
        return context.getResources().getString(unit == UNIT_KM ? R.string.text_unit_km
                : R.string.text_unit_mile);
    }

    public static boolean isNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * The day of the month with its English ordinal suffix: 1st, 2nd, 3rd, 4th ... 11th, 12th,
     * 13th ... 21st.
     */
    public static String getDayOfMonthSuffix(int day) {
        if (day >= 11 && day <= 13) {
            return day + "th";
        }
        switch (day % 10) {
            case 1:
                return day + "st";
            case 2:
                return day + "nd";
            case 3:
                return day + "rd";
            default:
                return day + "th";
        }
    }

    public static Spanned formatHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
