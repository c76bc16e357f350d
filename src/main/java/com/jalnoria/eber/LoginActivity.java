/*
 * Lets a user enter a phone number for a chosen country, asks the server whether that number is
 * registered, and opens the screen the answer calls for. The starting Country comes from the
 * launch intent in onCreate and can be replaced through the country-code picker. Each change
 * resets the length bounds used by both the input filter and validatePhoneNumber. Tapping the OTP
 * button validates the typed number, rewrites the field with the prefix-stripped number and passes
 * it to checkUserRegistered. Its Retrofit callback routes to the password, forgot-password, OTP or
 * registration screen.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.core.content.res.ResourcesCompat;

import com.jalnoria.eber.components.CountryCodeDialog;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.Country;
import com.jalnoria.eber.models.responsemodels.VerificationResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.DialogUtils;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zaincar.client.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dimorinny.floatingtextbutton.FloatingTextButton;

public class LoginActivity extends BaseAppCompatActivity {

    private MyFontTextView countryCodeView;
    private MyFontTextView movingWithView;
    private FloatingActionButton getOtpButton;
    private Country country;
    /**
     * Length bounds of the current country, set together with country; validatePhoneNumber
     * compares the typed text against them.
     */
    private int phoneNumberMinLength;
    private int phoneNumberLength;
    private CountryCodeDialog countryPickerDialog;
    private MyFontEdittextView contactNumberField;

    /**
     * overridePendingTransition has to come right after startActivity so the slide animation
     * applies to this launch.
     */
    private void launchWithSlideTransition(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void launchWithSlideTransitionAlt(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * onCreate reads country right after this call, so the launching intent is expected to carry a
     * Country extra under "country".
     */
    private void loadCountryFromIntent() {
        if (getIntent().getExtras() != null) {
            country = getIntent().getExtras().getParcelable("country");
            phoneNumberLength = country.getPhoneNumberLength();
            phoneNumberMinLength = country.getPhoneNumberMinLength();
            applyPhoneLengthFilter(phoneNumberLength);
        }
    }

    /**
     * The dialog is an anonymous subclass whose onCountrySelected reads the countryPickerDialog
     * field to dismiss itself. The field is therefore assigned before show().
     */
    private void showCountryCodePicker() {
        countryPickerDialog = null;
        countryPickerDialog = new CountryCodeDialog(
                this, CurrentTrip.getInstance().getCountryCodes()) {
            @Override
            public void onCountrySelected(int selectedPosition, ArrayList<Country> countries) {
                country = countries.get(selectedPosition);
                countryCodeView.setText(country.getCountryPhoneCode());
                phoneNumberLength = country.getPhoneNumberLength();
                phoneNumberMinLength = country.getPhoneNumberMinLength();
                // Reapplying the filter keeps the field from accepting more digits than the newly
                // chosen country allows.
                applyPhoneLengthFilter(phoneNumberLength);
                countryPickerDialog.dismiss();
            }
        };
        countryPickerDialog.show();
    }

    /**
     * Replaces any filters the field had with a single LengthFilter. With a maxLength of 9, for
     * example, typing stops accepting characters after the ninth.
     */
    private void applyPhoneLengthFilter(int maxLength) {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxLength);
        contactNumberField.setFilters(filters);
    }

    private void setupSharedElementTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // requestFeature only works before content is added, which is why onCreate calls this
            // method before setContentView.
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            Transition transition = TransitionInflater.from(this)
                    .inflateTransition(R.transition.slide_and_changebounds);
            getWindow().setSharedElementEnterTransition(transition);
        }
    }

    /**
     * Shows a blocking progress dialog, posts the phone and country code as a JSON body, and
     * handles the reply asynchronously on the callback.
     */
    private void checkUserRegistered(final Country countryDetails, final String
            contactNum) {
        DialogUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
        JSONObject object = new JSONObject();
        try {
            object.put("phone", contactNum);
            object.put("country_phone_code", countryDetails.getCountryPhoneCode());
            Call<VerificationResponse> responseCall = ApiClient.getRetrofit().create(ApiInterface.class)
                    .checkUserRegistered(ApiClient.createJsonBody(object));
            responseCall.enqueue(new Callback<VerificationResponse>() {

                @Override
                public void onResponse(Call<VerificationResponse> call,
                                       Response<VerificationResponse> r) {
                    // checkResponse from the base class decides whether the body is usable; only
                    // then is body() read.
                    if (apiManager.checkResponse(r)) {
                        if (r.body().isSuccess()) {
                            DialogUtils.dismissProgressDialog();
                            if (!TextUtils.isEmpty(r.body().getMessage())) {
                                // "102": registered user with a password; "962": registered user without one
                                if (r.body().getMessage().equalsIgnoreCase("102")) {
                                    Intent enterPasswordIntent = new Intent(LoginActivity.this,
                                            EnterPasswordActivity.class);
                                    enterPasswordIntent.putExtra("country", countryDetails);
                                    enterPasswordIntent.putExtra("phone",
                                            contactNumberField.getText().toString().trim());
                                    launchWithSlideTransition(enterPasswordIntent);
                                } else if (r.body().getMessage().equalsIgnoreCase("962")) {
                                    Intent forgotIntent = new Intent(LoginActivity.this,
                                            ForgotPasswordActivity.class);
                                    forgotIntent.putExtra("country", countryDetails);
                                    forgotIntent.putExtra("new", "newUserWithNotPassword");
                                    forgotIntent.putExtra("phone",
                                            contactNumberField.getText().toString().trim());
                                    forgotIntent.putExtra("isOpenForResult", false);
                                    forgotIntent.putExtra("otpForSMS", r.body().getOtpForSMS());
                                    forgotIntent.putExtra("is_verified", false);
                                    startFadeActivity(forgotIntent);
                                }
                            } else if (r.body().isUserSms()) {
                                Intent otpIntent = new Intent(LoginActivity.this, RegisterOtpActivity.class);
                                otpIntent.putExtra("country", countryDetails);
                                otpIntent.putExtra("phone",
                                        contactNumberField.getText().toString().trim());
                                otpIntent.putExtra("isOpenForResult", false);
                                otpIntent.putExtra("otpForSMS", r.body().getOtpForSMS());
                                otpIntent.putExtra("is_verified", false);
                                otpIntent.putExtra("Is_Firebase", "no");
                                startFadeActivity(otpIntent);
                            } else {
                                Intent intentRegister = new Intent(LoginActivity.this,
                                        RegisterActivity.class);
                                intentRegister.putExtra("phone",
                                        contactNumberField.getText().toString().trim());
                                intentRegister.putExtra("is_verified", true);
                                intentRegister.putExtra("login_by", "manual");
                                intentRegister.putExtra("country", countryDetails);
                                launchWithSlideTransitionAlt(intentRegister);
                            }
                        } else {
                            DialogUtils.dismissProgressDialog();
                            DialogUtils.showErrorToast(r.body().getErrorCode(), LoginActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<VerificationResponse> call, Throwable t) {
                    AppLog.logThrowable(LoginActivity.class.getSimpleName(), t);
                    DialogUtils.dismissProgressDialog();
                    // Network or parse failures show the error toast for code 0, since there is no
                    // server error code to use.
                    DialogUtils.showErrorToast(0, LoginActivity.this);
                }
            });
        } catch (JSONException e) {
            AppLog.logException(LoginActivity.class.getSimpleName(), e);
        }
    }

    // Removes the +962 prefix, together with a directly following 0 if present.
    public String stripCountryCodePrefix(String phoneNumberWithPrefix) {
        String strippedNumber;
        // Worked example: typed "0791234567" becomes "+9620791234567", which contains "+9620" and
        // yields "791234567". Typed "791234567" takes the else branch and also yields "791234567".
        if (phoneNumberWithPrefix.contains("+9620")) {
            strippedNumber = phoneNumberWithPrefix.replace("+9620", "");
        } else {
            strippedNumber = phoneNumberWithPrefix.replace("+962", "");
        }
        Log.i("FirebaseTries", strippedNumber.trim());
        Log.i("FirebaseTries", strippedNumber);
        return strippedNumber.trim();
    }

    protected void startFadeActivity(Intent newIntent) {
        startActivity(newIntent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * The emptiness check trims the text, but the range check uses the raw length, so spaces count
     * toward the bounds. With min 9 and max 10, "12345678" (8 chars) gets the range message.
     * Returns true only when no error message was set.
     */
    protected boolean validatePhoneNumber() {
        String errorMessage = null;
        if (TextUtils.isEmpty(contactNumberField.getText().toString().trim())) {
            errorMessage = getString(R.string.msg_enter_number);
            contactNumberField.setError(errorMessage);
            contactNumberField.requestFocus();
        } else if (contactNumberField.getText().toString().length() > phoneNumberLength ||
                contactNumberField.getText().toString().length() < phoneNumberMinLength) {
            errorMessage = getMobileRangeMessage(phoneNumberMinLength,
                    phoneNumberLength);
            contactNumberField.requestFocus();
            contactNumberField.setError(errorMessage);
        }
        return TextUtils.isEmpty(errorMessage);
    }

    @Override
    public void onAdminApproved() { }

    /**
     * Shows or hides the base activity's no-internet dialog as connectivity changes.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onAdminDeclined() { }

    @Override
    public void onNavigationClicked() {
        toggleKeyboard();
        onBackPressed();
    }

    @Override
    public void onGpsConnectionChanged(boolean isEnabled) { }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCountryCode:
                showCountryCodePicker();
                break;
            case R.id.btnGetOtp:
                // Validation runs on the text exactly as typed, before the prefix is stripped.
                toggleKeyboard();
                if (validatePhoneNumber()) {
                    // The field is overwritten with the stripped number, so the request and the
                    // later intents read the same value from it.
                    contactNumberField.setText(stripCountryCodePrefix("+962" +
                            contactNumberField.getText().toString()));
                    checkUserRegistered(country, contactNumberField.getText().toString());
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView because it requests a window feature.
        setupSharedElementTransition();
        setContentView(R.layout.activity_login);
        // The field is looked up before loadCountryFromIntent, because that method applies the
        // length filter to it.
        contactNumberField = findViewById(R.id.etContactNumber);
        loadCountryFromIntent();
        initToolbar();
        toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0f);
        }
        setTitle("");
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_black),
                PorterDuff.Mode.SRC_ATOP);
        countryCodeView = findViewById(R.id.tvCountryCode);
        movingWithView = findViewById(R.id.ivGetMovingWith);
        movingWithView.setText(getString(R.string.text_get_moving_with) +
                " " + getString(R.string.app_name));
        countryCodeView.setOnClickListener(this);
        // Relies on country having been set by loadCountryFromIntent above.
        countryCodeView.setText(country.getCountryPhoneCode());
        getOtpButton = findViewById(R.id.btnGetOtp);
        FloatingTextButton help = findViewById(R.id.btn_help);
        // Each tap initialises the chat SDK with this config and then opens its conversation
        // screen. Any exception is printed and swallowed, so the login screen stays usable.
        help.setOnClickListener(view -> {
            try {
                FreshchatConfig freshchatConfig = new FreshchatConfig(
                        "YOUR_FRESHCHAT_APP_ID",
                        "YOUR_FRESHCHAT_APP_KEY");
                freshchatConfig.setDomain("msdk.freshchat.com");
                Freshchat.getInstance(getApplicationContext()).init(freshchatConfig);
                Freshchat.showConversations(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        getOtpButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are registered on every resume, so the approval and connectivity callbacks
        // above reach this activity whenever it is in the foreground.
        setApprovalListener(this);
        setConnectionListener(this);
    }

}
