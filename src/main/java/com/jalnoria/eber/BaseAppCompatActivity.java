/*
 * Abstract base activity that gives its subclasses shared setup, toolbar handling, dialogs and
 * navigation. onCreate colors the status bar, fetches the singletons for API parsing, current
 * trip, addresses, preferences and currency formatting, clamps the font scale, and registers
 * AppReceiver for location-provider changes, approval and decline broadcasts and, before Lollipop,
 * connectivity changes. AppReceiver passes each event to whichever listener was set through
 * setConnectionListener or setApprovalListener, so a screen hears nothing until it sets one.
 * initToolbar must run after the layout is set and before the toolbar helpers that lack null
 * checks. The routing helpers send a user to referral entry, documents or the main drawer, based
 * on status values stored in preferences.
 */
package com.jalnoria.eber;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.jalnoria.eber.interfaces.ApprovalListener;
import com.jalnoria.eber.interfaces.ConnectionListener;
import com.jalnoria.eber.components.ConfirmDialog;
import com.jalnoria.eber.components.EnableDialog;
import com.jalnoria.eber.components.MyAppTitleFontTextView;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.NetworkDialog;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.singleton.AddressUtils;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.parse.ResponseParser;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.ConnectionManager;
import com.jalnoria.eber.utils.CurrencyFormatter;
import com.jalnoria.eber.utils.DialogUtils;
import com.jalnoria.eber.utils.LocaleContextWrapper;
import com.jalnoria.eber.utils.PreferenceHelper;
import com.zaincar.client.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Being abstract, it leaves onNavigationClicked and any interface methods not implemented here to
 * concrete subclasses.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity implements View.OnClickListener,
        ConnectionListener, ApprovalListener {
    /**
     * Holds the runtime subclass's simple name. It is set during construction, so it is ready as a
     * log tag when attachBaseContext runs.
     */
    public String className = this.getClass().getSimpleName();
    protected Toolbar toolbar;
    public ResponseParser apiManager;
    public PreferenceHelper preferences;
    public CurrentTrip currentTrip;
    public AddressUtils addressUtils;
    protected ActionBar actionBar;
    private ImageView toolbarIcon;
    public MyFontButton toolbarButton;
    private ConfirmDialog exitDialog;
    private EnableDialog gpsDialog;
    private NetworkDialog internetDialog;
    /**
     * Stays null until setConnectionListener is called; until then GPS and connectivity broadcasts
     * are ignored.
     */
    private ConnectionListener connectionListener;
    private ApprovalListener approvalListener;
    public MyAppTitleFontTextView titleView;
    public CurrencyFormatter currencyFormatter;
    /**
     * Assigned only on Lollipop and later in onCreate; on older versions it stays null and
     * connectivity arrives as a broadcast instead.
     */
    private ConnectionManager networkMonitor;
    /**
     * One receiver per activity instance, registered in onCreate and unregistered in onDestroy.
     */
    private AppReceiver receiver = new AppReceiver();

    @TargetApi(21)
    private void setStatusBarColor(int color) {
        // Coloring the status bar needs API 21, so older devices skip it. The translucent flag
        // must be cleared and the system-bar-background flag set, or setStatusBarColor has no
        // visible effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(color);
        }
    }

    /**
     * Returns true when either Wi-Fi or mobile reports connected. Mobile info is null-checked,
     * while a null Wi-Fi info throws and is caught, as is any other exception, so those cases
     * yield false.
     */
    public static boolean isNetworkConnected(@NonNull Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isWifi = cm.getNetworkInfo(
                    ConnectivityManager.TYPE_WIFI).isConnected();
            boolean isMobile = (cm
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null)
                    ? cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                    .isConnected()
                    : false;
            return (isWifi || isMobile);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Keeps the listener for receiver events and, when the monitor exists on Lollipop or later,
     * also gives it to the monitor so network callbacks reach the same object. If called before
     * onCreate, the monitor is still null and only the field is set.
     */
    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
        if (networkMonitor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkMonitor.setListener(connectionListener);
        }
    }

    public abstract void onNavigationClicked();

    /**
     * Hides both the toolbar button and icon, so a title shows without a right-side action; call
     * showToolbarButton or showToolbarIcon afterwards to add one. Needs initToolbar first, because
     * titleView is not null-checked.
     */
    public void setTitle(String title) {
        titleView.setText(title);
        toolbarButton.setVisibility(View.GONE);
        toolbarIcon.setVisibility(View.GONE);
    }

    /**
     * With isColor true, resId is loaded as a drawable; with false, as a color. elevation is a
     * dimension resource id, not pixels: any positive value is resolved as a resource, and zero or
     * less removes the shadow. Nothing happens before initToolbar, because toolbar is null then.
     */
    public void setToolbarBackground(boolean isColor, int resId, int elevation) {
        if (toolbar != null) {
            if (isColor) {
                toolbar.setBackground(AppCompatResources.getDrawable(this, resId));
            } else {
                toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), resId, null));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (elevation > 0) {
                    toolbar.setElevation(getResources().getDimensionPixelOffset(elevation));
                } else {
                    toolbar.setElevation(0);
                }
            }
        }
    }

    public void setNavigationIconRes(int resId) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(AppCompatResources.getDrawable(this, resId));
        }
    }

    /**
     * The button and icon are never shown together, so the icon is hidden first. Unlike
     * showToolbarIcon, this has no null checks and needs initToolbar to have run.
     */
    public void showToolbarButton(String text, View.OnClickListener clickListener) {
        toolbarIcon.setVisibility(View.GONE);
        toolbarButton.setVisibility(View.VISIBLE);
        toolbarButton.setOnClickListener(clickListener);
        toolbarButton.setText(text);
    }

    /**
     * A null drawable hides the icon instead of showing an empty one. The null checks make this
     * callable before initToolbar.
     */
    public void showToolbarIcon(Drawable drawable, View.OnClickListener clickListener) {
        if (toolbarButton != null) {
            toolbarButton.setVisibility(View.GONE);
        }
        if (toolbarIcon != null) {
            if (drawable != null) {
                toolbarIcon.setVisibility(View.VISIBLE);
                toolbarIcon.setImageDrawable(drawable);
                toolbarIcon.setOnClickListener(clickListener);
            } else {
                toolbarIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the single-length message when both bounds match, e.g. (10, 10) gives the message with
     * 10; (8, 12) uses the range message with both numbers.
     */
    public String getMobileRangeMessage(int mobileMinimum, int mobileMaximum) {
        if (mobileMaximum == mobileMinimum) {
            return getResources().getString(R.string.msg_please_enter_valid_mobile_number, mobileMaximum);
        } else {
            return getResources().getString(R.string.msg_please_enter_valid_mobile_number_between, mobileMinimum, mobileMaximum);
        }
    }

    @SuppressWarnings("UseRequireInsteadOfGet")
    @Override
    protected void attachBaseContext(Context newBase) {
        AppLog.logInfo(className, PreferenceHelper.getInstance(newBase).getLanguage());
        // This runs before onCreate, so the preferences field is still null and the helper is
        // fetched from newBase. Wrapping the context with the stored language makes every resource
        // of this activity resolve in that locale.
        super.attachBaseContext(LocaleContextWrapper.wrapWithLanguage(newBase, PreferenceHelper.getInstance(newBase).getLanguage()));
    }

    /**
     * Empty hook; subclasses override it to react to location being turned on.
     */
    public void onLocationEnabled() {

    }

    /**
     * Empty hook; subclasses override it to react to location being turned off.
     */
    public void onLocationDisabled() {

    }

    /**
     * Dismiss gps enable dialog.
     */
    protected void dismissGpsDialog() {
        // The reference is cleared only when the dialog was showing, so the next showGpsDialog
        // builds a new one; a dialog that exists but is hidden keeps its reference.
        if (gpsDialog != null && gpsDialog.isShowing()) {
            gpsDialog.dismiss();
            gpsDialog = null;
        }
    }

    /**
     * Dismiss internet dialog.
     */
    protected void dismissInternetDialog() {
        if (internetDialog != null && internetDialog.isShowing()) {
            internetDialog.dismiss();
            internetDialog = null;
        }
    }

    /**
     * Returns this package's versionName, or null after logging when the package lookup fails.
     */
    public String getAppVersion() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException pe) {
            AppLog.logException(BaseAppCompatActivity.class.getName(), pe);
        }
        return null;
    }

    /**
     * Create app settings intent.
     *
     * @return the intent
     */
    protected Intent createAppSettingsIntent() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" URI with this app's name tells the settings screen which app's details to
        // open.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        return intent;
    }

    public void openDocumentActivity(boolean isClickInsideDrawer) {
        Intent documentIntent = new Intent(BaseAppCompatActivity.this,
                DocumentActivity.class);
        // The drawer flag travels as the "is_click_inside_drawer" extra for the document screen to
        // read.
        documentIntent.putExtra("is_click_inside_drawer", isClickInsideDrawer);
        startActivity(documentIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void goToMainActivity() {
        Intent mainIntent = new Intent(BaseAppCompatActivity.this, MainActivity.class);
        // CLEAR_TOP and NEW_TASK, followed by finishAffinity, close every activity of this
        // affinity, so MainActivity is left alone on the stack; logout relies on this after
        // clearing the session.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainIntent);
        finishAffinity();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Start MainDrawerActivity.
     */
    protected void goToMainDrawer() {
        Intent mapIntent = new Intent(BaseAppCompatActivity.this,
                MainDrawerActivity.class);
        // Unlike goToMainActivity, the current activity is not finished; CLEAR_TOP only removes
        // activities above an existing drawer instance.
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mapIntent);
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
    }

    protected void goToMainDrawerWithLocation(String userLocation) {
        Intent mapIntent = new Intent(BaseAppCompatActivity.this,
                MainDrawerActivity.class);
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Same launch as goToMainDrawer, plus the location string as the "location" extra.
        mapIntent.putExtra("location", userLocation);
        startActivity(mapIntent);
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
    }

    protected void goToReferralEnter() {
        Intent intent = new Intent(BaseAppCompatActivity.this,
                ReferralEnterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void toggleKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the keyboard: it opens when hidden and closes when shown.
        inputMethodManager.toggleSoftInput(
                InputMethodManager.SHOW_IMPLICIT, 0);
    }

    @Override
    public void onBackPressed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        View currentFocus = getCurrentFocus();
        // Nothing has focus, so a new View is used just to have a non-null object to ask for a
        // window token.
        if (currentFocus == null) {
            currentFocus = new View(this);
        }
        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);

        super.onBackPressed();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is colored right after super.onCreate, before any subclass sets its
        // layout.
        setStatusBarColor(ResourcesCompat.getColor(getResources(), R.color.color_app_status_bar, null));
        apiManager = ResponseParser.getInstance();
        // The parser singleton is initialized with this activity each time a screen is created.
        apiManager.init(this);
        currentTrip = CurrentTrip.getInstance();
        addressUtils = AddressUtils.getInstance();
        preferences = PreferenceHelper.getInstance(this);
        currencyFormatter = CurrencyFormatter.getInstance(this);
        // Clamped here so any text a subclass inflates after super.onCreate uses the capped scale.
        adjustFontScale(getResources().getConfiguration());
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction("eber.client.CLIENT_DECLINE");
        filter.addAction("eber.client.CLIENT_APPROVED");
        // On Lollipop and later, ConnectionManager reports network changes to this activity, so
        // the receiver's connectivity case only fires on older versions where CONNECTIVITY_ACTION
        // is added to the filter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkMonitor = ConnectionManager.getInstance();
            networkMonitor.register(this);
        } else {
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The three-argument form marks the receiver as not exported, so broadcasts from other
            // apps are not delivered to it.
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    // true hides the icon, false shows it
    public void setToolbarIconHidden(boolean isHidden) {
        if (toolbarIcon != null) {
            toolbarIcon.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Expects the layout to contain appToolbar with the title, icon and button views, so it must
     * run after setContentView. The default title is turned off because titleView shows it, and
     * the up arrow is enabled so the navigation click reaches onNavigationClicked.
     */
    protected void initToolbar() {
        toolbar = findViewById(R.id.appToolbar);
        titleView = toolbar.findViewById(R.id.tvToolbarTitle);
        toolbarIcon = toolbar.findViewById(R.id.ivToolbarIcon);
        toolbarButton = toolbar.findViewById(R.id.btnToolBar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNavigationClicked();
            }
        });
    }

    /**
     * Sends the stored user id and session token. On success it shows the server message, clears
     * the session and returns to MainActivity with the task cleared; on a server refusal it shows
     * the error code's toast, and on network failure an error toast for code 0.
     */
    public void logout() {
        // The progress dialog cannot be cancelled and is dismissed once a checked response arrives
        // or the request fails.
        DialogUtils.showProgressDialog(this, getResources().getString(R.string.msg_waiting_for_log_out), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getSessionToken());
            Call<IsSuccessResponse> responseCall = ApiClient.getRetrofit().create(ApiInterface.class).logout(ApiClient.createJsonBody(jsonObject));
            responseCall.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    // Only after checkResponse passes is the body read, so its fields are used on
                    // a checked response.
                    if (apiManager.checkResponse(response)) {
                        if (response.body().isSuccess()) {
                            DialogUtils.dismissProgressDialog();
                            DialogUtils.showToast(response.body().getMessage(), BaseAppCompatActivity.this);
                            preferences.clearSession();
                            goToMainActivity();
                        } else {
                            DialogUtils.dismissProgressDialog();
                            DialogUtils.showErrorToast(response.body().getErrorCode(), BaseAppCompatActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLog.logThrowable(BaseAppCompatActivity.class.getSimpleName(), t);
                    DialogUtils.dismissProgressDialog();
                    DialogUtils.showErrorToast(0, BaseAppCompatActivity.this);
                }
            });
        } catch (JSONException e) {
            AppLog.logException(MainDrawerActivity.class.getSimpleName(), e);
        }

    }

    public void openNextScreen() {
        // Referral comes first, and only for logged-in users, then documents, then the drawer. For
        // example, referral status 1 with document status 0 opens DocumentActivity with the drawer
        // flag false.
        if (preferences.isLoggedIn() && preferences.getReferralStatus() == 0) {
            goToReferralEnter();
        } else if (preferences.getDocumentStatus() == 0) {
            openDocumentActivity(false);
        } else {
            goToMainDrawer();

        }

    }

    public void adjustFontScale(Configuration configuration) {
        // Only scales above 1.0 are changed, e.g. 1.3 becomes 1.0 and scaledDensity is set equal
        // to density (2.75 stays 2.75), so sp text sizes match dp. The updated configuration is
        // applied to the base context's resources.
        if (configuration.fontScale > 1.0f) {
            configuration.fontScale = 1.0f;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(configuration, metrics);

        }
    }

    /**
     * Follows the same order as openNextScreen; at the drawer step, a null location falls back to
     * goToMainDrawer without the extra.
     */
    public void openNextScreenWithLocation(String location) {
        if (preferences.isLoggedIn() && preferences.getReferralStatus() == 0) {
            goToReferralEnter();
        } else if (preferences.getDocumentStatus() == 0) {
            openDocumentActivity(false);
        } else {
            if (location != null)
                goToMainDrawerWithLocation(location);
            else
                goToMainDrawer();

        }
    }

    public void setApprovalListener(ApprovalListener approvalListener) {
        this.approvalListener = approvalListener;
    }

    /**
     * A non-static inner class, so it reads the activity's listener fields when each broadcast
     * arrives, and listeners set after onCreate still receive events. Unknown or null actions are
     * ignored.
     */
    public class AppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case LocationManager.PROVIDERS_CHANGED_ACTION:
                        if (connectionListener != null) {
                            // GPS state is read again through DialogUtils on every provider
                            // change, not taken from the intent.
                            connectionListener.onGpsConnectionChanged(DialogUtils.isGpsEnabled(context));
                        }
                        break;
                    case "eber.client.CLIENT_APPROVED":
                        if (approvalListener != null) {
                            approvalListener.onAdminApproved();
                        }
                        break;
                    case "eber.client.CLIENT_DECLINE":
                        if (approvalListener != null) {
                            approvalListener.onAdminDeclined();
                        }
                        break;
                    // When the monitor exists, its status is used in place of the static check.
                    case ConnectivityManager.CONNECTIVITY_ACTION:
                        if (connectionListener != null) {
                            // the monitor only exists on Lollipop and later
                            connectionListener.onNetworkConnectionChanged(networkMonitor != null
                                    ? networkMonitor.isConnected() : isNetworkConnected(context));
                        }
                        break;
                }
            }
        }
    }

    protected void showExitDialog(Activity activity) {
        // The activity parameter is captured by the anonymous dialog; Yes closes every activity of
        // that activity's affinity, and No only dismisses the dialog.
        exitDialog = new ConfirmDialog(BaseAppCompatActivity.this, getString(R.string.text_exit_caps), getString(R.string.msg_are_you_sure), getString(R.string.text_yes), getString(R.string.text_no)) {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onYesClicked() {
                exitDialog.dismiss();
                activity.finishAffinity();
            }

            @Override
            public void onNoClicked() {
                exitDialog.dismiss();
            }
        };
        exitDialog.show();
    }

    protected void showGpsDialog() {
        AppLog.logInfo("Dialog", "Open");
        // Returns early so repeated calls do not stack a second dialog on one already showing.
        if (gpsDialog != null && gpsDialog.isShowing()) {
            return;
        }
        gpsDialog = new EnableDialog(this, getString(R.string.msg_gps_enable), getString(R.string.text_no), getString(R.string.text_yes)) {
            @Override
            public void onEnableClicked() {
                // Opening location settings leaves the dialog up; it stays until dismissGpsDialog
                // is called.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }

            @Override
            public void onDisableClicked() {
                // Declining dismisses the dialog, then closes every activity of this affinity.
                dismissGpsDialog();
                finishAffinity();
            }
        };
        // Skips showing while the activity is finishing, since its window may already be going
        // away.
        if (!isFinishing()) {
            gpsDialog.show();
        }
    }

    protected void showInternetDialog() {
        if (internetDialog != null && internetDialog.isShowing()) {
            return;
        }
        // Returns early only when both GPS and the network are on, so the dialog appears if either
        // one is off.
        if (DialogUtils.isGpsEnabled(this) && isNetworkConnected(this)) {
            return;
        }
        internetDialog = new NetworkDialog(this, getString(R.string.msg_internet_enable), getString(R.string.text_no), getString(R.string.text_yes)) {
            @Override
            public void onEnableClicked() {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }

            @Override
            public void onDisableClicked() {
                dismissIfConnected();
                // Declining closes every activity of this affinity after the dialog's own
                // dismissIfConnected.
                finishAffinity();
            }
        };
        if (!isFinishing()) {
            internetDialog.show();
        }
    }

    public void goToSplashScreen() {
        // Starts the splash screen with no flags and without finishing, so this activity stays on
        // the back stack.
        Intent intent = new Intent(this, SplashScreenActivity.class);
        startActivity(intent);
    }

}
