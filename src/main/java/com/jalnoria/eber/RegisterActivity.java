/*
 * Collects a new user's details for a phone number fixed by the intent, checks them, and posts
 * them with device data to the register endpoint. readIntentExtras takes the number, country,
 * verified flag and sign-in method from the intent, and the phone field only displays them. If
 * apiManager saves a successful answer, the screen clears CurrentTrip and opens the next screen as
 * after a sign-in; a failed save is only logged.
 */
package com.jalnoria.eber;

import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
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

/**
 * Registers a new user for the phone number checked on the sign-in screen, stores the answer and
 * moves on like a sign-in.
 */
public class RegisterActivity extends BaseAppCompatActivity {

    private MyFontEdittextView firstNameField, lastNameField, emailField, passwordField, phoneField;
    private Country country;
    private String phone;
    /**
     * Defaults to "manual"; an intent extra replaces it only when that extra is non-empty.
     */
    private String loginBy = "manual";
    /**
     * Stays false when the extra is absent, because getBoolean defaults to false.
     */
    private boolean isVerified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initToolbar();
        toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        // Toolbar elevation is only available from Lollipop on; setting it to zero on the white
        // toolbar removes the shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0f);
        }
        setTitle(getString(R.string.text_register));
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_black),
                PorterDuff.Mode.SRC_ATOP);
        readIntentExtras();
        firstNameField = findViewById(R.id.etFirstName);
        lastNameField = findViewById(R.id.etLastName);
        emailField = findViewById(R.id.etEmail);
        passwordField = findViewById(R.id.etPassword);
        phoneField = findViewById(R.id.etRegisterPhone);
        // The number cannot be edited; it is the one passed in from the previous screen.
        phoneField.setEnabled(false);
        if (country != null) {
            // Shown with its country code, for example "+1" and "5550100" display as "+1 5550100";
            // with no country the field stays empty.
            phoneField.setText(country.getCountryPhoneCode() + " " + phone);
        }
        findViewById(R.id.btnRegister).setOnClickListener(this);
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
            isVerified = getIntent().getExtras().getBoolean("is_verified");
            if (!TextUtils.isEmpty(getIntent().getExtras().getString("login_by"))) {
                loginBy = getIntent().getExtras().getString("login_by");
            }
        }
    }

    /**
     * First and last name, a well-formed e-mail and a password of at least 6 characters are
     * required; the first missing one gets the error and the focus.
     */
    private boolean isValidForm() {
        MyFontEdittextView errorField = null;
        String errorMessage = null;
        // Names are trimmed, so a name of only spaces counts as empty; the password is checked
        // untrimmed.
        if (TextUtils.isEmpty(firstNameField.getText().toString().trim())) {
            errorField = firstNameField;
            errorMessage = getString(R.string.msg_enter_name);
        } else if (TextUtils.isEmpty(lastNameField.getText().toString().trim())) {
            errorField = lastNameField;
            errorMessage = getString(R.string.msg_enter_name);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
            errorField = emailField;
            errorMessage = getString(R.string.msg_enter_valid_email);
        } else if (TextUtils.isEmpty(passwordField.getText().toString())) {
            errorField = passwordField;
            errorMessage = getString(R.string.msg_enter_password);
        } else if (passwordField.getText().toString().length() < 6) {
            errorField = passwordField;
            errorMessage = getString(R.string.msg_enter_valid_password);
        }
        if (errorField != null) {
            errorField.setError(errorMessage);
            errorField.requestFocus();
            return false;
        }
        return true;
    }

    private void register() {
        DialogUtils.showProgressDialog(this, getString(R.string.msg_loading), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("first_name", firstNameField.getText().toString().trim());
            jsonObject.put("last_name", lastNameField.getText().toString().trim());
            jsonObject.put("email", emailField.getText().toString().trim());
            jsonObject.put("password", passwordField.getText().toString());
            jsonObject.put("phone", phone);
            // The request needs the country extra, because both its phone code and its name go
            // into the body.
            jsonObject.put("country_phone_code", country.getCountryPhoneCode());
            jsonObject.put("country", country.getCountryName());
            jsonObject.put("login_by", loginBy);
            // Sent as a JSON boolean taken from the intent extra.
            jsonObject.put("is_phone_number_verified", isVerified);
            jsonObject.put("device_type", "android");
            // The device type, token and app version go with the account details in the same body.
            jsonObject.put("device_token", preferences.getDeviceToken());
            jsonObject.put("app_version", getAppVersion());
            Call<UserDataResponse> call = ApiClient.getRetrofit().create(ApiInterface.class)
                    .register(ApiClient.createJsonBody(jsonObject));
            call.enqueue(new Callback<UserDataResponse>() {
                @Override
                public void onFailure(Call<UserDataResponse> call, Throwable t) {
                    AppLog.logThrowable(RegisterActivity.class.getSimpleName(), t);
                }

                @Override
                public void onResponse(Call<UserDataResponse> call,
                                       Response<UserDataResponse> response) {
                    if (apiManager.checkResponse(response)) {
                        // Only when saveUserData accepts the answer are CurrentTrip cleared and
                        // the next screen opened; otherwise the dialog closes and the screen
                        // stays.
                        if (apiManager.saveUserData(response.body(), true, true)) {
                            CurrentTrip.getInstance().clear();
                            DialogUtils.dismissProgressDialog();
                            openNextScreen();
                        } else {
                            DialogUtils.dismissProgressDialog();
                            AppLog.logInfo(RegisterActivity.class.getSimpleName(), "Register Failed");
                        }
                    }
                }
            });
        } catch (JSONException e) {
            AppLog.logException(RegisterActivity.class.getSimpleName(), e);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnRegister) {
            // Nothing is sent until isValidForm passes.
            if (isValidForm()) {
                register();
            }
        }
    }

    @Override
    public void onNavigationClicked() {
        toggleKeyboard();
        onBackPressed();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // The internet dialog follows the connection state.
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onGpsConnectionChanged(boolean isEnabled) {
    }

    @Override
    public void onAdminApproved() {
    }

    @Override
    public void onAdminDeclined() {
    }
}
