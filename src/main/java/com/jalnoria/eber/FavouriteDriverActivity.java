package com.jalnoria.eber;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

import o.d_2;
import o.f_2;
import o.t;

import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteDriverActivity extends BaseAppCompatActivity {

    private ArrayList<FavouriteDriver> favouriteDrivers = new ArrayList<>();
    private TextView noFavouriteText;
    private RecyclerView recyclerView;
    private FavouriteDriverAdapter adapter;

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.rcvFavouriteDriver);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FavouriteDriverAdapter(favouriteDrivers) {

            @Override
            public void onActionClick(int position) {
                removeFavouriteDriver(position);
            }
        };
        recyclerView.setAdapter(adapter);
    }

    private void loadFavouriteDrivers() {
        DialogUtils.showProgress(this,
                getResources().getString(R.string.msg_waiting_for_ratting),
                false, null);
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getAccessToken());
            ApiInterface apiInterface = ApiClient.getRetrofit().b(ApiInterface.class);
            d_2<FavouriteDriverResponse> call = apiInterface.getFavouriteDriver(
                    ApiClient.createJsonBody(jsonObject));
            call.E(new f_2<FavouriteDriverResponse>() {
                @Override
                public void a(d_2<FavouriteDriverResponse> call, Throwable throwable) {
                    AppLog.logThrowable(FeedbackFragment.class.getSimpleName(), throwable);
                    DialogUtils.hideProgress();
                }

                @Override
                public void b(d_2<FavouriteDriverResponse> call,
                              t<FavouriteDriverResponse> response) {
                    DialogUtils.hideProgress();
                    if (ResponseParser.getInstance().checkResponse(response)) {
                        if (response.a().isSuccess()) {

                            favouriteDrivers.clear();
                            favouriteDrivers.addAll(response.a().getProviderList());
                            adapter.notifyDataSetChanged();
                            if (favouriteDrivers.isEmpty()) {
                                noFavouriteText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                noFavouriteText.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            DialogUtils.showErrorMessage(response.a().getErrorCode(),
                                    FavouriteDriverActivity.this);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            AppLog.logException(FavouriteDriverActivity.class.getSimpleName(), e);
        }
    }

    public void removeFavouriteDriver(final int position) {
        DialogUtils.showProgress(this, getResources().getString(R.string.msg_waiting_for_ratting),
                false, null);
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getAccessToken());
            jsonObject.put("provider_id", favouriteDrivers.get(position).getId());
            ApiInterface apiInterface = ApiClient.getRetrofit().b(ApiInterface.class);
            d_2<IsSuccessResponse> call = apiInterface.removeFavouriteDriver(
                    ApiClient.createJsonBody(jsonObject));
            call.E(new f_2<IsSuccessResponse>() {
                @Override
                public void a(d_2<IsSuccessResponse> call, Throwable throwable) {
                    AppLog.logThrowable(FeedbackFragment.class.getSimpleName(), throwable);
                    DialogUtils.hideProgress();
                }

                @Override
                public void b(d_2<IsSuccessResponse> call,
                              t<IsSuccessResponse> response) {
                    DialogUtils.hideProgress();
                    if (ResponseParser.getInstance().checkResponse(response)) {
                        if (response.a().isSuccess()) {

                            favouriteDrivers.remove(position);
                            adapter.notifyDataSetChanged();
                            if (favouriteDrivers.isEmpty()) {
                                noFavouriteText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                noFavouriteText.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                            DialogUtils.showMessage(response.a().getMessage(),
                                    FavouriteDriverActivity.this
                            );
                        } else {
                            DialogUtils.showErrorMessage(response.a().getErrorCode(),
                                    FavouriteDriverActivity.this);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            AppLog.logException(FavouriteDriverActivity.class.getSimpleName(), e);
        }
    }

    @Override
    public void onConnectionRestored() {
        onLocationDisabled();
    }

    @Override
    public void onConnectionLost() {
        onLocationEnabled();
    }

    @Override
    public void showLoader(boolean isShow) {
        if (isShow) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void setSwipeRefreshEnabled(final boolean isEnable) {
        if (isEnable) {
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_driver);
        initToolbar();
        setTitle(getResources().getString(R.string.text_favourite_driver));
        noFavouriteText = (TextView) findViewById(R.id.tvNoFavourite);
        ((Button) findViewById(R.id.btnAddDriver)).setOnClickListener(this);
        setupRecyclerView();
        loadFavouriteDrivers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setApprovalListener(this);
        setConnectionListener(this);
    }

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
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAddDriver) {
            startActivityForResult(new Intent(FavouriteDriverActivity.this,
                    AddFavouriteDriverActivity.class),
                    31
            );
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }


}
