/*
 * Shows a full-width, non-cancelable dialog with a title, a message and two buttons, and passes
 * taps on the yes and no buttons to abstract callbacks that a subclass or anonymous instance
 * supplies. All text comes from the constructor, and setMessage can replace the message later.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaincar.client.R;

public abstract class ConfirmDialog extends Dialog implements View.OnClickListener {
    private MyFontButton yesButton, noButton;
    private MyFontTextView messageView;
    private MyAppTitleFontTextView titleView;

    public ConfirmDialog(Context context, String title, String message, String positiveBtn, String negativeBtn) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_big_label);
        titleView = findViewById(R.id.tvDialogLabel);
        messageView = findViewById(R.id.tvDialogMessage);
        yesButton = findViewById(R.id.btnYes);
        yesButton.setText(positiveBtn);
        noButton = findViewById(R.id.btnNo);
        noButton.setText(negativeBtn);
        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        titleView.setText(title);
        messageView.setText(message);
        // Setting the width to MATCH_PARENT and making the window background transparent lets the
        // layout's own shape span the screen width instead of sitting in the default framed box.
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(layoutParams);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Back presses and outside taps do not close the dialog, and onClick never dismisses it,
        // so a callback must call dismiss when the dialog should close.
        this.setCancelable(false);
    }

    public void setMessage(String message) {
        this.messageView.setText(message);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnYes:
                onYesClicked();
                break;
            case R.id.btnNo:
                onNoClicked();
                break;
        }
    }

    public abstract void onYesClicked();

    public abstract void onNoClicked();
}
