/*
 * Lets the user search drivers by text and add one from the results as a favourite. searchDrivers
 * posts the trimmed query with the user id and session token, replaces driverList with the
 * returned providers, and toggles the empty-state label. The adapter's add button calls
 * addFavouriteDriver with the row position, and on success that row is removed from driverList.
 * Both requests change driverList and then refresh the adapter built over it with
 * notifyDataSetChanged. Leaving the screen by back or toolbar navigation finishes it with
 * RESULT_OK.
 */
package com.jalnoria.eber;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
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

public class AddFavouriteDriverActivity extends BaseAppCompatActivity {

    /**
     * Rows shown by the adapter; searchDrivers replaces it wholesale and addFavouriteDriver
     * removes single entries from it.
     */
    private ArrayList<FavouriteDriver> driverList = new ArrayList<>();
    private FavouriteDriverAdapter driverAdapter;
    /**
     * Made visible only when a successful search returns no providers, and hidden again when one
     * returns at least one.
     */
    private TextView emptyView;
    private EditText searchInput;

    /**
     * pos indexes driverList twice: when the request body is built and again when the row is
     * removed on success. The server's message is shown as a toast after a successful add, and its
     * error code drives the toast on a flagged failure.
     */
    private void addFavouriteDriver(final int pos) {
        String msgWaitingForRatting = getResources().
                getString(R.string.msg_waiting_for_ratting);

        DialogUtils.showProgressDialog(this, msgWaitingForRatting, false, null);

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("user_id",
                    preferences.getUserId());
            jsonObject.put("token",
                    preferences.getSessionToken());
            // The server identifies the driver by the id of the tapped row.
            jsonObject.put("provider_id",
                    driverList.get(pos).getId());


            Call<IsSuccessResponse> addFavouriteCall = ApiClient.getRetrofit().
                    create(ApiInterface.class)
                    .addFavouriteDriver(ApiClient.createJsonBody(jsonObject));
            addFavouriteCall.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {

                    AppLog.logThrowable(FeedbackFragment.class.getSimpleName(), t);
                    DialogUtils.dismissProgressDialog();
                }

                @Override
                public void onResponse(Call<IsSuccessResponse> call,
                              Response<IsSuccessResponse> response) {

                    // Dismissed before the response is checked, so the dialog closes on every
                    // response path, not just on success.
                    DialogUtils.dismissProgressDialog();
                    if (ResponseParser.getInstance().checkResponse(response)) {
                        if (response.body().isSuccess()) {
                            // Removing the added driver keeps it from being offered again in the
                            // current results.
                            driverList.remove(pos);
                            driverAdapter.notifyDataSetChanged();
                            DialogUtils.showToast(response.body()
                                            .getMessage(), AddFavouriteDriverActivity.this
                            );
                        } else {
                            DialogUtils.showErrorToast(response.body().getErrorCode(),
                                    AddFavouriteDriverActivity.this);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            AppLog.logException("FeedbackFragment", e);
        }
    }

    /**
     * The adapter is subclassed so that row action clicks call addFavouriteDriver, and
     * setShowAddButton(true) makes each row show that action. This must run before any search,
     * since searchDrivers refreshes driverAdapter.
     */
    private void setupDriverList() {
        RecyclerView driverRecycler = findViewById(R.id.rcvFavouriteDriver);
        driverRecycler.setLayoutManager(new LinearLayoutManager(this));
        driverAdapter = new FavouriteDriverAdapter(driverList) {
            @Override
            public void onActionClick(int position) {
                addFavouriteDriver(position);
            }
        };
        driverAdapter.setShowAddButton(true);
        driverRecycler.setAdapter(driverAdapter);
    }


    /**
     * Sends the search text with the user id and session token and shows the shared progress
     * dialog. Callers pass trimmed input; for example, "  ab  " is sent as "ab", and an empty
     * string is sent as is.
     */
    public void searchDrivers(String searchText) {
        String msgWaitingForRatting = getResources().
                getString(R.string.msg_waiting_for_ratting);

        DialogUtils.showProgressDialog(this, msgWaitingForRatting, false, null);

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("user_id",
                    preferences.getUserId());
            jsonObject.put("token",
                    preferences.getSessionToken());
            jsonObject.put("search_value",
                    searchText);


            Call<FavouriteDriverResponse> searchCall = ApiClient.getRetrofit().
                    create(ApiInterface.class)
                    .getDrivers(ApiClient.createJsonBody(jsonObject));
            searchCall.enqueue(new Callback<FavouriteDriverResponse>() {
                @Override
                public void onFailure(Call<FavouriteDriverResponse> call, Throwable t) {

                    AppLog.logThrowable(FeedbackFragment.class.getSimpleName(), t);
                    DialogUtils.dismissProgressDialog();
                }

                @Override
                public void onResponse(Call<FavouriteDriverResponse> call,
                              Response<FavouriteDriverResponse> response) {

                    DialogUtils.dismissProgressDialog();
                    if (ResponseParser.getInstance().checkResponse(response)) {
                        if (response.body().isSuccess()) {
                            // Clearing before addAll makes each search replace the previous
                            // results rather than append to them.
                            driverList.clear();
                            driverList.addAll(response.body().getProviderList());
                            driverAdapter.notifyDataSetChanged();
                            if (driverList.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }


                        } else {
                            DialogUtils.showErrorToast(response.body().getErrorCode(),
                                    AddFavouriteDriverActivity.this);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            AppLog.logException(FavouriteDriverActivity.class.getSimpleName(), e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_favourite_driver);

        initToolbar();
        setTitle(getResources().getString(R.string.text_add_fav_driver));
        setupDriverList();
        emptyView = findViewById(R.id.tvNoDriver);
        searchInput = findViewById(R.id.etSearchDriver);
        Button searchButton = findViewById(R.id.btnSearchDriver);
        // The activity itself is the click listener; its onClick routes this button's id to
        // searchDrivers.
        searchButton.setOnClickListener(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action triggers the same search as the button. Returning
                // true consumes it, while other actions return false so the system handles them as
                // usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchDrivers(searchInput.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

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
     * Returns RESULT_OK on every exit, whether or not a driver was added, so the calling screen
     * always gets a success result.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSearchDriver) {
            searchDrivers(searchInput.getText().toString().trim());
        }
    }

    /**
     * Listeners are re-registered on each resume so the network and GPS dialogs track this screen
     * while it is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setApprovalListener(this);
        setConnectionListener(this);
    }
}
