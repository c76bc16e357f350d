/*
 * Rates the driver once the trip is over. When the view is created, the driver's name and photo
 * are read from drawerActivity.currentTrip. The submit tap goes through onClick, which refuses
 * zero stars, to giveRating. giveRating shows a progress dialog and posts the user id, session
 * token, trip id, rating and trimmed comment. On a successful reply it clears currentTrip and the
 * stored trip id, then returns to the map. Everything depends on the host's drawerActivity fields
 * (currentTrip, preferences, apiManager), which must be set before this fragment is shown.
 */
package com.jalnoria.eber.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.DialogUtils;
import com.zaincar.client.R;

import org.json.JSONException;
import org.json.JSONObject;

import de.hdodenhof.circleimageview.CircleImageView;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Rating of the driver after the invoice: stars (zero is refused) and a comment sent with
 * giveRating; once rated, the trip is forgotten and the home map shows.
 */
public class FeedbackFragment extends BaseFragment {

    private CircleImageView driverPhoto;
    private MyFontTextView driverNameView;
    private RatingBar ratingBar;
    private MyFontEdittextView commentEdit;
    private MyFontButton submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        driverPhoto = rootView.findViewById(R.id.ivDriverPhotoFeedback);
        driverNameView = rootView.findViewById(R.id.tvDriverFullName);
        ratingBar = rootView.findViewById(R.id.ratingBarFeedback);
        commentEdit = rootView.findViewById(R.id.etFeedbackComment);
        submitButton = rootView.findViewById(R.id.btnSubmitFeedback);
        // The fragment itself is the click listener, so taps arrive in onClick below.
        submitButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        drawerActivity.setTitle(getResources().getString(R.string.text_feedback));
        // currentTrip must still hold the finished trip here; the two name parts are joined with a
        // single space.
        driverNameView.setText(drawerActivity.currentTrip.getProviderFirstName() + " "
                + drawerActivity.currentTrip.getProviderLastName());
        // The image is loaded at 200 by 200 pixels; the default user icon shows while loading and
        // when the image address is null.
        Glide.with(this)
                .load(drawerActivity.currentTrip.getProviderProfileImage())
                .override(200, 200)
                .placeholder(R.drawable.ic_default_user)
                .fallback(R.drawable.ic_default_user)
                .into(driverPhoto);
    }

    private void giveRating() {
        // The progress dialog is dismissed in onFailure, and in onResponse only after
        // checkResponse accepts the reply.
        DialogUtils.showProgressDialog(drawerActivity, getResources().getString(R.string.msg_waiting_for_ratting), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", drawerActivity.preferences.getUserId());
            jsonObject.put("token", drawerActivity.preferences.getSessionToken());
            jsonObject.put("trip_id", drawerActivity.preferences.getTripId());
            // The rating is sent as the bar's float value, so a half-star setting such as 4.5 is
            // sent as is.
            jsonObject.put("rating", ratingBar.getRating());
            // The comment is trimmed, so a comment of only spaces is sent as an empty string.
            jsonObject.put("review", commentEdit.getText().toString().trim());
            ApiClient.getRetrofit().create(ApiInterface.class)
                    .giveRating(ApiClient.createJsonBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            AppLog.logThrowable(FeedbackFragment.class.getSimpleName(), t);
                            DialogUtils.dismissProgressDialog();
                        }

                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            // The body is read only when checkResponse returns true.
                            if (drawerActivity.apiManager.checkResponse(response)) {
                                DialogUtils.dismissProgressDialog();
                                // A reply with success false shows the server's error code and
                                // keeps the trip, so the user can submit again.
                                if (response.body().isSuccess()) {
                                    DialogUtils.showToast(getResources().getString(R.string.text_succesfully_rated), drawerActivity);
                                    // The trip is over: forget it so the home screen does not
                                    // route back to it.
                                    drawerActivity.currentTrip.clear();
                                    drawerActivity.preferences.setTripId("");
                                    // The reply can arrive after the fragment has left the screen;
                                    // the switch to the map is then skipped, although the trip
                                    // state above is already cleared.
                                    if (isAdded()) {
                                        drawerActivity.showMapFragment();
                                    }
                                } else {
                                    DialogUtils.showErrorToast(response.body().getErrorCode(), drawerActivity);
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            AppLog.logException(FeedbackFragment.class.getSimpleName(), e);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSubmitFeedback) {
            // A zero rating is refused with a prompt instead of being sent.
            if (ratingBar.getRating() != 0) {
                giveRating();
            } else {
                DialogUtils.showToast(getResources().getString(R.string.msg_give_ratting), drawerActivity);
            }
        }
    }
}
