package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaincar.client.R;

/**
 * One-button message dialog. The OK tap goes to onOkClicked, which is responsible for closing it.
 */
public abstract class MessageDialog extends Dialog implements View.OnClickListener {
    private MyFontTextView messageView;

    public MessageDialog(Context context, String message) {
        super(context);
        // This must come before setContentView, or the request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        messageView = findViewById(R.id.tvDialogMessage);
        MyFontButton okButton = findViewById(R.id.btnOk);
        okButton.setOnClickListener(this);
        // The text is set once here. setMessage can change it later, even while the dialog is
        // shown.
        messageView.setText(message);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Back and outside taps are ignored, so the dialog stays until onOkClicked closes it.
        setCancelable(false);
    }

    /**
     * Lets a dialog that is already shown be reused for new text.
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }

    @Override
    public void onClick(View view) {
        // Only the OK button is registered, and the dialog never dismisses itself.
        if (view.getId() == R.id.btnOk) {
            onOkClicked();
        }
    }

    public abstract void onOkClicked();
}
