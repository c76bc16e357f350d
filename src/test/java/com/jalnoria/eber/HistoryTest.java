/*
 * Drives the booking list, the trip history and the trip detail screens under Robolectric against
 * the test backend, and checks what each screen shows and what the backend records. Trips are
 * booked through the app's own Retrofit interface and moved forward by posts to the backend's
 * control endpoint, so each screen opens on real server state. Screens load asynchronously, so
 * checks that depend on a response poll with waitFor, and settle idles the main looper so layout
 * and posted work finish before rows are touched. setUp points ApiClient at the backend and signs
 * in before each test, and the offline test stops the backend to reach the failure path.
 */
package com.jalnoria.eber;

import static com.jalnoria.eber.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.jalnoria.backend.BackendStub;
import com.jalnoria.eber.components.CustomEventMapView;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.utils.PreferenceHelper;
import com.zaincar.client.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** Bookings, trip history (groups, paging, date filter, refresh) and the trip detail screen. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void setUp() throws Exception {
        // SplashScreenActivity copies the stored base URL into ApiClient at the app's start.
        ApiClient.baseUrl = TestSupport.backend().getUrl();
        TestSupport.signIn();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String shown(Object root, int id) {
        // Looks the view up in a Dialog or an Activity; any other root fails the Activity cast,
        // and a view that is not a TextView fails the second cast.
        View view = root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((android.app.Activity) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static void settle() {
        // Moves the main looper's clock on by 50 ms and runs the tasks due in that span, so layout
        // passes and posted callbacks finish before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** A finger tap on a row (the screens' RecyclerTouchListener reads touches). */
    static void tap(RecyclerView list, int position) {
        // Rows exist only after the looper has run a layout pass; without this the view holder
        // lookup below can return null.
        settle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The row's centre in the list's own coordinates, which is where getLeft and getTop place
        // the row.
        float x = (row.getLeft() + row.getRight()) / 2f, y = (row.getTop() + row.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later at the same point reads as a tap, not a drag or a long
        // press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Books a trip through the app's API, lets the driver take some steps, cancels it if asked. */
    private static String trip(int steps, boolean cancel) throws Exception {
        PreferenceHelper preferences = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        // The same body is reused for the cancel call below, which adds trip_id to it in place.
        JSONObject body = new JSONObject().put("user_id", preferences.getUserId()).put("token", preferences.getSessionToken())
                .put("service_type_id", "st1").put("latitude", 31.9626).put("longitude", 35.9106).put("source_address", "Abdali")
                .put("d_latitude", 31.9839).put("d_longitude", 35.8366).put("destination_address", "City Mall").put("payment_mode", 1);
        ApiInterface api = ApiClient.getRetrofit().create(ApiInterface.class);
        // execute runs the call synchronously on the test thread, so the backend holds the trip
        // before any step is posted.
        String id = api.createTrip(ApiClient.createJsonBody(body)).execute().body().getTripId();
        // Each post moves the backend's trip one state on; the tests use 3 steps for a cancel once
        // the driver has arrived and 5 for a completed trip.
        for (int i = 0; i < steps; i++) {
            TestSupport.control("stub/advanceTrip", "{}");
        }
        if (cancel) {
            // Cancelling after 0 steps yields a trip with no fee, after 3 steps one charged the
            // minimum fare, as the cancelled-trip test checks.
            api.cancelTrip(ApiClient.createJsonBody(body.put("trip_id", id))).execute();
        }
        return id;
    }

    /** The detail screen of one trip, once the trip is shown. */
    private static TripHistoryDetailActivity detail(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TripHistoryDetailActivity.class)
                .putExtra("trip_id", id).putExtra("unit", 1);
        // setup runs create, start and resume, but the detail request is still in flight
        // afterwards, so the cost field is polled until the response fills it.
        TripHistoryDetailActivity activity = Robolectric.buildActivity(TripHistoryDetailActivity.class, intent).setup().get();
        waitFor(() -> shown(activity, R.id.tvHistoryDetailCost).length() > 0);
        return activity;
    }

    static int count(RecyclerView list) {
        // A list with no adapter yet counts as empty, so polling can begin before the screen has
        // its first response.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void bookingsListAndCancelWithAReasonAndOngoingCard() throws Exception {
        // CurrentTrip is a shared singleton; setting it before the activity is built makes the
        // bookings screen show the ongoing trip card, here with provider status 4 shown as the
        // driver-arrived text.
        CurrentTrip trip = CurrentTrip.getInstance();
        trip.setIsProviderAccepted(1);
        trip.setIsProviderStatus(4);
        trip.setSrcAddress("Abdali Boulevard");
        BookingActivity activity = Robolectric.buildActivity(BookingActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cvOngoingTrip).getVisibility());
        assertEquals(text(R.string.text_driver_arrvied), shown(activity, R.id.tvOngoingTripStatus));
        RecyclerView list = activity.findViewById(R.id.rcvBooking);
        // The bookings list is expected to hold two entries from the backend.
        waitFor(() -> count(list) == 2);

        // Tapping the first booking opens the cancel-reason dialog.
        tap(list, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no reason picked the dialog refuses and shows a toast.
        dialog.findViewById(R.id.btnIamSure).performClick();
        assertEquals(text(R.string.msg_plz_give_valid_reason), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.rbReasonOther).performClick();
        // Choosing Other with an empty text box also keeps the dialog open.
        dialog.findViewById(R.id.btnIamSure).performClick();
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.etOtherReason)).setText("Plans changed");
        // With a reason typed the cancel is sent and the list drops to one booking.
        dialog.findViewById(R.id.btnIamSure).performClick();
        waitFor(() -> count(list) == 1);

        // A new screen reloads from the backend, so one booking here shows the cancel was stored
        // there and not only removed from the adapter.
        BookingActivity again = Robolectric.buildActivity(BookingActivity.class).setup().get();
        RecyclerView second = again.findViewById(R.id.rcvBooking);
        waitFor(() -> count(second) == 1);
    }

    @Test
    public void historyGroupsByDayPagesFiltersRefreshesAndOpensATrip() throws Exception {
        // Eight bookings, each cancelled at once with no driver step; the counts below include
        // more trips than these, so the backend lists others as well.
        for (int i = 0; i < 8; i++) {
            trip(0, true);
        }
        TripHistoryActivity activity = Robolectric.buildActivity(TripHistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.history_recycler_view);
        // page 1: 10 trips on 3 days (today, 1 and 3 days ago)
        waitFor(() -> count(list) == 13);
        settle();
        // to the end, one step back and to the end again before page 2 answers: page 2 is asked once
        list.scrollBy(0, 100000);
        list.scrollBy(0, -1);
        list.scrollBy(0, 1);
        // page 2: the trip of 10 days ago under its own day
        waitFor(() -> count(list) >= 15);
        // A further second of wall time lets any second page 2 response land before the count is
        // checked again.
        long quiet = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > quiet);
        assertEquals(15, count(list));

        // Search with no dates picked is refused with a toast.
        activity.findViewById(R.id.ivSearchHistory).performClick();
        assertEquals(text(R.string.msg_plz_select_valid_date), ShadowToast.getTextOfLatestToast());
        // From is set to 4 days ago; search still needs a To date.
        long from = pick(activity, R.id.rlFromDate, 4);
        activity.findViewById(R.id.ivSearchHistory).performClick();
        assertEquals(text(R.string.msg_plz_select_to_date), ShadowToast.getTextOfLatestToast());
        pick(activity, R.id.rlToDate, 2);
        // getLatestDialog still returns the To picker after it closed; its minimum date must equal
        // the From day's midnight, so a range cannot end before it starts.
        assertEquals(from, ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMinDate());
        activity.findViewById(R.id.ivSearchHistory).performClick();
        // Only the trip of 3 days ago lies between 4 and 2 days ago, so the filtered list holds
        // its heading and that one trip: 2 rows.
        waitFor(() -> count(list) == 2);

        // The toolbar icon clears the filter: page 1 returns (13 rows) and the From label goes
        // back to its placeholder text.
        activity.findViewById(R.id.ivToolbarIcon).performClick();
        waitFor(() -> count(list) == 13);
        assertEquals(text(R.string.text_from), shown(activity, R.id.tvFromDate));
        settle();
        list.scrollToPosition(0);
        settle();
        // Row 1 is clicked rather than row 0, which in the grouped list is a day heading.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TripHistoryDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen is opened with a trip id and the unit extra.
        assertTrue(next.getStringExtra("trip_id").length() > 0);
        assertTrue(next.hasExtra("unit"));
    }

    /** Picks the day so many days back through the row's date picker; returns that day's midnight. */
    private static long pick(TripHistoryActivity activity, int row, int daysAgo) {
        activity.findViewById(row).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).getTimeInMillis();
    }

    @Test
    public void tripDetailShowsTheTripRatesTheDriverAndShowsTheInvoice() throws Exception {
        // Five steps leave the trip completed but not yet rated.
        String id = trip(5, false);
        // the home screen holds its invoice meanwhile
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).setTripId(id);
        // Location is granted first so the home screen goes past its permission request and on to
        // its fragments.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainDrawerActivity> home = Robolectric.buildActivity(MainDrawerActivity.class).setup();
        // With the trip id stored, the home screen shows the invoice fragment for it.
        waitFor(() -> home.get().getSupportFragmentManager().findFragmentByTag("InvoiceFragment") != null);
        // Home is paused and stopped while the other screens are used, and resumed later to see
        // how it reacts to the rating.
        home.pause().stop();
        // completed but not rated: listed in the history, and opened from there
        TripHistoryActivity history = Robolectric.buildActivity(TripHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.history_recycler_view);
        waitFor(() -> count(list) == 8);
        settle();
        // The assertion below expects this trip at row 1, the first trip under today's heading.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(id, shadowOf(history).getNextStartedActivity().getStringExtra("trip_id"));
        TripHistoryDetailActivity activity = detail(id);
        TextView cost = activity.findViewById(R.id.tvHistoryDetailCost);
        assertEquals("Abdali", shown(activity, R.id.tvFareSrc));
        assertEquals("City Mall", shown(activity, R.id.tvFareDest));
        // A trip from today is dated with the today label instead of a date.
        assertEquals(text(R.string.text_today), shown(activity, R.id.tvHistoryDetailDate));
        GoogleMap[] map = new GoogleMap[1];
        ((CustomEventMapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        // Two markers are expected for the trip's two ends and one line for its route.
        assertEquals(2, map[0].getMarkers().size());
        assertEquals(1, map[0].getPolylines().size());

        // The full-screen toggle hides the details panel, and a second press brings it back.
        activity.findViewById(R.id.ivFullScreen).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.llDetails).getVisibility());
        activity.findViewById(R.id.ivFullScreen).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llDetails).getVisibility());

        activity.findViewById(R.id.llHistoryRate).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        // Submitting with no stars is refused with a toast.
        rate.findViewById(R.id.btnDialogSubmitFeedback).performClick();
        assertEquals(text(R.string.msg_give_ratting), ShadowToast.getTextOfLatestToast());
        ((RatingBar) rate.findViewById(R.id.feedbackDialogRatingBar)).setRating(4);
        rate.findViewById(R.id.btnDialogSubmitFeedback).performClick();
        // Once the rating is accepted the rate row hides, and the backend's record then shows the
        // trip as rated.
        waitFor(() -> activity.findViewById(R.id.llHistoryRate).getVisibility() == View.GONE);
        assertTrue(TestSupport.control("stub/trip", "{\"trip_id\":\"" + id + "\"}").contains("\"is_provider_rated\":1"));
        // Back on the home screen, the now rated trip no longer holds the invoice and the map
        // fragment shows.
        home.restart().resume();
        waitFor(() -> home.get().getSupportFragmentManager().findFragmentByTag("MapFragmentApp") != null);

        // The toolbar button opens the invoice dialog, whose total must match the detail screen's
        // cost.
        activity.findViewById(R.id.btnToolBar).performClick();
        assertEquals(cost.getText().toString(), shown(ShadowDialog.getLatestDialog(), R.id.tvInvoiceTotal));
    }

    @Test
    public void withoutTheBackendEachRequestClosesItsProgressAndSaysSo() throws Exception {
        // Kept so the backend can be stopped below.
        BackendStub backend = TestSupport.backend();
        TestSupport.signIn();
        String id = trip(5, false);
        BookingActivity bookings = Robolectric.buildActivity(BookingActivity.class).setup().get();
        RecyclerView list = bookings.findViewById(R.id.rcvBooking);
        waitFor(() -> count(list) == 2);
        // The reason and rating dialogs are opened and filled while the backend still answers;
        // only their submit clicks run after it stops.
        tap(list, 0);
        Dialog reason = ShadowDialog.getLatestDialog();
        reason.findViewById(R.id.rbReasonOne).performClick();
        TripHistoryDetailActivity detail = detail(id);
        detail.findViewById(R.id.llHistoryRate).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.feedbackDialogRatingBar)).setRating(4);
        backend.stop();
        Intent other = new Intent(RuntimeEnvironment.getApplication(), TripHistoryDetailActivity.class).putExtra("trip_id", id);
        // cancel a booking, rate a trip, and open the bookings, the history and a trip's detail
        for (Runnable request : new Runnable[]{() -> reason.findViewById(R.id.btnIamSure).performClick(),
                () -> rate.findViewById(R.id.btnDialogSubmitFeedback).performClick(),
                () -> Robolectric.buildActivity(BookingActivity.class).setup(),
                () -> Robolectric.buildActivity(TripHistoryActivity.class).setup(),
                () -> Robolectric.buildActivity(TripHistoryDetailActivity.class, other).setup()}) {
            // The test's name requires each request to close its progress and report the failure;
            // waitForNetworkError waits for that before the next request runs.
            request.run();
            TestSupport.waitForNetworkError();
        }
    }

    @Test
    public void cancelledTripsOfferNoRatingAndAnInvoiceOnlyWhenAFeeWasCharged() throws Exception {
        // No driver step before cancelling means no fee, so neither the rating row nor the invoice
        // button shows.
        TripHistoryDetailActivity free = detail(trip(0, true));
        assertEquals(View.GONE, free.findViewById(R.id.llHistoryRate).getVisibility());
        assertEquals(View.GONE, free.findViewById(R.id.btnToolBar).getVisibility());
        // cancelled once the driver has arrived: the minimum fare is charged
        TripHistoryDetailActivity charged = detail(trip(3, true));
        assertEquals(View.GONE, charged.findViewById(R.id.llHistoryRate).getVisibility());
        charged.findViewById(R.id.btnToolBar).performClick();
        // The invoice total must equal the charged cost shown on the detail screen.
        assertEquals(shown(charged, R.id.tvHistoryDetailCost),
                shown(ShadowDialog.getLatestDialog(), R.id.tvInvoiceTotal));
    }
}
