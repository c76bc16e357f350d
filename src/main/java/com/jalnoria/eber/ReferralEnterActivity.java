/*
 * Lets a newly signed-up user apply a referral code or skip it. Both paths go through
 * applyReferralCode, with an is_skip flag. On success the screen stores referral status 1, opens
 * the next screen and finishes; on failure it shows the server's error and stays. Back and the
 * toolbar arrow only offer the exit dialog, so the user cannot go back past this step.
 */
package com.jalnoria.eber;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.DialogUtils;
import com.zaincar.client.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shown once after sign-up (referral status 0): applies a friend's referral code or skips it;
 * either way the server records it and the app continues with openNextScreen.
 */
public class ReferralEnterActivity extends BaseAppCompatActivity {

    private MyFontEdittextView referralCodeField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_enter);
        initToolbar();
        setTitle(getString(R.string.text_referral));
        referralCodeField = findViewById(R.id.etReferralCode);
        findViewById(R.id.btnApplyReferral).setOnClickListener(this);
        findViewById(R.id.btnSkipReferral).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setApprovalListener(this);
        setConnectionListener(this);
    }

    /**
     * A wrong code shows the server's error and the screen stays.
     */
    private void applyReferralCode(String referralCode, final boolean isSkip) {
        DialogUtils.showProgressDialog(this, getString(R.string.msg_loading), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getSessionToken());
            jsonObject.put("referral_code", referralCode);
            // The server takes the flag as 1 or 0; a skip sends an empty code with 1.
            jsonObject.put("is_skip", isSkip ? 1 : 0);
            Call<IsSuccessResponse> call = ApiClient.getRetrofit().create(ApiInterface.class)
                    .applyReferralCode(ApiClient.createJsonBody(jsonObject));
            call.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLog.logThrowable(ReferralEnterActivity.class.getSimpleName(), t);
                }

                @Override
                public void onResponse(Call<IsSuccessResponse> call,
                                       Response<IsSuccessResponse> response) {
                    if (apiManager.checkResponse(response)) {
                        DialogUtils.dismissProgressDialog();
                        if (response.body().isSuccess()) {
                            // Only an applied code shows the server's message; a skip moves on
                            // without one.
                            if (!isSkip) {
                                DialogUtils.showToast(response.body().getMessage(),
                                        ReferralEnterActivity.this);
                            }
                            // The referral step is marked done in preferences before
                            // openNextScreen runs.
                            preferences.setReferralStatus(1);
                            openNextScreen();
                            // Finishing removes this screen, so back from the next one does not
                            // return here.
                            finish();
                        } else {
                            DialogUtils.showErrorToast(response.body().getErrorCode(),
                                    ReferralEnterActivity.this);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            AppLog.logException(ReferralEnterActivity.class.getSimpleName(), e);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnApplyReferral:
                String referralCode = referralCodeField.getText().toString().trim();
                // A blank code is caught here and never sent; only the skip button sends an empty
                // code.
                if (TextUtils.isEmpty(referralCode)) {
                    referralCodeField.setError(getString(R.string.msg_enter_referral_code));
                    referralCodeField.requestFocus();
                } else {
                    applyReferralCode(referralCode, false);
                }
                break;
            case R.id.btnSkipReferral:
                applyReferralCode("", true);
                break;
        }
    }

    /**
     * This screen is the first of the signed-in task, so going back offers to leave the app.
     */
    @Override
    public void onNavigationClicked() {
        showExitDialog(this);
    }

    @Override
    public void onBackPressed() {
        // The system back key also shows the exit dialog instead of closing the screen.
        showExitDialog(this);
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
