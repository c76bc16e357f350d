/*
 * Launch screen logic. On creation it points ApiClient at the base URL stored in preferences,
 * checks the network and sends one settings request. It also records coordinates passed in a geo
 * VIEW intent. When the settings arrive, it plays the splash animation and requires a Stripe
 * public key. It then asks the Play update manager whether an immediate update is offered, and
 * either shows an update dialog or routes to the main screen (no session token) or the next
 * screen, carrying the saved coordinates when present. Network and GPS callbacks also call
 * fetchUserSettings, but settingsRequested lets only the first call send a request, so the retry
 * path restarts the whole process.
 */
package com.jalnoria.eber;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.jalnoria.eber.components.ConfirmDialog;
import com.jalnoria.eber.components.MessageDialog;
import com.jalnoria.eber.models.datamodels.AdminSettings;
import com.jalnoria.eber.models.responsemodels.SettingsDetailsResponse;
import com.jalnoria.eber.models.singleton.AddressUtils;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.utils.AppConstants;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.ConnectionManager;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.zaincar.client.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends BaseAppCompatActivity {
    private ImageView splashImage;
    private AppUpdateManager appUpdateManager;
    /**
     * Counts settings requests sent. It is raised before the first request and never lowered, so
     * every later fetchUserSettings call does nothing.
     */
    int settingsRequested;
    AlertDialog.Builder alertBuilder;
    private ConfirmDialog updateDialog;
    /**
     * Holds the "lat,lng" text parsed from a geo intent in onCreate, or null. Only the update
     * check's success branch reads it, and then opens the next screen with that location.
     */
    private String pendingGeoUri = null;

    private void startAppFlow() {
        // These values must be copied from preferences before any request, because ApiClient
        // builds its calls from baseUrl.
        ApiClient.baseUrl = preferences.getBaseUrl();
        AppConstants.googleApiKey = preferences.getGoogleApiKey();
        // Without a network the request is not sent here; onNetworkConnectionChanged sends it once
        // connectivity returns.
        if (!ConnectionManager.getInstance().isNetworkAvailable()) {
            showInternetDialog();
        } else {
            dismissGpsDialog();
            dismissInternetDialog();
            fetchUserSettings();
        }
    }

    /**
     * Restarts the app by scheduling its own launch intent and then killing the process. If the
     * context, package manager or launch intent is missing, it logs and returns without exiting.
     */
    public static void restartApplication(Context context) {
        try {
            if (context == null) {
                Log.e("TAG", "Was not able to restart application, Context null");
                return;
            }
            PackageManager ptm = context.getPackageManager();
            if (ptm == null) {
                Log.e("TAG", "Was not able to restart application, PM null");
                return;
            }
            Intent mStartActivity = ptm.getLaunchIntentForPackage(
                    context.getPackageName());
            if (mStartActivity == null) {
                Log.e("TAG", "Was not able to restart application, mStartActivity null");
                return;
            }

            // CLEAR_TOP lets the relaunched entry activity replace any copy already on the back
            // stack.
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // CANCEL_CURRENT replaces any earlier pending intent with the same request code, so
            // repeated restarts schedule only the newest launch.
            PendingIntent mPendingIntent = PendingIntent.getActivity(context, 223344, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The alarm fires 100 ms after now, on wall-clock time. It outlives the process, which
            // System.exit then ends, so the app is launched again fresh.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            System.exit(0);
        } catch (Exception ex) {
            Log.e("TAG", "Was not able to restart application");
        }
    }

    private void fetchUserSettings() {
        // The guard makes this method send at most once per process. That is why the error
        // dialog's retry restarts the app rather than calling this again.
        if (this.settingsRequested == 0) {
            this.settingsRequested++;
            JSONObject jsonObject = new JSONObject();
            try {
                // org.json removes a key whose value is null, so user_id is left out entirely when
                // there is no session token.
                jsonObject.put("user_id", !TextUtils.isEmpty(preferences.getSessionToken()) ? preferences.getUserId() : null);
                jsonObject.put("token", preferences.getSessionToken());
                jsonObject.put("app_version", getAppVersion());
                jsonObject.put("device_type", "android");
                ApiClient.getRetrofit().create(ApiInterface.class).getUserSettingDetail(ApiClient.createJsonBody(jsonObject)).enqueue(new Callback<SettingsDetailsResponse>() {
                    @Override
                    public void onFailure(Call<SettingsDetailsResponse> call, Throwable t) {
                        showSettingsErrorDialog();
                        AppLog.logThrowable(BaseAppCompatActivity.class.getSimpleName(), t);
                    }

                    @Override
                    public void onResponse(Call<SettingsDetailsResponse> call, Response<SettingsDetailsResponse> response) {
                        // The animation starts on any response, before the response is checked.
                        AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.splash);
                        set.setTarget(splashImage);
                        set.start();
                        if (apiManager.checkResponse(response)) {
                            apiManager.saveSettings(response.body());
                            // The key is read from preferences after saveSettings has run. An
                            // empty key blocks the app: the dialog's OK button closes every
                            // activity in the task.
                            if (!TextUtils.isEmpty(preferences.getStripePublicKey())) {
                                final AdminSettings adminSettings = response.body().getAdminSettings();
                                // Both update-check listeners fire after onCreate has returned. By
                                // then pendingGeoUri has been set from the launch intent.
                                Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
                                appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                                    @Override
                                    public void onSuccess(AppUpdateInfo appUpdateInfo) {
                                        // 2: update available, 1: immediate update type
                                        if (appUpdateInfo.updateAvailability() == 2 && appUpdateInfo.isUpdateTypeAllowed(1)) {
                                            // The admin's force-update flag decides whether
                                            // declining the dialog exits the app or continues into
                                            // it.
                                            showAppUpdateDialog(appUpdateInfo, adminSettings.isAndroidUserAppForceUpdate());
                                        } else if (TextUtils.isEmpty(preferences.getSessionToken())) {
                                            goToMainActivity();
                                        } else {
                                            if (pendingGeoUri != null) {
                                                openNextScreenWithLocation(pendingGeoUri);
                                            } else {
                                                openNextScreen();
                                            }
                                        }

                                    }
                                });
                                // When the update check fails, routing still goes ahead without
                                // the update prompt, using openNextScreen.
                                appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        AppLog.logThrowable(SplashScreenActivity.class.getSimpleName(), e);
                                        if (TextUtils.isEmpty(preferences.getSessionToken())) {
                                            goToMainActivity();
                                        } else {
                                            openNextScreen();
                                        }
                                    }
                                });
                            }else {
                                // Shown when the Stripe key is empty. The app cannot continue, so
                                // OK closes the task.
                                new MessageDialog(SplashScreenActivity.this, getString(R.string.msg_error_stripe)) {
                                    @Override
                                    public void onOkClicked() {
                                        finishAffinity();
                                    }
                                }.show();
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the update prompt. The negative button reads "exit" when the update is forced, and
     * "not now" otherwise.
     */
    private void showAppUpdateDialog(final AppUpdateInfo appUpdateInfo, boolean appForceUpdate) {
        String forceExit = appForceUpdate ? getResources().getString(R.string.text_exit_caps) : getResources().getString(R.string.text_not_now);
        this.updateDialog = new ConfirmDialog(this, getResources().getString(R.string.text_update_app), getResources().getString(R.string.meg_update_app), getResources().getString(R.string.text_update), forceExit) {
            @Override
            public void onYesClicked() {
                try {
                    // Starts the immediate update with request code 9. onActivityResult closes the
                    // app if that flow does not return RESULT_OK, even when the update was not
                    // forced.
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, SplashScreenActivity.this, 9);

                } catch (IntentSender.SendIntentException e) {
                    AppLog.logException(SplashScreenActivity.class.getSimpleName(), e);
                    // A flow that cannot start goes on as "not now" (or exit) would.
                    onNoClicked();
                }
                dismiss();
            }

            @Override
            public void onNoClicked() {
                dismiss();
                if (appForceUpdate) {
                    finishAffinity();
                } else if (!TextUtils.isEmpty(preferences.getSessionToken())) {
                    openNextScreen();
                } else {
                    goToMainActivity();

                }
            }
        };
        // The activity may already be finishing when the asynchronous update check returns.
        // Showing a dialog on a finishing activity's window would fail.
        if (!isFinishing()) {
            this.updateDialog.show();
        }
    }

    /**
     * Non-cancelable error prompt shown when the settings request fails outright. Its two buttons
     * are restarting the process or leaving for the store listing.
     */
    public void showSettingsErrorDialog() {
        if (!isFinishing()) {
            this.alertBuilder = new AlertDialog.Builder(this);
            this.alertBuilder.create().dismiss();
            this.alertBuilder.setMessage(getResources().getString(R.string.something_wrong));
            this.alertBuilder.setTitle(getResources().getString(R.string.something_wrong_title));
            this.alertBuilder.setCancelable(false);
            this.alertBuilder.setIcon(R.drawable.error);
            this.alertBuilder.setPositiveButton(getResources().getString(R.string.text_re_try), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    try {
                        // Retrying means restarting the process, because fetchUserSettings will
                        // not send a second request in this process.
                        SplashScreenActivity.restartApplication(getApplicationContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            this.alertBuilder.setNegativeButton(getResources().getString(R.string.text_update), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    try {
                        // The market: scheme opens the store app. If no activity handles it,
                        // ActivityNotFoundException falls through to the web listing at the catch
                        // branch.
                        SplashScreenActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + "com.zaincar.client")));
                        finishAffinity();
                    } catch (ActivityNotFoundException e) {
                        SplashScreenActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + "com.zaincar.client")));
                        finishAffinity();
                    }
                }
            });
            alertBuilder.create().show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 9 is the one passed to startUpdateFlowForResult. A cancelled or failed
        // immediate update therefore closes the task.
        if (requestCode == 9 && resultCode != Activity.RESULT_OK) {
            finishAffinity();
        }
    }

    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Places is initialized only when a key is stored. Any null key skips it, while an empty
        // string is still passed on.
        if (preferences.getPlacesApiKey() != null) {
            Places.initialize(this, preferences.getPlacesApiKey());
        }
        setContentView(R.layout.activity_splash_screen);
        splashImage = findViewById(R.id.imageView2);
        // Each launch starts a new autocomplete session token for later place searches.
        CurrentTrip.getInstance().setAutocompleteSessionToken(AutocompleteSessionToken.newInstance());
        // The update manager must exist before startAppFlow, because the settings callback uses
        // it.
        appUpdateManager = AppUpdateManagerFactory.create(this);
        // The request is sent before the intent is parsed below. Its callback cannot run until
        // onCreate returns on the main thread.
        startAppFlow();
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
        AddressUtils addressUtils = AddressUtils.getInstance();
        // Only VIEW intents are examined. Any other action clears the stored address, while a VIEW
        // intent without a usable geo URI leaves the earlier address in place.
        if (Intent.ACTION_VIEW.equals(action)) {
            if (data != null && "geo".equals(data.getScheme())) {
                // "geo:lat,lng" optionally followed by a query part
                String dataString = data.toString();
                // Example: "geo:12.5,77.25?z=10" is cut at "?" to "geo:12.5,77.25", then stripped
                // to "12.5,77.25", which gives lat 12.5 and lng 77.25.
                int queryStart = dataString.indexOf("?");
                String latLngStr = queryStart >= 0 ? dataString.substring(0, queryStart) : dataString;
                latLngStr = latLngStr.replace("geo:", "");
                String[] latLng = latLngStr.split(",");
                // A geo URI without two numbers before its query part (no comma, or a parameter
                // such as ";u=20") is ignored.
                try {
                    double lat = Double.parseDouble(latLng[0]);
                    double lng = Double.parseDouble(latLng[1]);
                    pendingGeoUri = latLngStr;
                    addressUtils.setWhatsappAddress("Location");
                    addressUtils.setWhatsappLatitude(lat);
                    addressUtils.setWhatsappLongitude(lng);
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    // not a location
                }
            }
        } else {
            addressUtils.clearWhatsapp();
        }
        // The device's Android ID is stored on every launch.
        preferences.saveAndroidId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here, once the activity is visible, lets the network, GPS and approval
        // callbacks below reach this screen.
        setApprovalListener(this);
        setConnectionListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onAdminApproved() {
    }

    @Override
    public void onAdminDeclined() {
    }

    /**
     * fetchUserSettings is a no-op after the first call.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isEnable) {
        if (isEnable) {
            dismissInternetDialog();
            fetchUserSettings();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onGpsConnectionChanged(boolean isEnable) {
        // Turning GPS back on also calls fetchUserSettings. This has an effect only if no request
        // has been sent yet.
        if (isEnable) {
            dismissGpsDialog();
            fetchUserSettings();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onNavigationClicked() {
    }
}
