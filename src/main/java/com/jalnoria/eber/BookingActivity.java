/*
 * Lists the rider's scheduled trips and lets the rider cancel one with a reason, while a card
 * shows the current trip when one is still under way. onCreate wires the list so a tap stores the
 * row index in selectedPosition and opens the reason dialog. loadScheduledTrips fills the shared
 * trips list from the server and builds the adapter over it. The dialog's confirm button passes
 * the chosen reason to cancelTrip, which posts it with the session token and, on success, removes
 * the row at selectedPosition from that same list. Each request shows a progress dialog that its
 * callbacks hide again, and an empty list swaps the recycler for the empty-state text.
 */
package com.jalnoria.eber;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.adapter.BookingTripAdapter;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.components.MyTitleFontTextView;
import com.jalnoria.eber.interfaces.ItemClickListener;
import com.jalnoria.eber.interfaces.RecyclerTouchListener;
import com.jalnoria.eber.models.datamodels.Trip;
import com.jalnoria.eber.models.responsemodels.CancelTripResponse;
import com.jalnoria.eber.models.responsemodels.SchedulesTripResponse;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.DialogUtils;
import com.zaincar.client.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Gets GPS, network and admin-approval callbacks through the listeners registered in onResume, and
 * clicks on the ongoing card through its own onClick.
 */
public class BookingActivity extends BaseAppCompatActivity {

    private RecyclerView tripRecycler;
    private CardView ongoingCard;
    private MyFontTextView ongoingTripText;
    private MyFontTextView ongoingAddressText;
    private MyFontTextView statusText;
    private MyTitleFontTextView emptyText;
    /**
     * One list object, created in onCreate and never replaced; the adapter, the tap handler and
     * cancelTrip all index into it, so a removal here is what the adapter shows.
     */
    private ArrayList<Trip> trips;
    private BookingTripAdapter tripAdapter;
    /**
     * Row index of the last tapped trip; cancelTrip removes exactly this index when the server
     * confirms, so the list must not change between the tap and the reply.
     */
    private int selectedPosition;
    /**
     * Shared by the radio group, the confirm button and the cancel call; it is reset to empty when
     * the reason dialog opens and after a successful cancel.
     */
    private String cancelReason = "";

    /**
     * Sends user id, trip id, reason and session token as a JSON body; the reply arrives
     * asynchronously, so the list is only updated inside onResponse.
     */
    private void cancelTrip(String tripId, String cancelReason) {

        DialogUtils.showProgressDialog(this, "", false,
                null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("trip_id", tripId);
            jsonObject.put("cancel_reason",
                    cancelReason);
            jsonObject.put("token", preferences.getSessionToken());

            Call<CancelTripResponse> cancelTripsCall = ApiClient.getRetrofit()
                    .create(ApiInterface.class)
                    .cancelTrip(ApiClient.createJsonBody(jsonObject));
            cancelTripsCall.enqueue(new Callback<CancelTripResponse>() {
                @Override
                public void onFailure(Call<CancelTripResponse> call,
                                      Throwable t) {
                    AppLog.logThrowable(BookingActivity.class.getSimpleName(),
                            t);
                    DialogUtils.dismissProgressDialog();
                    // A network failure has no response body to supply an error code, so 0 is
                    // passed here.
                    DialogUtils.showErrorToast(0, BookingActivity.this);
                }

                @Override
                public void onResponse(Call<CancelTripResponse> call,
                                       Response<CancelTripResponse> response) {
                    // An unsuccessful HTTP reply is handled (and the progress dialog hidden) by
                    // checkResponse; a network failure hides it in onFailure.
                    if (apiManager.checkResponse(response)) {
                        DialogUtils.dismissProgressDialog();
                        if (response.body().isSuccess()) {
                            // Example: with three trips and the middle one tapped,
                            // selectedPosition is 1, so the list keeps the first and third; the
                            // reason is then cleared for the next dialog.
                            trips.remove(selectedPosition);
                            tripAdapter.notifyDataSetChanged();
                            BookingActivity.this.cancelReason = "";
                            // Cancelling the last remaining trip hides the recycler and shows the
                            // empty text.
                            if (trips.isEmpty()) {
                                setTripListVisible(false);
                            }
                        } else {
                            // The server refused the cancel, so the row stays and the reply's
                            // error code picks the toast.
                            DialogUtils.showErrorToast(
                                    response.body()
                                            .getErrorCode(),
                                    BookingActivity.this);
                        }
                    }

                }
            });
        } catch (JSONException e) {
            // If building the JSON fails, no request is queued and the error is only logged.
            AppLog.logException("BookingActivity", e);
        }

    }

    /**
     * Fetches the user's scheduled trips with user id and token, appends them to trips and binds a
     * new adapter. It is called only from onCreate, where trips has just been created, so addAll
     * starts from an empty list.
     */
    private void loadScheduledTrips() {


        DialogUtils.showProgressDialog(this, "", false,
                null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getSessionToken());

            final Call<SchedulesTripResponse> tripResponseCall = ApiClient.getRetrofit()
                    .create(ApiInterface.class)
                    .getSchedulesTrip(ApiClient.createJsonBody(jsonObject));
            tripResponseCall
                    .enqueue(new Callback<SchedulesTripResponse>() {
                        @Override
                        public void onFailure(
                                Call<SchedulesTripResponse> call,
                                Throwable t) {
                            AppLog.logThrowable(BookingActivity.class.getSimpleName(), t);
                            DialogUtils.dismissProgressDialog();
                            DialogUtils.showErrorToast(0, BookingActivity.this);
                        }

                        @Override
                        public void onResponse(
                                Call<SchedulesTripResponse> call,
                                Response<SchedulesTripResponse> response) {
                            if (apiManager.checkResponse(response)) {
                                DialogUtils.dismissProgressDialog();
                                if (response.body().isSuccess()) {
                                    trips.addAll(response
                                            .body()
                                            .getScheduledTrips());
                                    // A new adapter is built over the same list object, so later
                                    // removals in cancelTrip show through notifyDataSetChanged.
                                    tripAdapter = new BookingTripAdapter(
                                            trips);
                                    tripRecycler.setAdapter(tripAdapter);
                                    setTripListVisible(true);
                                } else

                                {
                                    // A refused reply leaves the list hidden and the empty-state
                                    // text showing.
                                    setTripListVisible(false);
                                }
                            }

                        }
                    });
        } catch (JSONException e) {
            AppLog.logException("BookingActivity", e);
        }

    }

    /**
     * Builds a modal reason picker for one trip. The radio listener fills cancelReason for the
     * three preset reasons, while the Other text field is read only when the rider confirms.
     */
    private void showCancelReasonDialog(final String tripId) {
        cancelReason = "";
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_cancle_trip_reason);

        final MyFontEdittextView otherReasonField = (MyFontEdittextView) dialog
                .findViewById(R.id.etOtherReason);
        final RadioButton reasonOneButton = (RadioButton) dialog
                .findViewById(R.id.rbReasonOne);
        final RadioButton reasonTwoButton = (RadioButton) dialog
                .findViewById(R.id.rbReasonTwo);
        final RadioButton reasonThreeButton = (RadioButton) dialog
                .findViewById(R.id.rbReasonThree);
        final RadioButton reasonOtherButton = (RadioButton) dialog
                .findViewById(R.id.rbReasonOther);
        final RadioGroup reasonGroup = (RadioGroup) dialog
                .findViewById(R.id.dialogRadioGroup);
        dialog.findViewById(R.id.btnIamSure).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Example: choosing reason two and then Other leaves reason two's label in
                        // cancelReason until confirm, where the typed text replaces it; an empty
                        // typed text then fails the check below.
                        if (reasonOtherButton.isChecked()) {
                            cancelReason = otherReasonField.getText()
                                    .toString();
                        }
                        // With nothing chosen, cancelReason is still the empty string set when the
                        // dialog opened, so only the toast appears and the dialog stays open.
                        if (!cancelReason.isEmpty()) {
                            // The dialog closes as soon as the request is queued, before the
                            // server answers.
                            cancelTrip(tripId, cancelReason);
                            dialog.dismiss();
                        } else {
                            DialogUtils
                                    .showToast(getResources()
                                                    .getString(
                                                            R.string.msg_plz_give_valid_reason),
                                            BookingActivity.this);
                        }
                    }
                });

        dialog.findViewById(R.id.btnCancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Nothing is sent; cancelReason keeps whatever was chosen until the next
                        // dialog resets it.
                        toggleKeyboard();
                        dialog.dismiss();
                    }
                });


        reasonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A preset reason sends the button's displayed label as its text; choosing Other
                // only reveals the text field and leaves cancelReason unchanged.
                switch (checkedId) {
                    case R.id.rbReasonOne:
                        cancelReason = reasonOneButton.getText().toString();
                        otherReasonField.setVisibility(View.GONE);
                        break;
                    case R.id.rbReasonTwo:
                        cancelReason = reasonTwoButton.getText().toString();
                        otherReasonField.setVisibility(View.GONE);
                        break;
                    case R.id.rbReasonThree:
                        cancelReason = reasonThreeButton.getText().toString();
                        otherReasonField.setVisibility(View.GONE);
                        break;
                    case R.id.rbReasonOther:
                        otherReasonField.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // Stretches the dialog to full screen width and makes the window background transparent,
        // so only the layout's own background shows.
        WindowManager.LayoutParams layoutParams = dialog.getWindow()
                .getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps do not close it, so only the two buttons can dismiss it.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and the empty trips list must exist before loadScheduledTrips runs, because its
        // callback fills trips and sets the adapter on tripRecycler.
        setContentView(R.layout.activity_booking);

        initToolbar();
        setTitle(getResources().getString(R.string.text_my_booking));
        tripRecycler = (RecyclerView) findViewById(R.id.rcvBooking);

        ongoingCard = (CardView) findViewById(R.id.cvOngoingTrip);
        ongoingCard.setOnClickListener(this);

        ongoingTripText = (MyFontTextView) findViewById(R.id.tvOngoingTrip);
        ongoingAddressText = (MyFontTextView) findViewById(R.id.tvOngoingTripAddress);
        statusText = (MyFontTextView) findViewById(R.id.tvOngoingTripStatus);
        ongoingTripText = (MyFontTextView) findViewById(R.id.tvOngoingTrip);


        emptyText = (MyTitleFontTextView) findViewById(R.id.tvNoItemBooking);

        trips = new ArrayList<>();
        tripRecycler.setLayoutManager(new LinearLayoutManager(this));
        // A tap stores the row and opens the reason dialog with that trip's id; long presses do
        // nothing.
        tripRecycler.addOnItemTouchListener(new RecyclerTouchListener(this, tripRecycler, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedPosition = position;
                showCancelReasonDialog(trips.get(position).getId());
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        loadScheduledTrips();
        // This runs before the reply arrives, because Retrofit delivers the callback later on the
        // main thread, so the list starts hidden and is shown only on success.
        setTripListVisible(false);
        // The ongoing card appears only when the current trip has been accepted by a provider, has
        // not ended and has not been cancelled; any other combination hides it.
        if (currentTrip.getIsProviderAccepted() == 1 &&
                currentTrip.getIsTripEnd() == 0 &&
                currentTrip.getIsTripCanceled() == 0) {
            setOngoingTripVisible(true);
            int status = currentTrip.getIsProviderStatus();

            ongoingAddressText.setText(currentTrip.getSrcAddress());
            updateTripStatusText(status);


        } else

        {
            setOngoingTripVisible(false);
        }
    }

    // Shows the label for the provider's status code of the ongoing trip
    private void updateTripStatusText(int status) {
        // Any code other than 4, 6, 2 or 9 leaves the status text unchanged.
        switch (status) {
            case 4:
                statusText.setText(getResources().getString(
                        R.string.text_driver_arrvied));
                break;
            case 6:
                statusText.setText(getResources().getString(
                        R.string.text_trip_started));
                break;
            case 2:
                statusText.setText(getResources().getString(
                        R.string.text_driver_started));
                break;
            case 9:
                statusText.setText(getResources().getString(
                        R.string.text_trip_completed));
                break;
            default:

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again for approval and connectivity callbacks each time the screen returns to
        // the foreground.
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
        // The slide animations replace the default exit transition; the toolbar navigation and the
        // ongoing card also close the screen through here.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the ongoing-trip card just closes this screen.
            case R.id.cvOngoingTrip:
                onBackPressed();
                break;
        }
    }

    /**
     * Keeps the recycler and the empty text mutually exclusive, so exactly one of them is visible.
     */
    private void setTripListVisible(boolean flag) {
        if (flag) {
            tripRecycler.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        } else {
            tripRecycler.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides the ongoing card together with its heading text.
     */
    private void setOngoingTripVisible(boolean flag) {
        if (flag) {
            ongoingTripText.setVisibility(View.VISIBLE);
            ongoingCard.setVisibility(View.VISIBLE);
        } else {
            ongoingTripText.setVisibility(View.GONE);
            ongoingCard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGpsConnectionChanged(boolean flag) {
        if (flag) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean flag) {
        if (flag) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }

    }

    @Override
    public void onAdminApproved() {

        // Approval and decline are forwarded to the base activity's location-enabled and
        // location-disabled handlers.
        onLocationEnabled();
    }

    @Override
    public void onAdminDeclined() {

        onLocationDisabled();
    }
}
