package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaincar.client.R;

/**
 * Lets the user pick how to pay: payment mode 0 is card and 1 is cash. A mode the settings do not
 * allow is hidden; the choice goes to onPaymentModeSelected and the caller dismisses the dialog.
 */
public abstract class PaymentModeDialog extends Dialog implements View.OnClickListener {
    /**
     * These values go unchanged into the trip's payment_mode. InvoiceFragment treats every mode
     * but 1 as card.
     */
    public static final int PAYMENT_MODE_CARD = 0;
    public static final int PAYMENT_MODE_CASH = 1;
    private MyFontButton cardButton, cashButton, cancelButton;

    public PaymentModeDialog(Context context) {
        super(context);
        // Must precede setContentView, as in PasswordDialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_payment_mode);
        cardButton = findViewById(R.id.btnPaymentCard);
        cashButton = findViewById(R.id.btnPaymentCash);
        cancelButton = findViewById(R.id.btnPaymentModeCancel);
        cardButton.setOnClickListener(this);
        cashButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Full-width window with a transparent background, so the layout draws the frame.
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(layoutParams);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * 1 means the mode is available; any other value hides its button.
     */
    public void setPaymentModes(int isCardAvailable, int isCashAvailable) {
        // With both flags other than 1, only the cancel button is left.
        cardButton.setVisibility(isCardAvailable == 1 ? View.VISIBLE : View.GONE);
        cashButton.setVisibility(isCashAvailable == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnPaymentCard) {
            // A choice does not dismiss; the subclass must close the dialog. Only cancel dismisses
            // it here.
            onPaymentModeSelected(PAYMENT_MODE_CARD);
        } else if (id == R.id.btnPaymentCash) {
            onPaymentModeSelected(PAYMENT_MODE_CASH);
        } else if (id == R.id.btnPaymentModeCancel) {
            dismiss();
        }
    }

    public abstract void onPaymentModeSelected(int paymentModeId);
}
