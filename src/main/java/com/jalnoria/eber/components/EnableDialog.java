/*
 * Shows a full-width, non-cancelable prompt with one message and two buttons, enable and disable,
 * and forwards taps on them to abstract callbacks. It has no title view, and the constructor
 * supplies both button labels.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaincar.client.R;

public abstract class EnableDialog extends Dialog implements View.OnClickListener {
    private MyFontButton enableButton, disableButton;
    private MyFontTextView messageView;

    /**
     * The arguments run message, then the disable label, then the enable label; each label goes on
     * the button of the same name.
     */
    public EnableDialog(Context context, String message, String disable, String enable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_custom_enable);
        messageView = findViewById(R.id.tvDialogMessageEnable);
        disableButton = findViewById(R.id.btnDisable);
        disableButton.setText(disable);
        enableButton = findViewById(R.id.btnEnable);
        enableButton.setText(enable);
        messageView.setText(message);
        disableButton.setOnClickListener(this);
        enableButton.setOnClickListener(this);
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(layoutParams);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        // Taps are only forwarded here. Nothing dismisses the dialog, and setCancelable(false)
        // blocks back and outside-tap dismissal, so an implementation must close the dialog
        // itself.
        switch (view.getId()) {
            case R.id.btnDisable:
                onDisableClicked();
                break;
            case R.id.btnEnable:
                onEnableClicked();
                break;
        }
    }

    public abstract void onEnableClicked();

    public abstract void onDisableClicked();
}
