/*
 * Drives the rider's booking flow in Robolectric against the backend that TestSupport starts.
 * setUp signs in, runs the splash screen until it launches MainDrawerActivity, and feeds one GPS
 * fix so the map has a pickup. The helpers must run in the order the screen needs: chooseService
 * opens the map fragment, chooseDestination fills the destination through the search dialog, and
 * request presses the request button and waits for a trip id in PreferenceHelper. driver then
 * plays the driver's answer for that trip id through a control call. The tests share the home
 * field, which is rebuilt whenever a test restarts the app, and the trip id stored in preferences.
 */
package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.components.CancelTripDialog;
import com.jalnoria.eber.fragments.MapFragment;
import com.jalnoria.eber.fragments.TripFragment;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.utils.AppConstants;
import com.jalnoria.eber.utils.PreferenceHelper;
import com.zaincar.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Booking a ride from the home screen: service type, destination search, request, driver's answer. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    /**
     * The one application behind every activity built here; permissions and location are set on
     * its shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned whenever a test rebuilds the home screen, so text and fragment always read the
     * current activity.
     */
    private MainDrawerActivity home;

    @Before
    public void setUp() throws Exception {
        // As SplashScreenActivity does: the stored base URL is copied into ApiClient first.
        ApiClient.baseUrl = TestSupport.backend().getUrl();
        // Done before the splash is built, so the stored session is in place when it starts.
        TestSupport.signIn();
        // Granted up front so the location fix simulated below can reach the app.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Waits until the splash has started its next activity, which TestSupport.next then
        // supplies as the home screen.
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        home = TestSupport.next(MainDrawerActivity.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.9539);
        fix.setLongitude(35.9106);
        // Stamped with the current time; locationSettingsResultRefreshesThePickup later sends a
        // fix stamped one second after its own clock reading.
        fix.setTime(System.currentTimeMillis());
        // The pickup tests expect text beginning "31.95", the first digits of this latitude.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /**
     * Casts the found view to TextView, so the id must name a TextView in the home layout.
     */
    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Returns null while no fragment with that tag is attached, which is why the waits below check
     * for null first.
     */
    private Fragment fragment(String tag) {
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Chooses the first service type on the service screen; returns the map screen it opens. */
    private MapFragment chooseService() {
        RecyclerView list = home.findViewById(R.id.rvServiceTypes);
        // Waits for three service types in the adapter and at least one laid-out row, since
        // getChildAt(0) is null before layout.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() > 0);
        assertEquals("Economy", ((TextView) list.getChildAt(0).findViewById(R.id.tvServiceTypeName)).getText().toString());
        list.getChildAt(0).performClick();
        // Waits for resume, not only attachment, so the map's views exist before callers click
        // them.
        TestSupport.waitFor(() -> fragment("MapFragmentApp") != null && fragment("MapFragmentApp").isResumed());
        return (MapFragment) fragment("MapFragmentApp");
    }

    private void chooseDestination(String query) {
        home.findViewById(R.id.tvMapDestinationAddress).performClick();
        // The destination tap opens a dialog; getLatestDialog returns it, and it holds both the
        // search field and the predictions list.
        TextView search = ShadowDialog.getLatestDialog().findViewById(R.id.etDestinationSearch);
        ListView predictions = ShadowDialog.getLatestDialog().findViewById(R.id.lvDestinationPredictions);
        search.setText(query);
        // Predictions arrive after the text change, so the item click waits until there is at
        // least one.
        TestSupport.waitFor(() -> predictions.getAdapter().getCount() > 0);
        shadowOf(predictions).performItemClick(0);
        // The choice counts as done once the address field is filled and the search dialog is no
        // longer showing.
        TestSupport.waitFor(() -> !text(R.id.tvMapDestinationAddress).isEmpty()
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    private String request() {
        PreferenceHelper preferences = PreferenceHelper.getInstance(app);
        // Clearing the stored trip id first makes the wait below see the id of this request, not
        // one left from an earlier request.
        preferences.setTripId("");
        home.findViewById(R.id.btnRequestTrip).performClick();
        TestSupport.waitFor(() -> !preferences.getTripId().isEmpty());
        return preferences.getTripId();
    }

    /** The driver's side, once the app's trip socket is connected and has joined the trip's room. */
    private void driver(String path, String tripId) throws Exception {
        // Waits for the socket flag from AppConstants, then sleeps 300 ms so the room join can
        // finish before the driver's event is sent.
        TestSupport.waitFor(() -> AppConstants.getInstance().isConnected());
        Thread.sleep(300);
        // The control body names the trip, for example {"trip_id":"<id from request>"}.
        TestSupport.control(path, "{\"trip_id\":\"" + tripId + "\"}");
    }

    @Test
    public void bookedRideAcceptedByADriverOpensTheTripScreen() throws Exception {
        chooseService();
        // The pickup is filled from the simulated fix, so its text starts with that latitude.
        assertTrue(text(R.id.tvMapPickupAddress).startsWith("31.95"));
        chooseDestination("City Mall");
        assertTrue(text(R.id.tvMapDestinationAddress).contains("City Mall"));
        String tripId = request();
        // The trip the backend stored must carry the chosen destination.
        assertTrue(TestSupport.control("stub/trip", "{\"trip_id\":\"" + tripId + "\"}").contains("City Mall"));
        // Android ends the process while the rider waits; the app started anew shows the waiting dialog.
        TestSupport.resetApp();
        // Building the splash again after resetApp is a cold start; the waiting dialog must come
        // back from stored state alone.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        home = TestSupport.next(MainDrawerActivity.class);
        TestSupport.waitFor(() -> fragment("MapFragmentApp") != null
                && ShadowDialog.getLatestDialog() instanceof CancelTripDialog && ShadowDialog.getLatestDialog().isShowing());

        // advanceTrip answers for the driver; the app must then attach TripFragment under the tag
        // "tripFragment".
        driver("stub/advanceTrip", tripId);
        TestSupport.waitFor(() -> fragment("tripFragment") instanceof TripFragment);
        // Home routing: the home opened again goes straight to the accepted trip.
        home = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        // A freshly built home activity opens the trip fragment at once and never attaches the
        // fragment tagged "Serive_FRAGMENT".
        assertTrue(fragment("tripFragment") instanceof TripFragment);
        assertNull(fragment("Serive_FRAGMENT"));
    }

    @Test
    public void noDriverFoundTellsTheUserWhoCanRequestAgain() throws Exception {
        chooseService();
        chooseDestination("Taj");
        String first = request();
        // noProvider answers that no driver was found; the app must show text_no_provider_found
        // and clear the stored trip id.
        driver("stub/noProvider", first);
        String noDriver = app.getString(R.string.text_no_provider_found);
        TestSupport.waitFor(() -> noDriver.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", PreferenceHelper.getInstance(app).getTripId());

        // request clears the stored id itself, so a new id here means the server created a second
        // trip.
        String second = request();
        assertFalse(first.equals(second));
    }

    @Test
    public void requestWithoutDestinationIsRefusedAndTheToolbarIconTogglesThePanel() {
        MapFragment map = chooseService();
        // Without a destination the request is refused on the device: a toast and still an empty
        // trip id.
        home.findViewById(R.id.btnRequestTrip).performClick();
        assertEquals(app.getString(R.string.msg_please_select_destination), ShadowToast.getTextOfLatestToast());
        assertEquals("", PreferenceHelper.getInstance(app).getTripId());

        // The toolbar icon hides the panel; onNavigationClicked shows it again.
        home.findViewById(R.id.ivToolbarIcon).performClick();
        assertEquals(View.GONE, map.panelView.getVisibility());
        home.onNavigationClicked();
        assertEquals(View.VISIBLE, map.panelView.getVisibility());

        // An empty query lists nothing.
        home.findViewById(R.id.tvMapDestinationAddress).performClick();
        // The predictions list is read from the dialog the destination tap just opened.
        ListView predictions = ShadowDialog.getLatestDialog().findViewById(R.id.lvDestinationPredictions);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etDestinationSearch)).setText("Mall");
        TestSupport.waitFor(() -> predictions.getAdapter().getCount() > 0);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etDestinationSearch)).setText(" ");
        // Checked right after setText with no wait, so the list must be emptied synchronously
        // after "Mall" had filled it.
        assertEquals(0, predictions.getAdapter().getCount());
    }

    @Test
    public void locationSettingsResultRefreshesThePickup() {
        chooseService();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With location turned off, the target button starts the location settings screen for a
        // result instead of recentring.
        shadowOf(manager).setLocationEnabled(false);
        home.findViewById(R.id.ivMapTargetLocation).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MapFragment.REQUEST_LOCATION_SETTINGS, settings.requestCode);
        shadowOf(manager).setLocationEnabled(true);
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(32.01);
        moved.setLongitude(35.87);
        moved.setTime(System.currentTimeMillis() + 1000);
        // The new fix alone must not move the pickup: the next assertion still expects the old
        // latitude.
        shadowOf(manager).simulateLocation(moved);
        assertTrue(text(R.id.tvMapPickupAddress).startsWith("31.95"));
        // Only the settings result makes the map refresh the pickup, which then starts with the
        // new latitude 32.01.
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue(text(R.id.tvMapPickupAddress).startsWith("32.01"));
    }
}
