/*
 * Lets a user recover a password either by email or with a one-time code sent to the phone number
 * passed in by the calling screen. onCreate reads the extras (country, phone and a "new" marker),
 * then shows the email option, the phone option or both, depending on which login methods the
 * stored preferences enable; the new-user marker forces the phone layout. The done button runs
 * validateInput and then posts either an email reset request, which goes to the main screen on
 * success, or an OTP request whose returned code is passed to OtpVerifyActivity with the country
 * and phone. Both requests show a blocking progress dialog, which is dismissed on failure and on
 * any reply that passes checkResponse.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.core.content.res.ResourcesCompat;

import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.Country;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.responsemodels.VerificationResponse;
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
 * Ignores admin approval and GPS changes; it reacts only to network loss, clicks and toolbar
 * navigation.
 */
public class ForgotPasswordActivity extends BaseAppCompatActivity {

    private MyFontTextView helpText;
    private RadioButton emailRadio, phoneRadio;
    private LinearLayout emailLayout, passwordMethodLayout;
    private MyFontEdittextView emailInput, contactNumberInput;
    /**
     * country and phoneNumber come only from the launching intent; they fill the read-only contact
     * field and are the target of the OTP request, so the user cannot type another number.
     */
    private Country country;
    private String phoneNumber;
    /**
     * Copied from preferences in onCreate; together they decide which recovery options are shown.
     */
    private boolean emailLoginEnabled, phoneLoginEnabled;
    /**
     * True only when the "new" extra equals the exact marker string; any other value or a missing
     * extra leaves it false.
     */
    private boolean isNewUser;

    /**
     * A transport failure shows the generic error toast (code 0). A successful reply shows the
     * server's message and then goes to the main activity, so the user leaves this screen only
     * after the reset request has been accepted.
     */
    private void sendForgotPasswordEmail(String email) {
        DialogUtils.showProgressDialog(this,
                getResources().getString(R.string.msg_loading),
                false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
            jsonObject.put("type", 1);
            ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);
            Call<IsSuccessResponse> call = apiInterface.forgotPassword(
                    ApiClient.createJsonBody(jsonObject));
            call.enqueue(new Callback<IsSuccessResponse>() {

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable throwable) {
                    AppLog.logThrowable(ForgotPasswordActivity.class.getSimpleName(), throwable);
                    DialogUtils.dismissProgressDialog();
                    DialogUtils.showErrorToast(0, ForgotPasswordActivity.this);
                }

                @Override
                public void onResponse(Call<IsSuccessResponse> call,
                              Response<IsSuccessResponse> response) {
                    if (apiManager.checkResponse(response)) {
                        if (response.body().isSuccess()) {
                            DialogUtils.dismissProgressDialog();
                            DialogUtils.showToast(response.body().getMessage(),
                                    ForgotPasswordActivity.this);
                            goToMainActivity();
                        } else {
                            DialogUtils.dismissProgressDialog();
                            DialogUtils.showErrorToast(response.body().getErrorCode(),
                                    ForgotPasswordActivity.this);
                        }
                    }
                }

            });
        } catch (JSONException e) {
            AppLog.logException(ForgotPasswordActivity.class.getSimpleName(), e);
        }
    }


    /**
     * The reply's otpForSMS is passed on to OtpVerifyActivity, which takes over the rest of the
     * reset. The callback puts the activity's country field, which is the same object onClick
     * passes in as the parameter.
     */
    private void sendOtpForPassword(final Country country, final String phone) {
        DialogUtils.showProgressDialog(this,
                getResources().getString(R.string.msg_loading),
                false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("country_phone_code", country.getCountryPhoneCode());


            ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);
            Call<VerificationResponse> call = apiInterface.get_otp_for_password(
                    ApiClient.createJsonBody(jsonObject));
            call.enqueue(new Callback<VerificationResponse>() {

                @Override
                public void onFailure(Call<VerificationResponse> call, Throwable throwable) {
                    AppLog.logThrowable(ForgotPasswordActivity.class.getSimpleName(), throwable);
                    DialogUtils.dismissProgressDialog();
                    DialogUtils.showErrorToast(0, ForgotPasswordActivity.this);
                }

                @Override
                public void onResponse(Call<VerificationResponse> call,
                              Response<VerificationResponse> response) {
                    if (apiManager.checkResponse(response)) {
                        if (response.body().isSuccess()) {
                            DialogUtils.dismissProgressDialog();
                            Intent intentToCreatePwd = new Intent(ForgotPasswordActivity.this,
                                    OtpVerifyActivity.class);
                            intentToCreatePwd.putExtra("country", ForgotPasswordActivity.this.country);
                            intentToCreatePwd.putExtra("phone", phone);
                            intentToCreatePwd.putExtra("isOpenForResult", false);
                            // The flags isOpenForResult, is_verified and isFromForgetPassword are
                            // passed with fixed values on this path.
                            intentToCreatePwd.putExtra("otpForSMS",
                                    response.body().getOtpForSMS());
                            intentToCreatePwd.putExtra("is_verified", false);
                            intentToCreatePwd.putExtra("isFromForgetPassword", true);
                            launchWithFade(intentToCreatePwd);
                        } else {
                            DialogUtils.dismissProgressDialog();
                            DialogUtils.showErrorToast(response.body().getErrorCode(),
                                    ForgotPasswordActivity.this);
                        }
                    }
                }
            });

        } catch (JSONException e) {
            AppLog.logException(ForgotPasswordActivity.class.getSimpleName(), e);
        }

    }

    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            // country is read as a Parcelable, so the caller must have put a Parcelable Country
            // under "country". Without extras these fields stay null and false.
            country = getIntent().getExtras().getParcelable("country");
            phoneNumber = getIntent().getExtras().getString("phone");
            // A registered user without a password sets one through the phone code.
            isNewUser = "newUserWithNotPassword".equals(getIntent().getExtras().getString("new"));

        }
    }

    protected void launchWithFade(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    protected boolean validateInput() {
        String errorMessage = null;
        if (emailRadio.isChecked()) {
            if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
                errorMessage = getString(R.string.msg_enter_valid_email);
                emailInput.requestFocus();
                emailInput.setError(errorMessage);
            }
        } else {
            if (!phoneRadio.isChecked()) {
                errorMessage = getString(R.string.msg_select_email_or_phone);
                DialogUtils.showToast(errorMessage, this);
            }
        }
        return errorMessage == null;
    }


    @Override
    public void onAdminApproved() {

    }

    @Override
    public void onAdminDeclined() {
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onGpsConnectionChanged(final boolean isEnable) {
        // DO NOTHING
    }

    @Override
    public void onNavigationClicked() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initToolbar();
        // A white background, no elevation, an empty title and a black-tinted back icon make the
        // toolbar blend into the white screen.
        toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0.0f);
        }
        setTitle("");
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_black),
                PorterDuff.Mode.SRC_ATOP);
        // Must run before the branches below, which read country and phoneNumber to fill the
        // contact field.
        readIntentExtras();
        emailLoginEnabled = preferences.isEmailLoginEnabled();
        phoneLoginEnabled = preferences.isPhoneLoginEnabled();


        contactNumberInput = findViewById(R.id.etContactNumber);
        phoneRadio = findViewById(R.id.rbContactNo);
        passwordMethodLayout = findViewById(R.id.llPassword);
        helpText = findViewById(R.id.tvSelectMethod2);
        emailLayout = findViewById(R.id.llEmail);
        emailRadio = findViewById(R.id.rbEmail);
        emailInput = findViewById(R.id.etUserEmail);
        String helpMsg = getResources().getString(R.string.text_password_help, "https://helpdesk.example/sup");
        // The help string is rendered as HTML, and LinkMovementMethod makes its embedded link
        // tappable.
        helpText.setText(DialogUtils.formatHtml(helpMsg));
        helpText.setMovementMethod(LinkMovementMethod.getInstance());

        // With both methods enabled neither radio starts checked, so validateInput asks the user
        // to choose. The two listeners keep the radios exclusive: checking email unchecks phone,
        // and the phone listener then sets email to true, which it already is, so no further
        // callback fires and the loop ends.
        if (emailLoginEnabled && phoneLoginEnabled) {
            emailLayout.setVisibility(View.VISIBLE);
            passwordMethodLayout.setVisibility(View.VISIBLE);
            emailRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    phoneRadio.setChecked(!isChecked);
                }
            });
            phoneRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    emailRadio.setChecked(!isChecked);
                }
            });
            contactNumberInput.setEnabled(false);
            contactNumberInput.setText(country.getCountryPhoneCode() + " " + phoneNumber);
        } else if (emailLoginEnabled) {
            emailRadio.setChecked(true);
            phoneRadio.setChecked(false);
            emailLayout.setVisibility(View.VISIBLE);
            passwordMethodLayout.setVisibility(View.GONE);
        } else {
            phoneRadio.setChecked(true);
            emailRadio.setChecked(false);
            emailLayout.setVisibility(View.GONE);
            passwordMethodLayout.setVisibility(View.VISIBLE);
            contactNumberInput.setEnabled(false);
            contactNumberInput.setText(country.getCountryPhoneCode() + " " + phoneNumber);
        }
        // Runs after the branches above and overrides their layout: the phone option is shown, the
        // email section is hidden, and the number is filled in read-only.
        if (isNewUser) {
            phoneRadio.setChecked(true);
            emailLayout.setVisibility(View.GONE);
            passwordMethodLayout.setVisibility(View.VISIBLE);
            contactNumberInput.setEnabled(false);
            contactNumberInput.setText(country.getCountryPhoneCode() + " " + phoneNumber);
        }
        findViewById(R.id.btn_done).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setApprovalListener(this);
        setConnectionListener(this);
    }

    @Override
    public void onClick(View v) {
        // Because && short-circuits, validateInput runs only for the done button. The email radio
        // decides the route; otherwise the OTP request uses the country and number from the
        // extras, not the text in the field.
        if (v.getId() == R.id.btn_done && validateInput()) {
            if (emailRadio.isChecked()) {
                sendForgotPasswordEmail(emailInput.getText().toString().trim());
            } else {
                sendOtpForPassword(country, phoneNumber);
            }
        }
    }

}
