/*
 * Shows the code fields that the two flags ask for and sends taps by view id to the abstract
 * handlers. errorView is shared between showError and the Continue tap: Continue hides any earlier
 * error before calling onContinueClicked, so an error shown during that call stays visible. The
 * dialog cannot be cancelled, so it closes only when a handler closes it.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.zaincar.client.R;

/**
 * Asks for the codes sent by e-mail and/or SMS; only the fields that were asked for are shown.
 * Continue hands both fields to onContinueClicked, which checks them and closes the dialog.
 */
public abstract class OtpDialog extends Dialog implements View.OnClickListener {
    private MyFontEdittextView emailOtpField, phoneOtpField;
    private MyFontTextView errorView;

    public OtpDialog(Context context, boolean isEmailOtp, boolean isPhoneOtp) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_otp);
        emailOtpField = findViewById(R.id.etEmailOtp);
        phoneOtpField = findViewById(R.id.etPhoneOtp);
        errorView = findViewById(R.id.tvOtpError);
        // A hidden field is still passed to onContinueClicked, so the handler must use the same
        // flags to know which fields to read.
        emailOtpField.setVisibility(isEmailOtp ? View.VISIBLE : View.GONE);
        phoneOtpField.setVisibility(isPhoneOtp ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnOtpContinue).setOnClickListener(this);
        findViewById(R.id.tvRepeatCode).setOnClickListener(this);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Back and outside taps are ignored, so the user cannot leave without a handler closing
        // the dialog.
        setCancelable(false);
    }

    /**
     * Shows the message under the fields, e.g. a wrong code.
     */
    public void showError(String message) {
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnOtpContinue:
                // The old error is hidden first, so only a fresh showError call during
                // onContinueClicked leaves a message on screen.
                errorView.setVisibility(View.GONE);
                onContinueClicked(emailOtpField, phoneOtpField);
                break;
            case R.id.tvRepeatCode:
                onRepeatCodeClicked();
                break;
        }
    }

    public abstract void onRepeatCodeClicked();

    public abstract void onContinueClicked(EditText etEmail, EditText etPhone);
}
