package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.zaincar.client.R;

/**
 * A dialog with a title, one text field and two buttons: the password check (ProfileActivity) and
 * the promo code entry (TripFragment). The positive button hands the field to onYesClicked, the
 * negative button calls onCancelClicked, and a back or outside tap (only when cancelable) calls
 * onNoClicked.
 */
public abstract class PasswordDialog extends Dialog implements View.OnClickListener {
    private MyFontEdittextView inputField;

    public PasswordDialog(Context context, String title, String positiveText, String negativeText,
                          String hint, boolean isCancelable) {
        super(context);
        // requestWindowFeature must come before setContentView; Android throws once content has
        // been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_password);
        MyAppTitleFontTextView titleView = findViewById(R.id.tvDialogTitle);
        inputField = findViewById(R.id.etDialogInput);
        MyFontButton positiveButton = findViewById(R.id.btnPositive);
        MyFontButton negativeButton = findViewById(R.id.btnNegative);
        titleView.setText(title);
        inputField.setHint(hint);
        positiveButton.setText(positiveText);
        negativeButton.setText(negativeText);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        // The window spans the full screen width, and its default background is replaced by a
        // transparent one, so only the layout draws the dialog's frame.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setCancelable(isCancelable);
        // Fires on a back press or outside tap only while cancelable. Neither button dismisses the
        // dialog, so each subclass decides when it closes.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                onNoClicked();
            }
        });
    }

    /**
     * Replaces the password input type, e.g. with capital letters for a promo code.
     */
    public void setInputType(int inputType) {
        // TYPE_CLASS_TEXT is always OR-ed in, so callers pass only a variation or flag, e.g.
        // TYPE_TEXT_FLAG_CAP_CHARACTERS.
        inputField.setInputType(InputType.TYPE_CLASS_TEXT | inputType);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPositive:
                onYesClicked(inputField);
                break;
            case R.id.btnNegative:
                onCancelClicked();
                break;
        }
    }

    public abstract void onYesClicked(EditText editText);

    public abstract void onCancelClicked();

    public abstract void onNoClicked();
}
