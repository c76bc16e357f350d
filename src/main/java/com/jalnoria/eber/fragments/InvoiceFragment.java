/*
 * Shows the invoice of the trip whose id is held in preferences. After the views are bound,
 * onViewCreated starts a trip-detail request, and a successful answer goes to showInvoice.
 * showInvoice fills the header views and refills the invoiceItems list behind the RecyclerView.
 * The adapter is built once over that list in onCreateView, so later answers only clear it, add
 * items and notify. The submit button passes control to the activity's feedback screen.
 */
package com.jalnoria.eber.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.adapter.InvoiceAdapter;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.PaymentModeDialog;
import com.jalnoria.eber.models.datamodels.CityType;
import com.jalnoria.eber.models.datamodels.Invoice;
import com.jalnoria.eber.models.datamodels.Trip;
import com.jalnoria.eber.models.responsemodels.TripHistoryDetailResponse;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.DialogUtils;
import com.zaincar.client.R;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Invoice of the trip that just ended: the fare lines, the total and the payment mode. Its button
 * leads on to the rating (FeedbackFragment).
 */
public class InvoiceFragment extends BaseFragment {

    private ImageView paymentImage;
    private TextView paymentWith, invoiceNumber, tripTypeView, minFareView, invoiceDistance,
            invoiceTripTime, invoiceTotal, totalText;
    private RecyclerView invoiceList;
    private MyFontButton submitButton;
    /**
     * InvoiceAdapter gets this list by reference, so showInvoice clears and refills this same list
     * instead of replacing it, and the adapter keeps showing the current lines.
     */
    private ArrayList<Invoice> invoiceItems = new ArrayList<>();
    private InvoiceAdapter invoiceAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_invoice, container, false);
        paymentImage = rootView.findViewById(R.id.ivPaymentImage);
        paymentWith = rootView.findViewById(R.id.tvPaymentWith);
        invoiceNumber = rootView.findViewById(R.id.tvInvoiceNumber);
        tripTypeView = rootView.findViewById(R.id.tvInvoiceTripType);
        minFareView = rootView.findViewById(R.id.tvInvoiceMinFareApplied);
        invoiceDistance = rootView.findViewById(R.id.tvInvoiceDistance);
        invoiceTripTime = rootView.findViewById(R.id.tvInvoiceTripTime);
        invoiceTotal = rootView.findViewById(R.id.tvInvoiceTotal);
        totalText = rootView.findViewById(R.id.tvTotalText);
        invoiceList = rootView.findViewById(R.id.rcvInvoice);
        submitButton = rootView.findViewById(R.id.btnInvoiceSubmit);
        // The layout hides the button for the history screen's invoice dialog; here it leads on.
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener(this);
        invoiceList.setLayoutManager(new LinearLayoutManager(getContext()));
        // With nested scrolling off, the list does not take scroll gestures as a nested child and
        // moves with its parent.
        invoiceList.setNestedScrollingEnabled(false);
        invoiceAdapter = new InvoiceAdapter(invoiceItems);
        invoiceList.setAdapter(invoiceAdapter);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        drawerActivity.setTitle(getResources().getString(R.string.text_invoice));
        // This runs after onCreateView, so every view that showInvoice writes to is already bound.
        loadInvoice();
    }

    /**
     * Reads the ended trip (with its service type, which the fare lines need) from the server.
     */
    private void loadInvoice() {
        // The dialog cannot be cancelled by the user; it closes in onFailure or once checkResponse
        // accepts the answer.
        DialogUtils.showProgressDialog(drawerActivity, getResources().getString(R.string.msg_loading), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", drawerActivity.preferences.getUserId());
            jsonObject.put("token", drawerActivity.preferences.getSessionToken());
            // The booking screen stores the trip id here when the server creates the trip.
            jsonObject.put("trip_id", drawerActivity.preferences.getTripId());
            ApiClient.getRetrofit().create(ApiInterface.class)
                    .getTripHistoryDetail(ApiClient.createJsonBody(jsonObject))
                    .enqueue(new Callback<TripHistoryDetailResponse>() {
                        @Override
                        public void onFailure(Call<TripHistoryDetailResponse> call, Throwable t) {
                            AppLog.logThrowable(InvoiceFragment.class.getSimpleName(), t);
                            DialogUtils.dismissProgressDialog();
                        }

                        @Override
                        public void onResponse(Call<TripHistoryDetailResponse> call, Response<TripHistoryDetailResponse> response) {
                            if (drawerActivity.apiManager.checkResponse(response)) {
                                DialogUtils.dismissProgressDialog();
                                if (response.body().isSuccess()) {
                                    // The answer can arrive after the fragment is detached, and
                                    // showInvoice calls getResources(), which needs it added.
                                    if (isAdded()) {
                                        showInvoice(response.body().getTrip(), response.body().getTripService());
                                    }
                                } else {
                                    DialogUtils.showErrorToast(response.body().getErrorCode(), drawerActivity);
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            AppLog.logException(InvoiceFragment.class.getSimpleName(), e);
        }
    }

    private void showInvoice(Trip trip, CityType cityType) {
        // Totals and fare lines are formatted in the trip's own currency code, not the device
        // locale's currency.
        NumberFormat currencyFormat = drawerActivity.currencyFormatter.getCurrencyFormat(trip.getCurrencyCode());
        String unit = DialogUtils.getDistanceUnit(drawerActivity, trip.getUnit());
        // Every payment mode but cash is shown as card.
        if (trip.getPaymentMode() == PaymentModeDialog.PAYMENT_MODE_CASH) {
            paymentImage.setImageDrawable(AppCompatResources.getDrawable(drawerActivity, R.drawable.cash));
            paymentWith.setText(getResources().getString(R.string.text_payment_with_cash));
        } else {
            paymentImage.setImageDrawable(AppCompatResources.getDrawable(drawerActivity, R.drawable.card));
            paymentWith.setText(getResources().getString(R.string.text_payment_with_card));
        }
        invoiceNumber.setText(trip.getInvoiceNumber());
        // Distance and time reuse apiManager's shared number formats; the unit label comes from
        // the trip's own unit code.
        invoiceDistance.setText(drawerActivity.apiManager.priceFormat.format(trip.getTotalDistance()) + " " + unit);
        invoiceTripTime.setText(drawerActivity.apiManager.ratingFormat.format(trip.getTotalTime()) + " "
                + getResources().getString(R.string.text_unit_mins));
        invoiceTotal.setText(currencyFormat.format(trip.getTotal()));
        invoiceTotal.setVisibility(View.VISIBLE);
        totalText.setVisibility(View.VISIBLE);
        // The note needs the service type for its amount. It shows only when the server flags the
        // minimum as used on a trip of type 0, so isMinFareUsed 1 with trip type 12 shows no note.
        if (cityType != null && trip.getIsMinFareUsed() == 1 && trip.getTripType() == 0) {
            minFareView.setVisibility(View.VISIBLE);
            minFareView.setText(getResources().getString(R.string.start_min_fare) + " "
                    + currencyFormat.format(cityType.getMinFare()) + " " + getResources().getString(R.string.text_applied));
        }
        // Airport, zone and city trips get their own label, other fixed fares the fixed price one.
        int tripTypeText = 0;
        switch (trip.getTripType()) {
            case 11:
                tripTypeText = R.string.text_airport_trip;
                break;
            case 12:
                tripTypeText = R.string.text_zone_trip;
                break;
            case 13:
                tripTypeText = R.string.text_city_trip;
                break;
            default:
                if (trip.isFixedFare()) {
                    tripTypeText = R.string.text_fixed_price;
                }
                break;
        }
        // 0 stands for no label, because Android never assigns 0 as a resource id. A code such as
        // 0 without a fixed fare therefore hides the view.
        if (tripTypeText != 0) {
            tripTypeView.setVisibility(View.VISIBLE);
            tripTypeView.setText(getResources().getString(tripTypeText));
        } else {
            tripTypeView.setVisibility(View.GONE);
        }
        // Without a service type the fare lines cannot be built, so the list keeps whatever it
        // held before.
        if (cityType != null) {
            invoiceItems.clear();
            invoiceItems.addAll(drawerActivity.apiManager.getInvoiceItems(drawerActivity, trip, cityType, currencyFormat));
            invoiceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnInvoiceSubmit) {
            // Only the submit button has this fragment as its click listener here.
            drawerActivity.showFeedbackFragment();
        }
    }
}
