/*
 * Second step of the phone password reset. onCreate reads the country, number and expected code
 * from the intent, then the typed code and new password are checked locally and sent to the
 * server. On success, the screen shows the server's message, opens the password sign-in with the
 * same number and country, and finishes.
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
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.Country;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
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
 * Forgotten password by phone: checks the SMS code and sets the new password on the server, then
 * opens the password sign-in for the same number.
 */
public class OtpVerifyActivity extends BaseAppCompatActivity {

    private MyFontEdittextView otpField, newPasswordField;
    private Country country;
    private String phone;
    /**
     * The code handed over by the previous screen; isValidInput compares the typed code with it.
     */
    private String otpForSMS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verify);
        initToolbar();
        toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        // Toolbar elevation is only available from Lollipop on, hence the version check. Setting
        // it to zero on the white toolbar removes the shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0f);
        }
        setTitle("");
        // Tints the back arrow black so it shows on the white toolbar.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_black),
                PorterDuff.Mode.SRC_ATOP);
        // Without extras, country, phone and otpForSMS all stay null.
        if (getIntent().getExtras() != null) {
            country = getIntent().getExtras().getParcelable("country");
            phone = getIntent().getExtras().getString("phone");
            otpForSMS = getIntent().getExtras().getString("otpForSMS");
        }
        MyFontTextView messageView = findViewById(R.id.tvOtpMessage);
        // The message shows the country code, a space, then the number, and uses an empty code
        // when no country was passed.
        messageView.setText(getString(R.string.msg_otp_sent_to,
                (country != null ? country.getCountryPhoneCode() : "") + " " + phone));
        otpField = findViewById(R.id.etOtp);
        newPasswordField = findViewById(R.id.etNewPassword);
        findViewById(R.id.btnResetPassword).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setApprovalListener(this);
        setConnectionListener(this);
    }

    private boolean isValidInput() {
        String otp = otpField.getText().toString().trim();
        // The typed code is trimmed first. For example, " 1234 " becomes "1234" and passes only if
        // the extra is exactly "1234"; an empty field, or a missing extra, always fails.
        if (TextUtils.isEmpty(otp) || !TextUtils.equals(otp, otpForSMS)) {
            otpField.setError(getString(R.string.msg_otp_wrong));
            otpField.requestFocus();
            return false;
        }
        // The password is not trimmed, so spaces count toward the six-character minimum; "abc12"
        // has five characters and fails.
        if (newPasswordField.getText().toString().length() < 6) {
            newPasswordField.setError(getString(R.string.msg_enter_valid_password));
            newPasswordField.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * The code goes to the server with the new password, so the server checks it too.
     */
    private void setNewPassword() {
        DialogUtils.showProgressDialog(this, getString(R.string.msg_loading), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            // The country comes from the intent, so the request needs the country extra to have
            // been passed.
            jsonObject.put("country_phone_code", country.getCountryPhoneCode());
            // The code is trimmed the same way as in isValidInput, so the server gets the value
            // that was compared.
            jsonObject.put("otp", otpField.getText().toString().trim());
            jsonObject.put("password", newPasswordField.getText().toString());
            Call<IsSuccessResponse> call = ApiClient.getRetrofit().create(ApiInterface.class)
                    .forgotPasswordWithOtp(ApiClient.createJsonBody(jsonObject));
            call.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLog.logThrowable(OtpVerifyActivity.class.getSimpleName(), t);
                }

                @Override
                public void onResponse(Call<IsSuccessResponse> call,
                                       Response<IsSuccessResponse> response) {
                    if (apiManager.checkResponse(response)) {
                        DialogUtils.dismissProgressDialog();
                        if (response.body().isSuccess()) {
                            DialogUtils.showToast(response.body().getMessage(), OtpVerifyActivity.this);
                            openEnterPassword();
                        } else {
                            DialogUtils.showErrorToast(response.body().getErrorCode(),
                                    OtpVerifyActivity.this);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            AppLog.logException(OtpVerifyActivity.class.getSimpleName(), e);
        }
    }

    /**
     * CLEAR_TOP returns to a password screen already below, closing the forgot-password screens.
     */
    private void openEnterPassword() {
        Intent intent = new Intent(this, EnterPasswordActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("country", country);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // finish also closes this screen, so going back from the password screen does not return
        // here.
        finish();
    }

    @Override
    public void onClick(View view) {
        // The && stops the request whenever isValidInput fails.
        if (view.getId() == R.id.btnResetPassword && isValidInput()) {
            setNewPassword();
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
