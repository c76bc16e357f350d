/*
 * Asks about internet connectivity in a full-width, non-cancelable dialog with enable, disable and
 * reconnect buttons. Enable and disable taps go to abstract callbacks. Reconnect checks the active
 * network itself and closes the dialog only when a connection is up and the dialog is showing. The
 * check gets the system connectivity service through the Facebook SDK's application context, and
 * it returns false if that lookup throws.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.FacebookSdk;
import com.zaincar.client.R;

public abstract class NetworkDialog extends Dialog implements View.OnClickListener {
    private MyFontButton enableButton, disableButton, reconnectButton;
    private MyFontTextView messageView;

    public NetworkDialog(Context context, String message, String disable, String enable) {
        super(context);
        // If any one of the three strings is null, all three fall back to the default resource
        // strings, so a caller cannot override just one or two of them.
        if (message == null || disable == null || enable == null) {
            message = context.getString(R.string.msg_internet_enable);
            disable = context.getString(R.string.text_no);
            enable = context.getString(R.string.text_yes);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_network_custom);
        disableButton = findViewById(R.id.btnDisable);
        reconnectButton = findViewById(R.id.reconnection);
        messageView = findViewById(R.id.tvDialogMessageEnable);
        disableButton.setText(disable);
        enableButton = findViewById(R.id.btnEnable);
        enableButton.setText(enable);
        messageView.setText(message);
        disableButton.setOnClickListener(this);
        reconnectButton.setOnClickListener(this);
        enableButton.setOnClickListener(this);
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(layoutParams);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.setCancelable(false);
    }

    public void dismissIfConnected() {
        // Called from the reconnect button; while the device is still offline nothing happens and
        // the dialog stays open.
        if (isNetworkAvailable()&&isShowing()){
            dismiss();
        }

    }

    public boolean isNetworkAvailable() {

        try {


            ConnectivityManager connectivityManager = (ConnectivityManager) FacebookSdk.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // True only when an active network exists and reports both available and connected;
            // with no active network the result is false.
            return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
        } catch (Exception e) {

            Log.e("Connectivity Exception", e.getMessage());
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDisable:
                onDisableClicked();
                break;
            case R.id.btnEnable:
                onEnableClicked();
                break;
            case R.id.reconnection:
                dismissIfConnected();
                break;
        }
    }

    public abstract void onEnableClicked();

    public abstract void onDisableClicked();
}
