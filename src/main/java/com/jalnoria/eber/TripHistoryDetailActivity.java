/*
 * Shows one past trip: once the map is ready it requests that trip's details, then fills in the
 * cost, time, distance, addresses, date and driver, draws the recorded path with source and
 * destination pins, and fits the camera to them. The trip id and distance unit come from the
 * launching intent. The map callback is the only place the request starts, so every drawing step
 * can rely on googleMap being set. The trip, its service type and currency format are kept in
 * fields so the invoice dialog can reuse them later. A rating dialog posts stars and a comment for
 * the trip, and hides the rate entry once the server accepts the rating.
 */
package com.jalnoria.eber;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.adapter.InvoiceAdapter;
import com.jalnoria.eber.components.CustomEventMapView;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.components.MyFontTextViewMedium;
import com.jalnoria.eber.components.PaymentModeDialog;
import com.jalnoria.eber.fragments.FeedbackFragment;
import com.jalnoria.eber.models.datamodels.CityType;
import com.jalnoria.eber.models.datamodels.Provider;
import com.jalnoria.eber.models.datamodels.Trip;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.responsemodels.TripHistoryDetailResponse;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.parse.ResponseParser;
import com.jalnoria.eber.utils.ApiUrls;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.DialogUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zaincar.client.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold the screen's views, the loaded trip data and the map objects, shared across the
 * request callback, the dialogs and the map helpers.
 */
public class TripHistoryDetailActivity extends BaseAppCompatActivity implements OnMapReadyCallback {

    private CustomEventMapView mapView;
    private ImageView driverPhotoView, fullScreenButton;

    private FrameLayout mapFrameLayout;

    private LinearLayout rateLayout;
    private LinearLayout detailsLayout, fromToLayout;

    private TextView dateView;
    private TextView costView;
    private TextView tripTimeView;
    private TextView distanceView;
    private TextView driverNameView;
    private TextView sourceAddressView;
    private TextView destAddressView;
    private TextView tripNumberView;
    private TextView createTimeView;

    private Trip trip;
    private CityType cityType;
    private NumberFormat currencyFormat;
    /**
     * Holds only the source and destination positions used to fit the camera;
     * showSourceAndDestination clears and refills it, while the recorded path points go into
     * routeOptions instead.
     */
    private ArrayList<LatLng> routePoints;

    /**
     * Created by initRoutePolyline inside bindTripDetails and filled by drawTripRoute; it reaches
     * the map only when drawRoute runs after the camera is fitted.
     */
    private PolylineOptions routeOptions;
    /**
     * Each marker is created on first use and only moved on later calls, so the map never holds
     * more than one pin of each kind.
     */
    private Marker fromMarker, toMarker;
    /**
     * Read from the "trip_id" extra; sent with both requests and compared with the stored trip id
     * after a successful rating.
     */
    private String tripId;
    /**
     * Derived from the intent's "unit" int and used on the main screen; the invoice instead
     * derives its unit from the trip's own unit value.
     */
    private String distanceUnit;

    private int[] mapLocation = new int[2];

    /**
     * Rebuilt each time the rating dialog opens; the four fields below point into the latest
     * instance, and submitRating reads the rating and comment from them.
     */
    private Dialog feedbackDialog;
    private MyFontTextView driverNameDialogView;
    private RatingBar ratingBar;
    private MyFontEdittextView commentEdit;
    private MyFontButton submitButton;

    private GoogleMap googleMap;
    /**
     * Static, so one value is shared by every instance of this activity; the camera idle listener
     * sets it to false.
     */
    private static boolean isCameraMoving;

    /**
     * Adds a new polyline from whatever points routeOptions holds at the time of the call, so each
     * call adds another line to the map.
     */
    private void drawRoute() {
        googleMap.addPolyline(routeOptions);
    }

    /**
     * Uses fromToLayout's visibility as the single state for both panels: when it is visible both
     * become GONE, otherwise both become VISIBLE, so the two panels switch together.
     */
    private void toggleDetails() {
        if (fromToLayout.getVisibility() == View.VISIBLE) {
            detailsLayout.setVisibility(View.GONE);
            fromToLayout.setVisibility(View.GONE);
        } else {
            detailsLayout.setVisibility(View.VISIBLE);
            fromToLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the server for one trip's details and fills the screen on success. The progress dialog
     * is removed on every path: checkResponse removes it for a failed reply, onFailure for a failed
     * call.
     */
    private void fetchTripDetail(String tripId) {
        DialogUtils.showProgressDialog(this, getResources().getString(R.string.msg_waiting_for_detail_history), false, null);
        // JSONObject.put is declared to throw JSONException, which is why the whole request,
        // including the enqueue, sits inside the try.
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", preferences.getUserId());
            object.put("token", preferences.getSessionToken());
            object.put("trip_id", tripId);
            ApiClient.getRetrofit()
                    .create(ApiInterface.class)
                    .getTripHistoryDetail(ApiClient.createJsonBody(object))
                    .enqueue(new Callback<TripHistoryDetailResponse>() {
                        @Override
                        public void onFailure(Call<TripHistoryDetailResponse> call, Throwable t) {
                            AppLog.logThrowable(TripHistoryDetailActivity.class.getSimpleName(), t);
                            DialogUtils.dismissProgressDialog();
                            DialogUtils.showErrorToast(0, TripHistoryDetailActivity.this);
                        }

                        @Override
                        public void onResponse(Call<TripHistoryDetailResponse> call, Response<TripHistoryDetailResponse> response) {
                            if (apiManager.checkResponse(response)) {
                                if (response.body().isSuccess()) {
                                    // These fields must be set before the bind calls below:
                                    // bindTripDetails formats the total with currencyFormat, and
                                    // the invoice dialog later reads trip and cityType.
                                    cityType = response.body().getTripService();
                                    trip = response.body().getTrip();
                                    currencyFormat = currencyFormatter.getCurrencyFormat(trip.getCurrencyCode());
                                    // Order matters: bindTripDetails creates a fresh routeOptions
                                    // through initRoutePolyline, and drawTripRoute then appends
                                    // the path points to it before the camera is fitted and the
                                    // line drawn.
                                    bindTripDetails(response.body());
                                    bindProviderInfo(response.body().getProvider());
                                    drawTripRoute(response.body());
                                    DialogUtils.dismissProgressDialog();
                                } else {
                                    DialogUtils.dismissProgressDialog();
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            AppLog.logException("HistoryDetailActivity", e);
        }
    }

    /**
     * Subtracts one calendar day from now, so month and year edges roll over; on the first of a
     * month it returns the previous month's last day in dateFormat.
     */
    private String getYesterdayDate() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return apiManager.dateFormat.format(cal.getTime());
    }

    /**
     * Sends the star rating and comment for this trip. On a successful rating the rate entry is
     * hidden so the trip cannot be rated again from this screen, and the home screen forgets the
     * trip if it is its own.
     */
    private void submitRating() {
        DialogUtils.showProgressDialog(this, getResources().getString(R.string.msg_waiting_for_ratting), false, null);
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", preferences.getUserId());
            object.put("trip_id", tripId);
            // The review text may be empty; only the star rating is required.
            object.put("review", commentEdit.getText().toString());
            // The RatingBar's float value; onClick calls this method only when it is non-zero.
            object.put("rating", ratingBar.getRating());
            object.put("token", preferences.getSessionToken());

            ApiClient.getRetrofit()
                    .create(ApiInterface.class)
                    .giveRating(ApiClient.createJsonBody(object))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            AppLog.logThrowable(FeedbackFragment.class.getSimpleName(), t);
                            DialogUtils.dismissProgressDialog();
                            DialogUtils.showErrorToast(0, TripHistoryDetailActivity.this);
                        }

                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            // Both the progress dialog and the rating dialog close on any reply
                            // that passes checkResponse, whether the server accepted the rating or
                            // returned an error code.
                            if (ResponseParser.getInstance().checkResponse(response)) {
                                DialogUtils.dismissProgressDialog();
                                feedbackDialog.dismiss();
                                if (response.body().isSuccess()) {
                                    DialogUtils.showToast(getResources()
                                            .getString(R.string.text_succesfully_rated), TripHistoryDetailActivity.this);
                                    // Hiding the entry stops the same trip being rated twice from
                                    // this screen.
                                    rateLayout.setVisibility(View.GONE);
                                    // The home screen's own trip, rated here, is over there too.
                                    if (tripId.equals(preferences.getTripId())) {
                                        currentTrip.clear();
                                        preferences.setTripId("");
                                    }
                                } else {
                                    DialogUtils.showErrorToast(response.body().getErrorCode(), TripHistoryDetailActivity.this);
                                }
                            }
                        }
                    });

        } catch (JSONException e) {
            AppLog.logException("FeedbackFragment", e);
        }
    }

    /**
     * Starts an empty set of options with the app's path colour and a width of 15 px; since
     * bindTripDetails calls this for each response, every load starts a fresh path.
     */
    private void initRoutePolyline() {
        routeOptions = new PolylineOptions();
        routeOptions.color(ResourcesCompat.getColor(getResources(),
                R.color.color_app_red_path, null));
        routeOptions.width(15F);
    }

    /**
     * The early return stops a second dialog stacking on one that is open; otherwise a new dialog
     * is built, so an earlier rating and comment are not kept.
     */
    private void showFeedbackDialog() {
        if (feedbackDialog != null && feedbackDialog.isShowing()) {
            return;
        }

        feedbackDialog = new Dialog(this);
        feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        feedbackDialog.setContentView(R.layout.dialog_feedback_history);

        driverNameDialogView = (MyFontTextView) feedbackDialog.findViewById(R.id.tvDriverNameDialog);
        ratingBar = (RatingBar) feedbackDialog.findViewById(R.id.feedbackDialogRatingBar);
        commentEdit = (MyFontEdittextView) feedbackDialog.findViewById(R.id.etDialogComment);
        submitButton = (MyFontButton) feedbackDialog.findViewById(R.id.btnDialogSubmitFeedback);

        // The activity's onClick handles the submit button by its id.
        submitButton.setOnClickListener(this);
        // Copies the driver name as currently shown on the main screen; before the details load it
        // is whatever the layout shows.
        driverNameDialogView.setText(driverNameView.getText().toString());

        // Stretches the dialog to the full screen width; the transparent background lets the
        // layout's own background show.
        WindowManager.LayoutParams lp = feedbackDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        feedbackDialog.getWindow().setAttributes(lp);
        feedbackDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        feedbackDialog.show();
    }

    /**
     * Builds a fresh invoice dialog on every tap. It is reached through the toolbar button that
     * bindTripDetails adds after the details load, and it still checks trip and cityType before
     * filling anything.
     */
    private void showInvoiceDialog() {
        final Dialog invoiceDialog = new Dialog(this);
        invoiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        invoiceDialog.setContentView(R.layout.fragment_invoice);

        ImageView paymentImage = (ImageView) invoiceDialog.findViewById(R.id.ivPaymentImage);
        TextView paymentWith = (TextView) invoiceDialog.findViewById(R.id.tvPaymentWith);
        TextView invoiceNumber = (TextView) invoiceDialog.findViewById(R.id.tvInvoiceNumber);
        TextView tripTypeView = (MyFontTextViewMedium) invoiceDialog.findViewById(R.id.tvInvoiceTripType);
        TextView minFareView = (MyFontTextView) invoiceDialog.findViewById(R.id.tvInvoiceMinFareApplied);
        TextView invoiceDistance = (TextView) invoiceDialog.findViewById(R.id.tvInvoiceDistance);
        TextView invoiceTripTime = (TextView) invoiceDialog.findViewById(R.id.tvInvoiceTripTime);
        RecyclerView invoiceList = (RecyclerView) invoiceDialog.findViewById(R.id.rcvInvoice);
        invoiceList.setLayoutManager(new LinearLayoutManager(this));
        invoiceList.setNestedScrollingEnabled(false);
        TextView invoiceTotal = (TextView) invoiceDialog.findViewById(R.id.tvInvoiceTotal);
        TextView totalText = (TextView) invoiceDialog.findViewById(R.id.tvTotalText);
        // The total and its label start hidden and are shown only inside the branch below, so they
        // stay hidden when trip or cityType is null.
        totalText.setVisibility(View.GONE);
        invoiceTotal.setVisibility(View.GONE);
        LinearLayout linearLayout = (LinearLayout) invoiceDialog.findViewById(R.id.llInvoiceInfo);
        linearLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(),
                R.color.color_white, null));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            linearLayout.setElevation(0);
        }
        if (trip != null && cityType != null) {
            String unit = DialogUtils.getDistanceUnit(this, trip.getUnit());
            // The min-fare line needs both the flag at 1 and trip type 0; a trip of type 12 with
            // the flag set shows no such line.
            if (trip.getIsMinFareUsed() == 1 && trip.getTripType() == 0) {
                minFareView.setVisibility(View.VISIBLE);
                minFareView.setText(getResources().getString(R.string.start_min_fare) + " "
                        + currencyFormat.format(cityType.getMinFare()) + " " + getResources().getString(R.string.text_applied));
            }
            // Any payment mode other than cash gets the card icon and text.
            if (trip.getPaymentMode() == PaymentModeDialog.PAYMENT_MODE_CASH) {
                paymentImage.setImageDrawable(AppCompatResources.getDrawable(TripHistoryDetailActivity.this, R.drawable.cash));
                paymentWith.setText(getResources().getString(R.string.text_payment_with_cash));
            } else {
                paymentImage.setImageDrawable(AppCompatResources.getDrawable(TripHistoryDetailActivity.this, R.drawable.card));
                paymentWith.setText(getResources().getString(R.string.text_payment_with_card));
            }
            invoiceNumber.setText(trip.getInvoiceNumber());
            // Distance uses priceFormat and time uses ratingFormat, the same formats as the main
            // screen.
            invoiceDistance.setText(ResponseParser.getInstance().priceFormat.format(trip.getTotalDistance()) + " " + unit);
            invoiceTripTime.setText(ResponseParser.getInstance().ratingFormat.format(trip.getTotalTime()) + " " + getResources().getString(R.string.text_unit_mins));
            invoiceTotal.setText(currencyFormat.format(trip.getTotal()));
            invoiceTotal.setVisibility(View.VISIBLE);
            totalText.setVisibility(View.VISIBLE);

            // Types 11, 12 and 13 show the airport, zone and city labels; any other type shows the
            // fixed-price label if the trip is fixed fare, and hides the view otherwise.
            switch (trip.getTripType()) {
                case 11:
                    tripTypeView.setVisibility(View.VISIBLE);
                    tripTypeView.setText(getResources().getString(R.string.text_airport_trip));
                    break;
                case 12:
                    tripTypeView.setVisibility(View.VISIBLE);
                    tripTypeView.setText(getResources().getString(R.string.text_zone_trip));
                    break;
                case 13:
                    tripTypeView.setVisibility(View.VISIBLE);
                    tripTypeView.setText(getResources().getString(R.string.text_city_trip));
                    break;
                default:
                    if (trip.isFixedFare()) {
                        tripTypeView.setVisibility(View.VISIBLE);
                        tripTypeView.setText(getResources().getString(R.string.text_fixed_price));
                    } else {
                        tripTypeView.setVisibility(View.GONE);
                    }
                    break;
            }
            if (invoiceList != null) {
                // The rows come from apiManager.getInvoiceItems, built from the trip, its service
                // type and the trip's currency format.
                InvoiceAdapter adapter = new InvoiceAdapter(
                        apiManager.getInvoiceItems(TripHistoryDetailActivity.this, trip, cityType, currencyFormat));
                invoiceList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }

        WindowManager.LayoutParams lp = invoiceDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        invoiceDialog.getWindow().setAttributes(lp);
        invoiceDialog.show();

    }

    /**
     * Fits the camera to a bounds box grown around every given point. An empty list does nothing
     * at all, not even drawing the path; a single point gives a bounds box of just that point.
     */
    private void moveCameraToBounds(boolean isAnimated, ArrayList<LatLng> routePoints) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int size = routePoints.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                builder.include(routePoints.get(i));
            }

            CameraUpdate cu;
            // The 180 px padding applies only above 240 dpi; otherwise the bounds are fitted with no
            // padding.
            if (getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_HIGH) {
                cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 180);
            } else {
                cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 0);
            }
            if (isAnimated) {
                googleMap.animateCamera(cu);
            } else {
                googleMap.moveCamera(cu);
            }
            // The path is drawn only after the camera update, and only when there was at least one
            // point.
            drawRoute();
        }
    }

    /**
     * Static setter so the anonymous camera listener can update the shared flag.
     */
    private static void setCameraMoving(boolean isCameraMoving) {
        TripHistoryDetailActivity.isCameraMoving = isCameraMoving;
    }

    /**
     * Clearing first keeps repeated calls from piling up old points. A null position skips both
     * its pin and its bounds point, so with both non-null the camera fits 2 points, with one it
     * fits 1.
     */
    private void showSourceAndDestination(LatLng sourceLatLng, LatLng destLatLng) {
        routePoints.clear();
        if (sourceLatLng != null) {
            if (fromMarker == null) {
                Bitmap sourceBitmap = DialogUtils.drawableToBitmap(
                        ResourcesCompat.getDrawable(getResources(),
                                R.drawable.pin_source,
                                null));

                // Anchor (0.5, 0.5) centres the pin image on the position instead of the default
                // bottom-centre.
                BitmapDescriptor sourceIcon = BitmapDescriptorFactory.fromBitmap(sourceBitmap);
                fromMarker = googleMap
                        .addMarker(new MarkerOptions()
                                .position(sourceLatLng)
                                .title(getResources().getString(R.string.text_from))
                                .icon(sourceIcon)
                                .anchor(0.5f, 0.5f));
            } else {
                fromMarker.setPosition(sourceLatLng);
            }
            routePoints.add(sourceLatLng);
        }

        if (destLatLng != null) {
            if (toMarker == null) {
                Bitmap destBitmap = DialogUtils.drawableToBitmap(
                        ResourcesCompat.getDrawable(getResources(),
                                R.drawable.pin_destination,
                                null));

                BitmapDescriptor destIcon = BitmapDescriptorFactory.fromBitmap(destBitmap);
                toMarker = googleMap
                        .addMarker(new MarkerOptions()
                                .position(destLatLng)
                                .title(getResources().getString(R.string.text_to))
                                .icon(destIcon)
                                .anchor(0.5f, 0.5f));
            } else {
                toMarker.setPosition(destLatLng);
            }
            routePoints.add(destLatLng);
        }
        moveCameraToBounds(false, routePoints);
    }

    /**
     * Reads the trip from the response, the same object fetchTripDetail has just stored in the
     * field.
     */
    private void bindTripDetails(TripHistoryDetailResponse response) {
        Trip trip = response.getTrip();
        initRoutePolyline();
        costView.setText(currencyFormat.format(trip.getTotal()));
        destAddressView.setText(trip.getDestinationAddress());
        sourceAddressView.setText(trip.getSourceAddress());

        tripTimeView.setText(apiManager.ratingFormat.format(trip.getTotalTime())
                + " " + getResources().getString(R.string.text_unit_mins));
        // The main distance uses the unit from the launching intent.
        distanceView.setText(apiManager.priceFormat.format(trip.getTotalDistance()) + " " + distanceUnit);

        // If parsing fails, d keeps the current time, so the time and date labels then show the
        // moment of display.
        Date d = new Date();
        try {
            d = apiManager.serverDateFormat.parse(trip.getUserCreateTime());
        } catch (ParseException e) {
            AppLog.logException(TripHistoryDetailActivity.class.getSimpleName(), e);
        }
        createTimeView.setText(apiManager.timeFormat.format(d));
        // The date is passed on as a dateFormat string so setDateLabel can compare it with today's
        // and yesterday's strings.
        setDateLabel(apiManager.dateFormat.format(d));
        // The rate entry shows only for a trip that is neither rated nor cancelled; rated 0 and
        // cancelled 1 still hides it.
        if (trip.getIsProviderRated() == 0 && trip.getIsTripCancelled() == 0) {
            rateLayout.setVisibility(View.VISIBLE);
        } else {
            rateLayout.setVisibility(View.GONE);
        }
        // The invoice button appears for a completed trip, or for one that charged a cancellation
        // fee; both branches attach the same handler.
        if (trip.getIsTripCompleted() == 1) {
            showToolbarButton(getResources().getString(R.string.text_invoice), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInvoiceDialog();
                }
            });
        } else if (trip.getIsCancellationFee() == 1) {
            showToolbarButton(getResources().getString(R.string.text_invoice), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInvoiceDialog();
                }
            });
        }
    }

    /**
     * Compares formatted strings, not dates: a match with today's dateFormat string shows Today, a
     * match with getYesterdayDate shows Yesterday. Otherwise the string is parsed back, dayFormat
     * gives the day number (for the fifth, 5), getDayOfMonthSuffix turns it into text, and the
     * month name from monthFormat follows after a space.
     */
    private void setDateLabel(String date) {
        Date currentDate = new Date();
        String currentDateString = apiManager.dateFormat.format(currentDate);
        // Logs today's formatted string for comparison with the trip's.
        AppLog.logInfo("DATE", currentDateString);
        if (date.equals(currentDateString)) {
            dateView.setText(getResources().getString(R.string.text_today));
        } else if (date.equals(getYesterdayDate())) {
            dateView.setText(getResources().getString(R.string.text_yesterday));
        } else {
            try {
                Date d = apiManager.dateFormat.parse(date);
                String day = DialogUtils.getDayOfMonthSuffix(Integer.valueOf(apiManager.dayFormat.format(d)));
                dateView.setText(day + " " + apiManager.monthFormat.format(d));
            } catch (ParseException e) {
                AppLog.logException("HistoryDetailActivity", e);
            }
        }
    }

    private void drawTripRoute(TripHistoryDetailResponse response) {
        // Each inner list is read as [latitude, longitude]; [12.9, 77.6] becomes LatLng(12.9,
        // 77.6), appended in server order. A null list adds no path points, but the pins are still
        // placed.
        if (response.getStartTripToEndTripLocations() != null) {
            List<List<Double>> StartToEnd = response.getStartTripToEndTripLocations();
            for (int i = 0, size = StartToEnd.size(); i < size; i++) {
                List<Double> startPath = StartToEnd.get(i);
                LatLng path = new LatLng(startPath.get(0), startPath.get(1));
                routeOptions.add(path);
            }
        }
        Trip trip = response.getTrip();
        // Source and destination locations are also read as [latitude, longitude], so both lists
        // must hold at least two values.
        LatLng source = new LatLng(trip.getSourceLocation().get(0), trip.getSourceLocation().get(1));
        LatLng destination = new LatLng(trip.getDestinationLocation().get(0), trip.getDestinationLocation().get(1));
        showSourceAndDestination(source, destination);
    }

    /**
     * Joins first and last name with one space and loads the photo from the image base URL plus
     * the picture path, resized to 200 by 200, with the default user icon shown while it loads.
     */
    private void bindProviderInfo(Provider provider) {
        driverNameView.setText(provider.getFirstName() + " " + provider.getLastName());
        Glide.with(this)
                .load(ApiUrls.imageBaseUrl + provider.getPicture())
                .override(200, 200)
                .placeholder(R.drawable.ic_default_user)
                .fallback(R.drawable.ic_default_user)
                .into(driverPhotoView);
    }

    /**
     * Hides the zoom controls and compass and sets the normal map type before any data arrives.
     */
    private void setupMap() {
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Returning true tells the map the click is consumed, so the default info window and
        // camera move do not happen; isEnabled is never changed here.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            boolean isEnabled = true;

            @Override
            public boolean onMarkerClick(Marker arg0) {
                return isEnabled;
            }
        });

        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Resets the moving flag to false on this camera callback.
                setCameraMoving(false);
            }
        });
        // The request starts only here, once the map exists, so the pins and the path added after
        // the reply always have a map.
        fetchTripDetail(tripId);
    }

    @Override
    public void onNavigationClicked() {
        // The toolbar's navigation button goes back through onBackPressed, so it also gets the
        // slide animation.
        onBackPressed();
    }

    @Override
    public void onAdminDeclined() {
        // Admin decline and approval are mapped onto the location-disabled and location-enabled
        // handlers.
        onLocationDisabled();
    }

    @Override
    public void onAdminApproved() {
        onLocationEnabled();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Shows the connection dialog on loss and removes it on return; the listener is registered
        // in onResume.
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onGpsConnectionChanged(boolean isEnabled) {
        // Shows the GPS dialog when location is turned off and removes it when turned back on.
        if (isEnabled) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before setupMap, which uses it straight away.
        this.googleMap = googleMap;

        setupMap();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide animations after the default back handling finishes the activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id for the rate entry, the dialog's submit button and the full-screen
        // toggle; submitting with zero stars only shows a prompt.
        switch (view.getId()) {
            case R.id.llHistoryRate:
                showFeedbackDialog();
                break;
            case R.id.btnDialogSubmitFeedback:
                if (ratingBar.getRating() != 0) {
                    submitRating();
                } else {
                    DialogUtils.showToast(getResources().getString(R.string.msg_give_ratting), this);
                }
                break;

            case R.id.ivFullScreen:
                toggleDetails();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history_detail);
        initToolbar();
        setTitle(getResources().getString(R.string.text_trip_history_detail));

        Bundle bundle = getIntent().getExtras();
        // Without extras, tripId and distanceUnit stay null.
        if (bundle != null) {
            tripId = bundle.getString("trip_id");
            distanceUnit = DialogUtils.getDistanceUnit(this, bundle.getInt("unit"));
        }
        mapFrameLayout = (FrameLayout) findViewById(R.id.mapFrameLayout);
        mapView = (CustomEventMapView) findViewById(R.id.mapView);
        // The map arrives later through onMapReady, which then starts the detail request.
        mapView.getMapAsync(this);
        costView = (TextView) findViewById(R.id.tvHistoryDetailCost);
        destAddressView = (TextView) findViewById(R.id.tvFareDest);
        tripTimeView = (TextView) findViewById(R.id.tvHistoryDetailTripTime);
        distanceView = (TextView) findViewById(R.id.tvHistoryDetailDistance);
        createTimeView = (TextView) findViewById(R.id.tvHistoryTripCreateTime);
        sourceAddressView = (TextView) findViewById(R.id.tvFareSrc);
        dateView = (TextView) findViewById(R.id.tvHistoryDetailDate);
        driverNameView = (TextView) findViewById(R.id.tvHistoryDetailDriverName);
        driverPhotoView = (ImageView) findViewById(R.id.ivHistoryDetailPhotoDialog);
        tripNumberView = (TextView) findViewById(R.id.tvHistoryTripNumber);
        rateLayout = (LinearLayout) findViewById(R.id.llHistoryRate);

        detailsLayout = (LinearLayout) findViewById(R.id.llDetails);
        fromToLayout = (LinearLayout) findViewById(R.id.llFromAndTo);

        fullScreenButton = (ImageView) findViewById(R.id.ivFullScreen);
        fullScreenButton.setOnClickListener(this);
        routePoints = new ArrayList<>();
        rateLayout.setOnClickListener(this);
        tripNumberView.setOnClickListener(this);
        // MapView needs the activity's lifecycle forwarded to it; this call and those in onResume,
        // onPause and onDestroy do that.
        mapView.onCreate(savedInstanceState);
        // Fills mapLocation with the frame's x and y on screen.
        mapFrameLayout.getLocationOnScreen(mapLocation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for connection changes on each resume, feeding onNetworkConnectionChanged and
        // onGpsConnectionChanged.
        setConnectionListener(this);
        mapView.onResume();
    }
}
