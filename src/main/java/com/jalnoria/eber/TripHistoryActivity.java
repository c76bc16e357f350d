/*
 * Shows the user's past trips, grouped under date headers, optionally limited to a from/to date
 * range chosen with two date pickers. fetchTrips posts the user, token, range and page number.
 * Each successful page is appended to allTrips, and the whole list is regrouped into historyItems,
 * with header indexes in dayPositions, both shared with the adapter. A refresh resets the page to
 * 1 and clears the list. Scrolling to the last item asks for the next page with the current range.
 * The refresh toolbar icon restores the placeholders and reloads without a range.
 */
package com.jalnoria.eber;

import android.app.DatePickerDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.adapter.TripHistoryAdapter;
import com.jalnoria.eber.components.MyTitleFontTextView;
import com.jalnoria.eber.models.datamodels.TripHistory;
import com.jalnoria.eber.models.responsemodels.TripHistoryResponse;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.DialogUtils;
import com.jalnoria.eber.utils.ImageFileHelper;
import com.zaincar.client.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.TreeSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TripHistoryActivity extends BaseAppCompatActivity {
    private MyTitleFontTextView noItem;
    /**
     * The next page to request. It starts at 1 on a refresh and advances only when a response
     * carries at least one trip, so an empty page is asked for again on the next scroll.
     */
    private int pageNumber;
    private TextView fromDateText;
    private TextView toDateText;
    private ImageView searchButton;
    private LinearLayout fromDateLayout;
    private LinearLayout toDateLayout;
    /**
     * Start-of-day millis of the picked from date. The to picker uses it as its minimum date, and
     * the refresh icon resets it to 0.
     */
    private long fromDateMillis;
    private int month;
    private int day;
    private int year;
    /**
     * Shared by both picker listeners: it holds whichever date was picked last. The from picker
     * uses it as its maximum once a to date has been chosen.
     */
    private Calendar calendar;
    private boolean fromDateSelected;
    private boolean toDateSelected;
    private DatePickerDialog.OnDateSetListener fromDateListener;
    private DatePickerDialog.OnDateSetListener toDateListener;
    private String selectedDateString;
    private RecyclerView mRecyclerView;
    /**
     * Flat list handed to the adapter, where header items and trips are interleaved. It is cleared
     * and refilled in place, so the adapter's reference stays valid.
     */
    private ArrayList<TripHistory> historyItems;
    private TripHistoryAdapter historyAdapter;
    /**
     * Every trip received since the last refresh, across all pages.
     */
    private ArrayList<TripHistory> allTrips;
    /**
     * Indexes in historyItems that hold date headers rather than trips.
     */
    private TreeSet<Integer> dayPositions;
    /**
     * Distinct parsed dates in order of first appearance. This order sets the header order.
     */
    private ArrayList<Date> uniqueDates;
    /**
     * True while a trip history request is out, so scroll events ask for the next page only once.
     */
    private boolean isLoading;

    private void searchHistory() {
        // A date label that still shows its placeholder text counts as not chosen. A search needs
        // both dates, and each missing case gets its own toast.
        if (TextUtils.equals(this.fromDateText.getText().toString(), getResources().getString(R.string.text_from))
                || TextUtils.equals(this.toDateText.getText().toString(), getResources().getString(R.string.text_to))) {
            if (TextUtils.equals(this.fromDateText.getText().toString(), getResources().getString(R.string.text_from))
                    && TextUtils.equals(this.toDateText.getText().toString(), getResources().getString(R.string.text_to))) {
                DialogUtils.showToast(getResources().getString(R.string.msg_plz_select_valid_date), this);
            } else if (TextUtils.equals(this.fromDateText.getText().toString(), getResources().getString(R.string.text_from))) {
                DialogUtils.showToast(getResources().getString(R.string.msg_plz_select_from_date), this);
            } else {
                DialogUtils.showToast(getResources().getString(R.string.msg_plz_select_to_date), this);
            }
        } else {
            // The search sends the label text as the range, in the "year-month-day" form written
            // by the picker listeners.
            fetchTrips(this.fromDateText.getText().toString(), this.toDateText.getText().toString(), true);
        }
    }

    /**
     * Rebuilds the flat list shown by the adapter: one header item per distinct parsed date,
     * followed by every trip with that exact date. dayPositions holds the header indexes.
     */
    private void groupTripsByDate(ArrayList<TripHistory> trips) {
        // All three collections are cleared first, so every call rebuilds from the full list. A
        // ParseException partway through leaves them partly filled.
        historyItems.clear();
        uniqueDates.clear();
        dayPositions.clear();
        try {
            SimpleDateFormat sdf = apiManager.dateFormat;
            Calendar myCal = Calendar.getInstance();

            HashSet<Date> unique = new HashSet<Date>();
            for (int i = 0; i < trips.size(); i++) {
                // HashSet.add returns false for a date already seen, so each distinct date is
                // recorded once.
                boolean isDuplicate = !unique.add(sdf.parse(trips.get(i).getUserCreateTime()));
                if (!isDuplicate) {
                    uniqueDates.add(sdf.parse(trips.get(i).getUserCreateTime()));
                }
            }


            // Example: trips dated A, B, A produce header A at index 0, both A trips at 1 and 2,
            // header B at 3 and the B trip at 4. dayPositions is then {0, 3}.
            for (int i = 0; i < uniqueDates.size(); i++) {
                myCal.setTime(uniqueDates.get(i));
                TripHistory tripHistory = new TripHistory();
                // The header is a bare TripHistory whose create time holds the date in display
                // format.
                tripHistory.setUserCreateTime(apiManager.displayFormat.format(uniqueDates.get(i)));
                historyItems.add(tripHistory);
                dayPositions.add(historyItems.size() - 1);
                for (int j = 0; j < trips.size(); j++) {
                    Calendar c2 = Calendar.getInstance();
                    c2.setTime(sdf.parse(trips.get(j).getUserCreateTime()));
                    // Trips are matched by exact equality of the parsed Date, so the grouping is
                    // only as coarse as apiManager.dateFormat.
                    if (myCal.getTime().compareTo(c2.getTime()) == 0) {
                        historyItems.add(trips.get(j));
                    }
                }
            }


        } catch (ParseException e) {
            AppLog.logException(TripHistoryActivity.class.getSimpleName(), e);
        }
    }

    private void fetchTrips(String fromDate, String toDate, boolean isRefresh) {
        // A refresh starts again from page 1 with an empty list. Otherwise the response is
        // appended to the pages already loaded.
        if (isRefresh) {
            pageNumber = 1;
            allTrips.clear();
        }
        DialogUtils.showProgressDialog(this, getResources().getString(R.string.msg_waiting_for_history), false, null);
        // Set before the request goes out and cleared in both callbacks, so scroll events do not
        // send a second page request at the same time.
        isLoading = true;
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", preferences.getUserId());
            object.put("token", preferences.getSessionToken());
            object.put("start_date", fromDate);
            object.put("end_date", toDate);
            object.put("page", pageNumber);
            ApiClient.getRetrofit().create(ApiInterface.class).getTripHistory(ApiClient.createJsonBody(object)).enqueue(new Callback<TripHistoryResponse>() {
                @Override
                public void onFailure(Call<TripHistoryResponse> call, Throwable t) {
                    isLoading = false;
                    AppLog.logThrowable(TripHistoryActivity.class.getSimpleName(), t);
                    DialogUtils.dismissProgressDialog();
                    DialogUtils.showErrorToast(0, TripHistoryActivity.this);
                }

                @Override
                public void onResponse(Call<TripHistoryResponse> call, Response<TripHistoryResponse> response) {
                    isLoading = false;
                    if (apiManager.checkResponse(response)) {
                        if (response.body().isSuccess()) {
                            if (response.body().getTrips() != null && !response.body().getTrips().isEmpty()) {
                                pageNumber++;
                                allTrips.addAll(response.body().getTrips());
                            }
                            // The whole accumulated list is regrouped each time, not just the new
                            // page.
                            groupTripsByDate(allTrips);
                            // The adapter is created on the first successful response and only
                            // notified afterwards, because it holds the same list objects.
                            if (historyAdapter == null) {
                                historyAdapter = new TripHistoryAdapter(TripHistoryActivity.this, historyItems, dayPositions);
                                mRecyclerView.setAdapter(historyAdapter);
                            } else {
                                historyAdapter.notifyDataSetChanged();
                            }
                            // The empty-state text shows when no header or trip was built.
                            setTripListVisible(historyItems.size() > 0);
                            DialogUtils.dismissProgressDialog();
                        } else {
                            setTripListVisible(false);
                            DialogUtils.dismissProgressDialog();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            AppLog.logException("TripHistoryActivity", e);
        }
    }

    private void showFromDatePicker() {
        // Both pickers open on the date from when the activity was created, because year, month
        // and day are set only in onCreate.
        DatePickerDialog fromDialogPicker = new DatePickerDialog(this, fromDateListener, year, month, day);
        if (toDateSelected) {
            // With a to date chosen, the from date is capped at the last date held in calendar.
            // Otherwise it is capped at now.
            fromDialogPicker.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        } else {
            fromDialogPicker.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        }
        fromDialogPicker.show();
    }

    private void showToDatePicker() {
        DatePickerDialog toDialogPicker = new DatePickerDialog(this, toDateListener, year, month, day);
        if (fromDateSelected) {
            toDialogPicker.getDatePicker().setMaxDate(System.currentTimeMillis());
            // Once a from date is chosen, the to picker cannot go before it, and never after now.
            toDialogPicker.getDatePicker().setMinDate(fromDateMillis);
        } else {
            toDialogPicker.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        toDialogPicker.show();
    }

    private void setTripListVisible(boolean visible) {
        if (visible) {
            noItem.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            noItem.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdminApproved() {
        // Approval callbacks forward to the location enabled/disabled handlers.
        onLocationEnabled();
    }

    @Override
    public void onAdminDeclined() {
        onLocationDisabled();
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSearchHistory:
                searchHistory();
                break;
            case R.id.rlFromDate:
                showFromDatePicker();
                break;
            case R.id.rlToDate:
                showToDatePicker();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history);
        initToolbar();
        setTitle(getResources().getString(R.string.text_trip_history));
        // The refresh icon clears both date labels back to their placeholders, resets calendar and
        // fromDateMillis, and reloads all trips from page 1 without a range.
        showToolbarIcon(new BitmapDrawable(getResources(), DialogUtils.getBitmapFromResource(this, R.drawable.refresh)), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromDateText.setText(getResources().getString(R.string.text_from));
                toDateText.setText(getResources().getString(R.string.text_to));
                calendar.setTimeInMillis(System.currentTimeMillis());
                fromDateMillis = 0;
                fetchTrips("", "", true);
            }
        });
        new ImageFileHelper(this);
        noItem = findViewById(R.id.tvNoItemHistory);
        searchButton = findViewById(R.id.ivSearchHistory);
        searchButton.setOnClickListener(this);
        fromDateText = findViewById(R.id.tvFromDate);
        toDateText = findViewById(R.id.tvToDate);
        fromDateLayout = findViewById(R.id.rlFromDate);
        toDateLayout = findViewById(R.id.rlToDate);
        fromDateLayout.setOnClickListener(this);
        toDateLayout.setOnClickListener(this);
        mRecyclerView = findViewById(R.id.history_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        historyItems = new ArrayList<>();
        allTrips = new ArrayList<>();
        dayPositions = new TreeSet<>();
        uniqueDates = new ArrayList<>();
        calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        fromDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker arg0, int selectedYear, int selectedMonth, int selectedDay) {
                // The picker's month is zero-based, hence the +1. Months and days are not
                // zero-padded, so month 0 is written as "1".
                selectedDateString = selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay;

                fromDateText.setText(selectedDateString);
                // clear() drops the time fields before set, so fromDateMillis is the start of the
                // picked day.
                calendar.clear();
                calendar.set(selectedYear, selectedMonth, selectedDay);
                fromDateMillis = calendar.getTimeInMillis();
                fromDateSelected = true;
            }
        };
        toDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker arg0, int selectedYear, int selectedMonth, int selectedDay) {
                selectedDateString = selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay;
                toDateText.setText(selectedDateString);

                calendar.clear();
                calendar.set(selectedYear, selectedMonth, selectedDay);
                toDateSelected = true;
            }
        };

        // The first load has no range and starts from page 1.
        fetchTrips("", "", true);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Runs on every scroll event that ends with the last item fully visible; while a
                // request is out the next page is not asked again.
                if (!isLoading && layoutManager.findLastCompletelyVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1) {
                    // The next page keeps the range only when both labels show dates. Otherwise it
                    // loads without a range.
                    if (!TextUtils.equals(fromDateText.getText().toString(), getResources().getString(R.string.text_from))
                            && !TextUtils.equals(toDateText.getText().toString(), getResources().getString(R.string.text_to))) {
                        // Example: with 10 items, the page request fires when item index 9 is
                        // fully visible.
                        fetchTrips(fromDateText.getText().toString(), toDateText.getText().toString(), false);
                    } else {
                        fetchTrips("", "", false);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are re-registered on every resume so connection and approval changes reach
        // this screen while it is in front.
        setApprovalListener(this);
        setConnectionListener(this);
    }

}
