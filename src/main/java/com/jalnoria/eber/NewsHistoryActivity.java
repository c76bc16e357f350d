/*
 * Shows a list of news items fetched from the server and opens a detail screen when one is tapped.
 * onCreate builds the list view and backs its adapter with a single list instance. It then posts
 * the session token, user id and type "user" as a JSON body, and the asynchronous response appends
 * the returned items to that same list. Taps look up their item by position in that list, so the
 * list and the adapter must keep sharing the same instance. Leaving the screen, by back press or
 * the toolbar, plays a slide-out animation.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.adapter.NewsAdapter;
import com.jalnoria.eber.interfaces.ItemClickListener;
import com.jalnoria.eber.interfaces.RecyclerTouchListener;
import com.jalnoria.eber.models.datamodels.NewsHistory;
import com.jalnoria.eber.models.responsemodels.NewsDataResponse;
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

public class NewsHistoryActivity extends BaseAppCompatActivity {
    public static final String TAG = WalletHistoryActivity.class.getName();
    private RecyclerView recyclerView;
    private ArrayList<NewsHistory> newsList;
    private  NewsAdapter adapter;


    /**
     * Shows the progress dialog, then builds the JSON body and queues the request. The callbacks
     * run later, and they are the only place where the dialog is hidden.
     */
    private void  loadNews() {
        DialogUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading),false,null);
         JSONObject jsonParam;
        jsonParam = new JSONObject();
        try {
            jsonParam.put("token", preferences.getSessionToken());
            jsonParam.put("user_id", preferences.getUserId());
            jsonParam.put("type", "user");

            // enqueue returns at once, so loadNews finishes before any item arrives; the list
            // stays empty until onResponse runs.
            ApiClient.getRetrofit().create(ApiInterface.class)
                    .get_newsa(ApiClient.createJsonBody(jsonParam))
                    .enqueue(new Callback<NewsDataResponse>() {
                // On failure the throwable is logged, the progress dialog shown above hidden and
                // an error toast shown.
                @Override
                public void onFailure(Call<NewsDataResponse> call, Throwable throwable) {
                    AppLog.logThrowable(WalletHistoryActivity.class.getSimpleName(),
                            throwable);
                    DialogUtils.dismissProgressDialog();
                    DialogUtils.showErrorToast(0, NewsHistoryActivity.this);
                }

                @Override
                public void onResponse(Call<NewsDataResponse> call,
                                       Response<NewsDataResponse> response) {
                    // When the transport-level check fails, checkResponse hides the progress
                    // dialog itself.
                    if (apiManager.checkResponse(response)) {
                        DialogUtils.dismissProgressDialog();
                        // Past the transport check, the body's own success flag separates real
                        // data from an error reported by the server. That error's code chooses the
                        // toast text.
                        if (response.body().isSuccess()) {

                            // Items come from getNews() on the news response and are added to the
                            // same list instance the adapter holds. That is why
                            // notifyDataSetChanged alone refreshes the view.
                            newsList.addAll(response.body().getNews());

                            adapter.notifyDataSetChanged();

                        } else {
                            DialogUtils.showErrorToast(response.body().getErrorCode(), NewsHistoryActivity.this);
                        }
                    }
                }
            });


        } catch (JSONException e) {
            // If building the body throws, no request is sent and the error is only logged.
            AppLog.logException(TAG, e);
        }



    }


    /**
     * Empty, so any click delivered here is ignored.
     */
    @Override
    public void onClick(View view) {

    }


    /**
     * The tapped item travels under the extra key "BUNDLE", so NewsHistory must be a type
     * Intent.putExtra accepts. The enter animation is the mirror of the one in onBackPressed.
     */
    private void openNewsDetails(NewsHistory newsItem) {
        Intent intent = new Intent(this,NewsActivityDeatlis.class);
        intent.putExtra("BUNDLE",newsItem);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }
    /**
     * Must run before loadNews, because the response callback writes into newsList and notifies
     * this adapter. Replacing newsList later would break both refreshing and tap lookup.
     */
    private void setupRecyclerView() {
        newsList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NewsAdapter(this, newsList);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes newsList directly, which is valid because the adapter
                // displays exactly this list.
                openNewsDetails(newsList.get(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {


            }
        }));
    }

    /**
     * A declined admin request is handled the same way as location being turned off.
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
     * Connected (true) dismisses the internet dialog; not connected (false) shows it.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (isConnected) {
            this.dismissInternetDialog();
        } else {
            this.showInternetDialog();
        }
    }

    /**
     * Likewise: GPS enabled (true) dismisses the GPS dialog; disabled (false) shows it.
     */
    @Override
    public void onGpsConnectionChanged(boolean isEnabled) {
        if (isEnabled) {
            this.dismissGpsDialog();
        } else {
            this.showGpsDialog();
        }
    }

    @Override
    public void onNavigationClicked() {
        // The toolbar's navigation button behaves exactly like the back button, animation
        // included.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // super runs first to finish the screen; the transition set after it then applies to that
        // exit.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: setupRecyclerView needs recyclerView to be found first, and loadNews
        // needs the adapter and list that setupRecyclerView creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_history);
        initToolbar();
        setTitle(getResources().getString(R.string.text_notifications));
        recyclerView = findViewById(R.id.rcvWalletData);
        setupRecyclerView();
        loadNews();

    }

}
