/*
 * Second step of phone login: takes the phone number and country from the launching intent, asks
 * for a password and posts a manual login request. When saveUserData accepts the response, the
 * shared trip singleton is cleared and openNextScreen runs; otherwise the failure is only logged.
 * Forgot password passes the same phone and country on to the reset screen.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.models.datamodels.Country;
import com.jalnoria.eber.models.responsemodels.UserDataResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.DialogUtils;
import com.zaincar.client.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterPasswordActivity extends BaseAppCompatActivity {

    /**
     * Supplied by the previous screen. Its phone code is sent with the login request and passed on
     * to forgot password.
     */
    private Country country;
    private MyFontEdittextView passwordField;
    /**
     * Sent in the request's email field.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_password);
        initToolbar();
        // The toolbar gets a white background, no elevation from API 21 on, a black-tinted
        // navigation icon and an empty title.
        toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0f);
        }
        setTitle("");
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.SRC_ATOP);
        // country and phone stay null when the intent carries no extras.
        readIntentExtras();
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.tvForgotPassword).setOnClickListener(this);
        passwordField = findViewById(R.id.etPassword);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setApprovalListener(this);
        setConnectionListener(this);
    }


    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            country = getIntent().getExtras().getParcelable("country");
            phone = getIntent().getExtras().getString("phone");
        }
    }

    private void openForgotPassword() {
        Intent intent = new Intent(EnterPasswordActivity.this, ForgotPasswordActivity.class);
        // The same phone and country are passed on so the reset screen does not ask for them
        // again.
        intent.putExtra("phone", phone);
        intent.putExtra("country", country);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Approval and GPS callbacks are empty here; this screen reacts only to connectivity changes.
     */
    @Override
    public void onAdminApproved() {

    }

    @Override
    public void onAdminDeclined() {

    }

    @Override
    public void onNetworkConnectionChanged(final boolean isConnected) {
        if (isConnected)
            dismissInternetDialog();
        else
            showInternetDialog();
    }

    @Override
    public void onGpsConnectionChanged(final boolean isEnabled) {

    }

    @Override
    public void onNavigationClicked() {
        // Calls the base class's toggleKeyboard before going back.
        toggleKeyboard();
        onBackPressed();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                // A blank or whitespace-only password shows an inline error and focus. The
                // password that is sent is not trimmed.
                if (TextUtils.isEmpty(passwordField.getText().toString().trim())) {
                    passwordField.setError(getString(R.string.msg_enter_password));
                    passwordField.requestFocus();
                } else {
                    login("manual");
                }
                break;
            case R.id.tvForgotPassword:
                openForgotPassword();
                break;
        }
    }

    /**
     * loginType is sent as login_by; this screen always passes "manual".
     */
    private void login(final String loginType) {
        DialogUtils.showProgressDialog(EnterPasswordActivity.this,
                getResources().getString(R.string.msg_waiting_for_sing_in),
                false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", phone);
            jsonObject.put("password", passwordField.getText().toString());
            jsonObject.put("device_type", "android");
            // The device token, device type and app version are sent with the credentials.
            jsonObject.put("device_token", preferences.getDeviceToken());
            jsonObject.put("login_by", loginType);
            jsonObject.put("country_phone_code", country.getCountryPhoneCode());
            jsonObject.put("app_version", getAppVersion());
            Call<UserDataResponse> responseCall = ApiClient
                    .getRetrofit()
                    .create(ApiInterface.class)
                    .login(ApiClient.createJsonBody(jsonObject));
            responseCall.enqueue(new Callback<UserDataResponse>() {
                @Override
                public void onFailure(Call<UserDataResponse> call,
                                      Throwable throwable) {
                    AppLog.logThrowable(EnterPasswordActivity.class
                            .getSimpleName(), throwable);
                    DialogUtils.dismissProgressDialog();
                    DialogUtils.showErrorToast(0, EnterPasswordActivity.this);
                }

                @Override
                public void onResponse(Call<UserDataResponse> call,
                                       Response<UserDataResponse> response) {
                    if (apiManager.checkResponse(response)) {
                        // Success is decided by saveUserData(body, true, true) returning true, not
                        // by a field read here.
                        if (apiManager.saveUserData(response.body(),
                                true, true)) {
                            // The shared trip singleton is cleared before the next screen opens.
                            CurrentTrip.getInstance().clear();
                            DialogUtils.dismissProgressDialog();
                            openNextScreen();
                        } else {
                            DialogUtils.dismissProgressDialog();
                            // On failure the progress dialog closes and only a log entry is
                            // written here.
                            AppLog.logInfo(EnterPasswordActivity.class.getSimpleName(), "LogIn Failed");
                        }
                    }
                }
            });
        } catch (JSONException e) {
            AppLog.logException(EnterPasswordActivity.class.getSimpleName(), e);
        }
    }
}
