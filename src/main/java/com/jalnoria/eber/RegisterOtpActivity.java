/*
 * Shows the number the code went to, then accepts the code either typed and confirmed with the
 * verify button or filled in by an SMS receiver that is registered in onCreate and unregistered in
 * onDestroy. Both paths end in verifyOtp, which compares the trimmed input with the otpForSMS
 * extra. On a match it opens RegisterActivity with the phone, the country and a verified flag,
 * then finishes this screen. The extras must arrive in the starting intent; without them otpForSMS
 * stays null and no input can match.
 */
package com.jalnoria.eber;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.interfaces.OtpListener;
import com.jalnoria.eber.models.datamodels.Country;
import com.zaincar.client.R;

/**
 * Checks the SMS code that the server sent for a new number (otpForSMS), typed by the user or
 * filled in by OtpReader from the incoming SMS, then opens the registration.
 */
public class RegisterOtpActivity extends BaseAppCompatActivity implements OtpListener {

    private MyFontEdittextView otpField;
    private Country country;
    private String phone;
    private String otpForSMS;
    private OtpReader otpReader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_vir);
        initToolbar();
        // The toolbar is made white with no elevation. setElevation exists only from Lollipop,
        // hence the version check, and the navigation icon is tinted black with SRC_ATOP so it
        // shows against the white.
        toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0f);
        }
        setTitle("");
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_black),
                PorterDuff.Mode.SRC_ATOP);
        if (getIntent().getExtras() != null) {
            country = getIntent().getExtras().getParcelable("country");
            phone = getIntent().getExtras().getString("phone");
            otpForSMS = getIntent().getExtras().getString("otpForSMS");
        }
        MyFontTextView messageView = findViewById(R.id.tvOtpMessage);
        // With no country extra the code prefix is empty, so the message shows only a space and
        // the phone.
        messageView.setText(getString(R.string.msg_otp_sent_to,
                (country != null ? country.getCountryPhoneCode() : "") + " " + phone));
        otpField = findViewById(R.id.etOtp);
        findViewById(R.id.btnVerifyOtp).setOnClickListener(this);
        registerOtpReader();
    }

    /**
     * The reader fills in the code from an SMS whose sender contains the app name.
     */
    private void registerOtpReader() {
        otpReader = new OtpReader();
        // The reader gets the standard "pdus" extra key of SMS_RECEIVED broadcasts and a pattern
        // matching four to eight consecutive digits.
        otpReader.smsPduKey = "pdus";
        otpReader.otpPattern = "\\d{4,8}";
        otpReader.setOtpListener(this, getString(R.string.app_name));
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // The SMS broadcast comes from the telephony process, so the receiver must be exported;
        // only the system may send this protected action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(otpReader, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(otpReader, filter);
        }
    }

    @Override
    protected void onDestroy() {
        if (otpReader != null) {
            unregisterReceiver(otpReader);
            // Cleared after unregistering so a second pass cannot unregister the same receiver
            // again, which Android rejects with an exception.
            otpReader = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This activity takes the approval and connection callbacks each time it comes back to the
        // front.
        setApprovalListener(this);
        setConnectionListener(this);
    }

    private void verifyOtp() {
        String otp = otpField.getText().toString().trim();
        // Example: with otpForSMS "4821", the input " 4821 " trims to "4821" and passes; "482" or
        // an empty field shows the error on the field instead.
        if (TextUtils.isEmpty(otp) || !TextUtils.equals(otp, otpForSMS)) {
            showOtpError(getString(R.string.msg_otp_wrong));
            return;
        }
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("is_verified", true);
        intent.putExtra("login_by", "manual");
        intent.putExtra("country", country);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // Finished so that Back from the registration does not return to the code screen.
        finish();
    }

    @Override
    public void onOtpReceived(String otp) {
        if (!TextUtils.isEmpty(otp)) {
            // A code read from the SMS is verified at once, without a tap; if it does not match,
            // the error appears on the filled field.
            otpField.setText(otp);
            verifyOtp();
        }
    }

    public void showOtpError(String message) {
        otpField.setError(message);
        // Focus moves to the field so its error popup is shown and the user can retype.
        otpField.requestFocus();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnVerifyOtp) {
            verifyOtp();
        }
    }

    @Override
    public void onNavigationClicked() {
        toggleKeyboard();
        onBackPressed();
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
    public void onGpsConnectionChanged(boolean isEnabled) {
    }

    @Override
    public void onAdminApproved() {
    }

    @Override
    public void onAdminDeclined() {
    }
}
