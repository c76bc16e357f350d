/*
 * Shows the user's points balance and three purchase tiers, each started by tapping its layout.
 * onClick parses the displayed balance and checks it against the tier's threshold of 1500, 2250 or
 * 5250. It also requires more than 20 seconds since the last tap that sent a request.
 * purchasePoints then posts the tier number, and on success the returned balance is displayed and
 * saved to preferences. The balance TextView is the only source of the amount checked, so it must
 * hold integer text.
 */
package com.jalnoria.eber;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoria.eber.models.responsemodels.PointsWalletResponse;
import com.tapadoo.alerter.Alerter;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.parse.ResponseParser;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.DialogUtils;
import com.zaincar.client.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PointsActivity extends BaseAppCompatActivity {
    private LinearLayout layoutTier1, layoutTier2, layoutTier3;
    /**
     * Its text is parsed with Integer.parseInt on every tier tap, which throws
     * NumberFormatException if the text is not a whole number.
     */
    TextView balanceView;
    TextView welcomeView;
    /**
     * Starting at 0 means the first tap passes the time check, since the current time in
     * milliseconds is far above 20000.
     */
    long lastPurchaseTime = 0;

    /**
     * Sends the tier as "method", with a value of 1, 2 or 3, along with the user id and session
     * token. The progress dialog is cancelable and is dismissed in the success and flagged-failure
     * branches after checkResponse. On success, an Alerter banner and toasts confirm the purchase.
     */
    private void purchasePoints(int tier) {
        DialogUtils.showProgressDialog(this, getResources().getString(
                R.string.msg_loading), true, null);


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getSessionToken());
            jsonObject.put("method", tier);
            Call<PointsWalletResponse> callPayment = ApiClient.getRetrofit()
                    .create(ApiInterface.class).pon(ApiClient.createJsonBody(jsonObject));
            callPayment.enqueue(new Callback<PointsWalletResponse>() {
                @Override
                public void onFailure(Call<PointsWalletResponse> call, Throwable t) {
                    AppLog.logThrowable(PointsActivity.class.getSimpleName(), t);
                }

                @Override
                public void onResponse(Call<PointsWalletResponse> call, Response<PointsWalletResponse> response) {
                    if (ResponseParser.getInstance().checkResponse(response)) {
                        if (response.body().isSuccess()) {


                            Alerter alert = Alerter.create(PointsActivity.this);
                            alert.setText(getResources().
                                    getString(R.string.payment_c_added));
                            alert.setIcon(R.drawable.wallet_icon);
                            alert.setIconColorFilter(0);
                            alert.show();


                            DialogUtils.showToast(response.body().getMessage(),
                                    getApplicationContext());

                         // The same returned string is shown in balanceView and parsed to an int
                         // for storage. It must therefore be integer text, or parseInt throws
                         // after the text has already been updated.
                         String balance = response.body().getValue();

                            balanceView.setText(balance.toString());

                            // Storing the new balance lets the next onCreate show it without a
                            // request.
                            preferences.setPoints(Integer.parseInt(balance));


                            DialogUtils.dismissProgressDialog();
                            DialogUtils.showToast(getString(R.string.payment_c_added), PointsActivity.this);
                        } else {

                            // point not added
                            DialogUtils.showErrorToast(response.body()
                                    .getErrorCode(), getApplicationContext());
                            DialogUtils.dismissProgressDialog();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            AppLog.logException(PointsActivity.class.getSimpleName(), e);
        }
    }

    @Override
    public void onAdminDeclined() {
        onLocationDisabled();
    }

    @Override
    public void onAdminApproved() {
        onLocationEnabled();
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
    public void onGpsConnectionChanged(boolean isEnabled) {
        if (isEnabled) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onNavigationClicked() {
        onBackPressed();
    }

    /**
     * Each tier follows the same pattern. A balance below the threshold shows an error toast keyed
     * by a fixed code. A balance at or above the threshold either sends the purchase or, inside
     * the 20-second window, shows the spam-protection toast. Ids other than the three tiers are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.li1:

                // Check wallet
                if (Integer.parseInt(balanceView.getText().toString()) >= 1500) {
                    // The check is strictly greater. For example, with lastPurchaseTime at 100000,
                    // a tap at 120000 is rejected and one at 120001 is sent.
                    if (System.currentTimeMillis() > lastPurchaseTime + 20000) {
                        purchasePoints(1);
                        // The time is recorded only when a request is sent, so rejected taps do
                        // not extend the wait. A failed request still starts the 20-second window.
                        lastPurchaseTime = System.currentTimeMillis();
                    } else {
                        Toast.makeText(this, R.string.spam_protection, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    DialogUtils.showErrorToast(45923, this);
                }

                break;
            case R.id.li2:

                // Check wallet
                if (Integer.parseInt(balanceView.getText().toString()) >= 2250) {
                    if (System.currentTimeMillis() > lastPurchaseTime + 20000) {
                        purchasePoints(2);
                        lastPurchaseTime = System.currentTimeMillis();
                    } else {
                        Toast.makeText(this, R.string.spam_protection, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    DialogUtils.showErrorToast(45923, this);
                }
                break;
            case R.id.li3:

                // Check wallet
                if (Integer.parseInt(balanceView.getText().toString()) >= 5250) {
                    if (System.currentTimeMillis() > lastPurchaseTime + 20000) {
                        purchasePoints(3);
                        lastPurchaseTime = System.currentTimeMillis();
                    } else {
                        Toast.makeText(this, R.string.spam_protection, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    DialogUtils.showErrorToast(45923, this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_r);
        initToolbar();
        setTitle(getResources().getString(R.string.points_title));

        balanceView = findViewById(R.id.balance);
        welcomeView = findViewById(R.id.welcome_ponit);

        layoutTier1 = findViewById(R.id.li1);
        layoutTier2 = findViewById(R.id.li2);
        layoutTier3 = findViewById(R.id.li3);

        layoutTier3.setOnClickListener(this);
        layoutTier2.setOnClickListener(this);
        layoutTier1.setOnClickListener(this);

        balanceView.setText(preferences.getPoints());
        // Replaces the "%123%" placeholder in the welcome string with the stored first name.
        String welcomeText = getResources().getString(R.string.ponit_welcome).replace("%123%", preferences.getFirstName());

        welcomeView.setText(welcomeText);
    }
}
