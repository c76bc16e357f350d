/*
 * Shows a list of wallet entries fetched once in onCreate. The activity owns walletHistories and
 * hands the same list to WalletHistoryAdapter. The request callback therefore changes that list in
 * place and then notifies the adapter, and the empty view is shown whenever the list ends up
 * empty. A progress dialog covers the request and is dismissed when the answer passes apiManager's
 * check or the call fails. Back and the toolbar arrow leave with a slide animation, and connection
 * and GPS changes show or hide the matching dialogs.
 */
package com.jalnoria.eber;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.adapter.WalletHistoryAdapter;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.WalletHistory;
import com.jalnoria.eber.models.responsemodels.WalletHistoryResponse;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.DialogUtils;
import com.zaincar.client.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the signed-in user's wallet entries (credits and debits) as the server reports them.
 */
public class WalletHistoryActivity extends BaseAppCompatActivity {
    /**
     * Shared with the adapter: replace its contents, never the reference, or the adapter keeps
     * showing the old list.
     */
    private ArrayList<WalletHistory> walletHistories;
    private WalletHistoryAdapter walletHistoryAdapter;
    private MyFontTextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_history);
        initToolbar();
        setTitle(getResources().getString(R.string.text_wallet_history));
        emptyView = findViewById(R.id.tvWalletHistoryEmpty);
        RecyclerView recyclerView = findViewById(R.id.rcvWalletData);
        // Created before the adapter, which receives this same instance.
        walletHistories = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        walletHistoryAdapter = new WalletHistoryAdapter(this, walletHistories);
        recyclerView.setAdapter(walletHistoryAdapter);
        getWalletHistory();
    }

    /**
     * Fetches the wallet entries; the list is replaced by the server's answer.
     */
    private void getWalletHistory() {
        DialogUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            // The request carries the stored user id and session token, with a type of 10 sent as
            // a fixed value.
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getSessionToken());
            jsonObject.put("type", 10);
            Call<WalletHistoryResponse> call = ApiClient.getRetrofit().create(ApiInterface.class)
                    .getWalletHistory(ApiClient.createJsonBody(jsonObject));
            // enqueue runs the call in the background, and Retrofit on Android delivers onResponse
            // or onFailure on the main thread, where the views may be touched.
            call.enqueue(new Callback<WalletHistoryResponse>() {
                @Override
                public void onResponse(Call<WalletHistoryResponse> call,
                                       Response<WalletHistoryResponse> response) {
                    if (apiManager.checkResponse(response)) {
                        DialogUtils.dismissProgressDialog();
                        // Cleared for both a success and a server error. An error answer therefore
                        // leaves an empty list and shows the empty view, as does a success without
                        // entries.
                        walletHistories.clear();
                        if (response.body().isSuccess()) {
                            if (response.body().getWalletHistory() != null) {
                                walletHistories.addAll(response.body().getWalletHistory());
                            }
                        } else {
                            DialogUtils.showErrorToast(response.body().getErrorCode(),
                                    WalletHistoryActivity.this);
                        }
                        // notifyDataSetChanged is needed because the list was changed in place
                        // behind the adapter.
                        walletHistoryAdapter.notifyDataSetChanged();
                        emptyView.setVisibility(walletHistories.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<WalletHistoryResponse> call, Throwable t) {
                    // On a transport failure the list and the empty view keep their previous
                    // state; only the dialog is closed and the error logged.
                    DialogUtils.dismissProgressDialog();
                    AppLog.logThrowable(WalletHistoryActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            // JSONObject.put declares the checked JSONException; when it is thrown the call is
            // never enqueued.
            AppLog.logException(WalletHistoryActivity.class.getSimpleName(), e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setApprovalListener(this);
        setConnectionListener(this);
    }

    @Override
    public void onNavigationClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides the screen out to the right as it closes.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {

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
            // The GPS dialog follows the location setting: hidden when enabled, shown when
            // disabled.
            dismissGpsDialog();
        } else {
            showGpsDialog();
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
}
