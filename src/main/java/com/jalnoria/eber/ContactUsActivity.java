/*
 * Fills the e-mail field from a string resource and the phone field from stored preferences, then
 * routes taps on each contact view through onClick to an external intent or to the Freshchat
 * conversation screen. Before anything is tapped, onCreate identifies the user to Freshchat with
 * the stored external id when one is set.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.freshchat.consumer.sdk.Freshchat;
import com.zaincar.client.R;

/**
 * Contact options: live chat through Freshchat, a Messenger link, e-mail to the shown address and
 * dialling the admin phone.
 */
public class ContactUsActivity extends BaseAppCompatActivity {

    private MyFontEdittextView adminEmailField;
    private MyFontEdittextView adminPhoneField;
    private MyFontTextView thankYouText;
    private MyFontButton liveChatButton;
    private LinearLayout messengerLayout;

    /**
     * Opens the Freshchat conversation list for the application context; any exception is printed
     * and not passed to the caller.
     */
    private void openFreshchat(String slug){
        try {
            Freshchat.showConversations(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the Messenger app's URI scheme first; if startActivity throws, for example with
     * ActivityNotFoundException when no app handles that scheme, the same id is opened as a
     * facebook.com web page.
     */
    private void openMessenger(String url) {

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("fb-messenger://user/" + url)));
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("http://www.facebook.com/" + url)));
        }
    }

    private void populateContactFields() {
        adminEmailField.setText(getResources().getString(
                (R.string.txt_contact_msn)));
        // The phone number comes from preferences, and dialPhone reads preferences again rather
        // than this field.
        adminPhoneField.setText(preferences.getAdminPhone());
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call,
     * so no call permission is needed.
     */
    public void dialPhone(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);


        initToolbar();
        setTitle(getResources().getString(R.string.text_contact_us));

        adminEmailField = findViewById(R.id.etAdminEmail);
        messengerLayout = findViewById(R.id.etMessangerFb);
        thankYouText = findViewById(R.id.tvThankYouFor);
        adminPhoneField = findViewById(R.id.etAdminPhoneNo);

        liveChatButton = findViewById(R.id.btn_golivechat);
        liveChatButton.setOnClickListener(this);

        // The thank-you line shows just the app name.
        thankYouText.setText(getString(R.string.app_name));

        adminEmailField.setOnClickListener(this);
        adminPhoneField.setOnClickListener(this);
        messengerLayout.setOnClickListener(this);
        populateContactFields();
        try {
            // The user is identified only when an external id is stored, with null as the second
            // argument; any failure is printed and the screen still opens.
            if (preferences.getFreshchatExternalId() != null)
            Freshchat.getInstance(getApplicationContext()).identifyUser(preferences.getFreshchatExternalId(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onGpsConnectionChanged(boolean isEnabled) {
        if (isEnabled) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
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
    public void onAdminApproved() {

        onLocationEnabled();
    }

    @Override
    public void onAdminDeclined() {

        onLocationDisabled();
    }

    @Override
    public void onNavigationClicked() {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_golivechat:
                try {
                    openFreshchat("awe");
                } catch (Exception e) {
                }
                break;

            case R.id.etAdminEmail:
                // Mails whatever the e-mail field shows, which is the resource text set in
                // populateContactFields, through ACTION_SENDTO with a mailto: URI.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + adminEmailField.getText())));
                break;

            case R.id.etAdminPhoneNo:
                dialPhone(preferences.getAdminPhone());
                break;

            case R.id.etMessangerFb:
                try {

                    openMessenger("YOUR_FACEBOOK_PAGE_ID");

                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }
}
