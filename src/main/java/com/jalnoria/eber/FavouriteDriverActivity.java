/*
 * Shows the signed-in user's favourite drivers, loaded from the server, and lets the user remove
 * one or add more. onCreate wires the list and then calls loadFavouriteDrivers. That method and
 * removeFavouriteDriver both post the user id and session token through Retrofit behind a
 * non-cancelable progress dialog. On a successful reply each one changes the shared
 * favouriteDrivers list that the adapter reads, then switches between the list and the empty-state
 * text. The add button opens AddFavouriteDriverActivity for a result, and a RESULT_OK return
 * reloads the whole list from the server.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.adapter.FavouriteDriverAdapter;
import com.jalnoria.eber.fragments.FeedbackFragment;
import com.jalnoria.eber.models.datamodels.FavouriteDriver;
import com.jalnoria.eber.models.responsemodels.FavouriteDriverResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.parse.ResponseParser;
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
 * Handles click, back, network, GPS and admin-approval callbacks from the base activity; the
 * listeners for network and approval are registered again in onResume.
 */
public class FavouriteDriverActivity extends BaseAppCompatActivity {

    /**
     * This one list instance is handed to the adapter, so it is only cleared, refilled and trimmed
     * in place and never reassigned; assigning a new list would leave the adapter drawing the old
     * one.
     */
    private ArrayList<FavouriteDriver> favouriteDrivers = new ArrayList<>();
    private TextView noFavouriteText;
    private RecyclerView recyclerView;
    private FavouriteDriverAdapter adapter;

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.rcvFavouriteDriver);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The anonymous subclass sends the row action, with its adapter position, to
        // removeFavouriteDriver, so a row disappears only after the server confirms the removal.
        adapter = new FavouriteDriverAdapter(favouriteDrivers) {

            @Override
            public void onActionClick(int position) {
                removeFavouriteDriver(position);
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * A transport failure only logs and dismisses the dialog, so the rows already shown stay as
     * they were.
     */
    private void loadFavouriteDrivers() {
        DialogUtils.showProgressDialog(this,
                getResources().getString(R.string.msg_waiting_for_ratting),
                false, null);
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getSessionToken());
            ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);
            Call<FavouriteDriverResponse> call = apiInterface.getFavouriteDriver(
                    ApiClient.createJsonBody(jsonObject));
            call.enqueue(new Callback<FavouriteDriverResponse>() {
                @Override
                public void onFailure(Call<FavouriteDriverResponse> call, Throwable throwable) {
                    AppLog.logThrowable(FeedbackFragment.class.getSimpleName(), throwable);
                    DialogUtils.dismissProgressDialog();
                }

                @Override
                public void onResponse(Call<FavouriteDriverResponse> call,
                              Response<FavouriteDriverResponse> response) {
                    DialogUtils.dismissProgressDialog();
                    // When checkResponse returns false nothing more happens here; a reply that
                    // fails isSuccess shows a toast chosen by the server's error code.
                    if (ResponseParser.getInstance().checkResponse(response)) {
                        if (response.body().isSuccess()) {

                            // Clearing before addAll replaces the contents instead of appending,
                            // so a reload after returning from the add screen does not duplicate
                            // rows.
                            favouriteDrivers.clear();
                            favouriteDrivers.addAll(response.body().getProviderList());
                            adapter.notifyDataSetChanged();
                            // With zero drivers the empty-state text is shown and the list is
                            // hidden; with one or more it is the other way round.
                            if (favouriteDrivers.isEmpty()) {
                                noFavouriteText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                noFavouriteText.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            DialogUtils.showErrorToast(response.body().getErrorCode(),
                                    FavouriteDriverActivity.this);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            AppLog.logException(FavouriteDriverActivity.class.getSimpleName(), e);
        }
    }

    /**
     * position is the adapter index at click time; the provider id is read at that index before
     * the request, and the same index is removed once the server reports success.
     */
    public void removeFavouriteDriver(final int position) {
        DialogUtils.showProgressDialog(this, getResources().getString(R.string.msg_waiting_for_ratting),
                false, null);
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getSessionToken());
            jsonObject.put("provider_id", favouriteDrivers.get(position).getId());
            ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);
            Call<IsSuccessResponse> call = apiInterface.removeFavouriteDriver(
                    ApiClient.createJsonBody(jsonObject));
            call.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable throwable) {
                    AppLog.logThrowable(FeedbackFragment.class.getSimpleName(), throwable);
                    DialogUtils.dismissProgressDialog();
                }

                @Override
                public void onResponse(Call<IsSuccessResponse> call,
                              Response<IsSuccessResponse> response) {
                    DialogUtils.dismissProgressDialog();
                    if (ResponseParser.getInstance().checkResponse(response)) {
                        if (response.body().isSuccess()) {

                            // For example, removing index 1 of three drivers leaves two rows and
                            // the list stays visible, while removing the only remaining driver
                            // switches to the empty-state text.
                            favouriteDrivers.remove(position);
                            adapter.notifyDataSetChanged();
                            if (favouriteDrivers.isEmpty()) {
                                noFavouriteText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                noFavouriteText.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                            DialogUtils.showToast(response.body().getMessage(),
                                    FavouriteDriverActivity.this
                            );
                        } else {
                            DialogUtils.showErrorToast(response.body().getErrorCode(),
                                    FavouriteDriverActivity.this);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            AppLog.logException(FavouriteDriverActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Admin decline and approval are forwarded to the base class's location-disabled and
     * location-enabled handlers.
     */
    @Override
    public void onAdminDeclined() {
        onLocationDisabled();
    }

    @Override
    public void onAdminApproved() {
        onLocationEnabled();
    }

    /**
     * A dialog is shown while offline and dismissed again when the connection returns.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onGpsConnectionChanged(final boolean isEnabled) {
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
     * The layout must be set before any findViewById call, and noFavouriteText and recyclerView
     * must be assigned before loadFavouriteDrivers, because its callback touches both. The add
     * button uses this activity as its click listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_driver);
        initToolbar();
        setTitle(getResources().getString(R.string.text_favourite_driver));
        noFavouriteText = findViewById(R.id.tvNoFavourite);
        findViewById(R.id.btnAddDriver).setOnClickListener(this);
        setupRecyclerView();
        loadFavouriteDrivers();
    }

    /**
     * Registering on every resume keeps the base class's approval and connection callbacks pointed
     * at this screen while it is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setApprovalListener(this);
        setConnectionListener(this);
    }

    /**
     * A cancelled or failed return from the add screen leaves the current list untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 31 is the request code used when opening AddFavouriteDriverActivity
        if (requestCode == 31 && resultCode == RESULT_OK) {
            loadFavouriteDrivers();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide directions mirror the ones used in onClick when the add screen opens.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAddDriver) {
            // The request code 31 must stay equal to the one checked in onActivityResult, or a
            // successful add will not trigger a reload.
            startActivityForResult(new Intent(FavouriteDriverActivity.this,
                    AddFavouriteDriverActivity.class),
                    31
            );
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }


}
