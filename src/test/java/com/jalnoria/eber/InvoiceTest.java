/*
 * Takes one trip to its end on the test backend, then checks that the home screen opens on its
 * invoice, moves to the rating form on submit, and after a rating returns to the map while the
 * backend records the rating and comment. The trip is booked and advanced through the app's
 * Retrofit interface and control posts, and its status is saved through ResponseParser before the
 * activity is built, so the screen starts from that stored state.
 */
package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.parse.ResponseParser;
import com.jalnoria.eber.utils.PreferenceHelper;
import com.zaincar.client.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The ended trip: its invoice, then the rating, then home. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {

    @Test
    public void endedTripShowsTheInvoiceThenTheRatingIsSentAndHomeShows() throws Exception {
        TestSupport.backend();
        TestSupport.signIn();
        ApiInterface api = ApiClient.getRetrofit().create(ApiInterface.class);
        PreferenceHelper preferences = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        JSONObject body = new JSONObject().put("user_id", "u1").put("token", preferences.getSessionToken())
                .put("service_type_id", "st1").put("latitude", 31.95).put("longitude", 35.91).put("source_address", "Abdali")
                .put("d_latitude", 31.98).put("d_longitude", 35.87).put("destination_address", "City Mall").put("payment_mode", 1);
        api.createTrip(ApiClient.createJsonBody(body)).execute();
        // Five control steps take the trip to its end, as for the completed trips in the history
        // tests.
        for (int i = 0; i < 5; i++) {
            TestSupport.control("stub/advanceTrip", "{}");
        }
        // The status response is saved before tripId is read; the test relies on that save having
        // stored the trip id in preferences.
        ResponseParser.getInstance().saveTripResponse(api.getTripStatus(ApiClient.createJsonBody(body)).execute().body());
        String tripId = preferences.getTripId();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainDrawerActivity activity = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();

        // The invoice view may not exist yet, so both its presence and a non-empty total are
        // polled.
        TestSupport.waitFor(() -> activity.findViewById(R.id.tvInvoiceTotal) != null
                && ((TextView) activity.findViewById(R.id.tvInvoiceTotal)).getText().length() > 0);
        assertEquals(activity.getString(R.string.text_payment_with_cash),
                ((TextView) activity.findViewById(R.id.tvPaymentWith)).getText().toString());
        assertTrue(((RecyclerView) activity.findViewById(R.id.rcvInvoice)).getAdapter().getItemCount() > 0);
        // Submitting the invoice moves on to the feedback form.
        activity.findViewById(R.id.btnInvoiceSubmit).performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.btnSubmitFeedback) != null);

        View submit = activity.findViewById(R.id.btnSubmitFeedback);
        // With no stars yet the feedback is refused with a toast.
        submit.performClick();
        assertEquals(activity.getString(R.string.msg_give_ratting), ShadowToast.getTextOfLatestToast());
        ((RatingBar) activity.findViewById(R.id.ratingBarFeedback)).setRating(4);
        ((TextView) activity.findViewById(R.id.etFeedbackComment)).setText("Smooth ride");
        // The same button, now with a rating and a comment, sends the feedback and returns to the
        // map.
        submit.performClick();
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MapFragmentApp") != null);
        assertEquals(activity.getString(R.string.text_succesfully_rated), ShadowToast.getTextOfLatestToast());
        String trip = TestSupport.control("stub/trip", "{\"trip_id\":\"" + tripId + "\"}");
        // The backend's trip record must show both the rated flag and the comment.
        assertTrue(trip, trip.contains("\"is_provider_rated\":1") && trip.contains("Smooth ride"));
    }
}
