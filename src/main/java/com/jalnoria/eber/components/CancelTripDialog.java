package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaincar.client.R;

/**
 * Shown while the requested trip waits for a driver. It cannot be cancelled by back or outside
 * taps; its button asks to cancel the request through onCancelTripClicked.
 */
public abstract class CancelTripDialog extends Dialog implements View.OnClickListener {
    private MyFontButton cancelTripButton;

    public CancelTripDialog(Context context) {
        super(context);
        // This must come before setContentView. Requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_cancel_trip);
        cancelTripButton = findViewById(R.id.btnCancelTrip);
        cancelTripButton.setOnClickListener(this);
        // The layout spans the full width. The transparent background lets the layout's own shape
        // show at the edges.
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(layoutParams);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        // Only the cancel button is registered. The dialog does not dismiss itself; the callback
        // decides.
        if (view.getId() == R.id.btnCancelTrip) {
            onCancelTripClicked();
        }
    }

    public abstract void onCancelTripClicked();
}
