package com.jalnoria.eber;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.jalnoria.eber.models.responsemodels.ponitwallet;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.parse.ApiManager;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.DialogUtils;
import com.jalnoria.eber.utils.PreferenceHelper;
import com.zaincar.client.R;

import o.d_2;
import o.f_2;
import o.t;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that spends the points balance shown in balanceView on one of three tiers, each tier tied
 * to a minimum balance and a shared cooldown.
 */
public class Activity_r extends BaseAppCompatActivity {
    private LinearLayout layoutTier1, layoutTier2, layoutTier3;
    PreferenceHelper sessionManager;
    TextView balanceView;
    TextView welcomeView;
    /**
     * Time of the last purchase request, in ms since the epoch; 0 means nothing was sent yet, so
     * the first click always passes the cooldown.
     */
    long lastPurchaseTime = 0;

    /**
     * Sends the purchase for tier 1, 2 or 3 as "method". The progress dialog is only removed when
     * a checked response arrives; on failure or a JSON error it stays open.
     */
    private void purchasePoints(int tier) {
        DialogUtils.showCustomProgressDialog(this, getResources().getString(
                R.string.msg_loading), true, null);


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", sessionManager.getUserId());
            jsonObject.put("token", sessionManager.getSessionToken());
            jsonObject.put("method", tier);
            d_2<ponitwallet> callPayment = ApiClient.getRetrofit()
                    .b(ApiInterface.class).pon(ApiClient.createJsonBody(jsonObject));
            callPayment.E(new f_2<ponitwallet>() {
                @Override
                public void a(d_2<ponitwallet> call, Throwable t) {
                    AppLog.logThrowable(PaymentActivity.class.getSimpleName(), t);
                }

                @Override
                public void b(d_2<ponitwallet> call, t<ponitwallet> response) {
                    if (ApiManager.getInstance().checkResponse(response)) {
                        if (response.a().isSuccess()) {


                            f.f.a.b alert = f.f.a.b.d(Activity_r.this);
                            alert.g(getResources().
                                    getString(R.string.payment_c_added));
                            alert.e(R.drawable.wallet_icon);
                            alert.f(0);
                            alert.h();


                            DialogUtils.showMessageToast(response.a().getMessage(),
                                    getApplicationContext());

                         // The server returns the new balance as a string; it replaces both the
                         // text view and the stored balance, so later tier checks read the server
                         // value.
                         String balance = response.a().getValue();

                            balanceView.setText(balance.toString());

                            sessionManager.putPointsBalance(balance);


                            DialogUtils.removeCustomProgressDialog();
                            DialogUtils.showToast(getString(R.string.payment_c_added), Activity_r.this);
                        } else {

                            // point not added
                            DialogUtils.showErrorToast(response.a()
                                    .getErrorCode(), getApplicationContext());
                            DialogUtils.removeCustomProgressDialog();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            AppLog.logException("tripFragment", e);
        }
    }

    @Override
    public void onNetworkLost() {
        onLocationDisabled();
    }

    @Override
    public void onNetworkRestored() {
        onLocationEnabled();
    }

    @Override
    public void setLoadingState(boolean isLoading) {
        if (isLoading) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onNavigationClicked() {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.li1:

                // Check wallet
                if (Integer.parseInt(balanceView.getText().toString()) >= 1500) {
                    // Allows one request per 20 seconds across all tiers, e.g. a click at 10000 ms
                    // blocks any tier until after 30000 ms. The time is stamped after the call is
                    // queued, not when it answers.
                    if (System.currentTimeMillis() > lastPurchaseTime + 20000) {
                        purchasePoints(1);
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

        sessionManager = PreferenceHelper.getInstance(this);

        balanceView = (TextView) findViewById(R.id.balance);
        welcomeView = (TextView) findViewById(R.id.welcome_ponit);

        layoutTier1 = (LinearLayout) findViewById(R.id.li1);
        layoutTier2 = (LinearLayout) findViewById(R.id.li2);
        layoutTier3 = (LinearLayout) findViewById(R.id.li3);

        layoutTier3.setOnClickListener(this);
        layoutTier2.setOnClickListener(this);
        layoutTier1.setOnClickListener(this);

        CardView gpoint1 = (CardView) findViewById(R.id.gpoint1);
        CardView gpoint2 = (CardView) findViewById(R.id.gpoint2);
        CardView gpoint3 = (CardView) findViewById(R.id.gpoint3);

        // Balance comes from stored preferences until a purchase returns a new value from the
        // server.
        balanceView.setText(sessionManager.getPointsBalance());
        // The "%123%" placeholder in the welcome text is replaced with the stored first name.
        String ponitwellcome = getResources().getString(R.string.ponit_welcome).replace("%123%", sessionManager.getFirstName());

        welcomeView.setText(ponitwellcome);
    }
}
