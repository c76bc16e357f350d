/*
 * Reads the user's referral code from preferences once in onCreate, shows it, and on the share
 * button sends it as plain text through the system chooser, with the app name as the subject and
 * in the message.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalnoria.eber.components.MyFontTextView;
import com.zaincar.client.R;

/**
 * Shows the signed-in user's own referral code and shares it through any app that takes text.
 */
public class ReferralDisplayActivity extends BaseAppCompatActivity {

    private String referralCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_display);
        initToolbar();
        setTitle(getString(R.string.text_referral));
        // Read once here, so the same value is both shown and shared.
        referralCode = preferences.getReferralCode();
        MyFontTextView referralCodeView = findViewById(R.id.tvReferralCode);
        referralCodeView.setText(referralCode);
        findViewById(R.id.btnShareReferral).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setApprovalListener(this);
        setConnectionListener(this);
    }

    private void shareReferralCode() {
        // ACTION_SEND with text/plain lists every app that accepts text, and createChooser shows
        // that list each time instead of a saved default.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_share_referral_code,
                getString(R.string.app_name), referralCode));
        startActivity(Intent.createChooser(shareIntent, getString(R.string.text_referral_share_with_)));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnShareReferral) {
            shareReferralCode();
        }
    }

    @Override
    public void onNavigationClicked() {
        onBackPressed();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // The internet dialog follows the connection state.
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
