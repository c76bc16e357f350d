/*
 * Exercises the trip screen inside MainDrawerActivity against a fresh backend stub. Each test
 * signs the seed user in, books a trip through the app's own API calls, moves it forward with the
 * stub's advanceTrip control endpoint, and opens the home screen once the trip status is saved.
 * Later status changes reach the screen through the app's own updates or through a local broadcast
 * the test sends. The tests wait on the main looper for dialog texts, toasts, map objects and the
 * stub's stored trip. Some tests stop the stub mid-trip to check failure handling, or first
 * register a new user who has no card and no emergency contacts.
 */
package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.material.navigation.NavigationView;
import com.jalnoria.backend.BackendStub;
import com.jalnoria.eber.fragments.TripFragment;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.parse.ResponseParser;
import com.jalnoria.eber.utils.PreferenceHelper;
import com.zaincar.client.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The trip in progress: the trip screen driven by the backend stand-in's control endpoints. */
@RunWith(RobolectricTestRunner.class)
public class TripTest {
    /**
     * The home screen opened by openTrip; the tests read the trip fragment and its views through
     * it.
     */
    private MainDrawerActivity activity;
    /**
     * Assigned inside a waitFor lambda, which is why it is a field: a lambda cannot assign a local
     * variable.
     */
    private TripFragment trip;
    /**
     * Set by the getMapAsync callback; null until that callback has run on the main looper.
     */
    private GoogleMap map;
    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so u1 is the current user unless a test registers and saves
        // another.
        backend = TestSupport.backend();
        TestSupport.signIn();
    }

    /** Books a trip through the app's createTrip call, advances it, and opens the home screen on it. */
    private void openTrip(String type, int paymentMode, int steps) throws Exception {
        // The type argument is the service type id, paymentMode the trip's payment mode, and steps
        // the number of stub advances made before the screen opens. One JSON body is reused for
        // the settings call, createTrip and getTripStatus.
        ApiInterface api = ApiClient.getRetrofit().create(ApiInterface.class);
        PreferenceHelper preferences = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        JSONObject body = new JSONObject().put("user_id", preferences.getUserId()).put("token", preferences.getSessionToken())
                .put("service_type_id", type).put("latitude", 31.95).put("longitude", 35.91).put("source_address", "Abdali Boulevard, Amman")
                .put("d_latitude", 31.98).put("d_longitude", 35.87).put("destination_address", "City Mall, Amman").put("payment_mode", paymentMode);
        // Saves the settings first, as the splash screen would on a normal start.
        ResponseParser.getInstance().saveSettings(api.getUserSettingDetail(ApiClient.createJsonBody(body)).execute().body());
        api.createTrip(ApiClient.createJsonBody(body)).execute();
        // The advances happen before the status is read, so the screen opens already at that stage
        // of the trip.
        advance(steps);
        // Storing the trip response is what makes the home screen open the trip fragment rather
        // than the map.
        ResponseParser.getInstance().saveTripResponse(api.getTripStatus(ApiClient.createJsonBody(body)).execute().body());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        TestSupport.waitFor(() -> (trip = (TripFragment) activity.getSupportFragmentManager().findFragmentByTag("tripFragment")) != null);
        ((MapView) trip.getView().findViewById(R.id.tripMapView)).getMapAsync(m -> map = m);
        TestSupport.waitFor(() -> map != null && !text(R.id.tvDriverName).isEmpty());
    }

    /**
     * Each call moves the stub's trip one status forward; zero steps does nothing.
     */
    private void advance(int steps) throws Exception {
        for (int i = 0; i < steps; i++) {
            TestSupport.control("stub/advanceTrip", "{}");
        }
    }

    private String text(int id) {
        return ((TextView) trip.getView().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        trip.getView().findViewById(id).performClick();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Returns "" when there is no dialog, it is hidden, or it has no message view, so waits can
     * compare against an expected text without null checks.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.tvDialogMessage) : null;
        return message != null ? message.getText().toString() : "";
    }

    /**
     * Wraps the checked exception so the stub's stored trip can be read inside BooleanSupplier
     * lambdas.
     */
    private static String stored() {
        try {
            return TestSupport.control("stub/trip", "{}");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Compares the whole text of the latest toast, so an earlier toast with the same text would
     * also satisfy the wait.
     */
    private static void waitToast(String text) {
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tripLoadsTheDriverCardAndFollowsEachStatusToTheInvoice() throws Exception {
        // Opens a st1 trip in payment mode 1, the mode the refused-change test reads as cash, one
        // step along.
        openTrip("st1", 1, 1);
        assertTrue(text(R.id.tvDriverName).startsWith("Lina"));
        assertTrue(text(R.id.tvCarNumber2).length() > 0);
        advance(1); // the socket reports it: coming
        TestSupport.waitFor(() -> string(R.string.text_driver_started).equals(dialogText()));
        advance(1); // arrived: this time the push broadcast reloads
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("eber.client.PROVIDER_ARRIVED"));
        // This time the status change is only picked up after the test sends the provider-arrived
        // broadcast itself.
        TestSupport.waitFor(() -> string(R.string.text_driver_arrvied).equals(dialogText()));
        advance(1);
        // The third advance starts the trip, which the screen shows in textView32.
        TestSupport.waitFor(() -> string(R.string.trip_started).equals(text(R.id.textView32)));
        advance(1);
        // The fourth advance ends the trip, and the invoice fragment replaces the trip card.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("InvoiceFragment") != null);
        activity.findViewById(R.id.btnInvoiceSubmit).performClick(); // the rating screen shows the driver's photo
        TestSupport.waitFor(() -> activity.findViewById(R.id.ivDriverPhotoFeedback) != null);
        ImageView photo = activity.findViewById(R.id.ivDriverPhotoFeedback);
        // Waits until the driver photo has loaded as a bitmap 200 pixels wide, which shows the
        // image was fetched and decoded.
        TestSupport.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 200);
    }

    @Test
    public void runningTripComesBackWhenTheAppIsStartedAnew() throws Exception {
        openTrip("st1", 1, 1);
        // Drops the app's singletons as a new process would, then launches the splash screen with
        // the package's launcher intent.
        TestSupport.resetApp();
        Robolectric.buildActivity(SplashScreenActivity.class, RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())).setup();
        // The restart must route straight to the home screen with the running trip and its driver
        // card restored.
        activity = TestSupport.next(MainDrawerActivity.class);
        TestSupport.waitFor(() -> (trip = (TripFragment) activity.getSupportFragmentManager().findFragmentByTag("tripFragment")) != null
                && text(R.id.tvDriverName).startsWith("Lina"));
    }

    @Test
    public void mapShowsMarkersMovesTheDriverAndSavesTheDrawnRoute() throws Exception {
        openTrip("st1", 1, 3);
        // After three steps the map shows three markers and a route polyline.
        TestSupport.waitFor(() -> map.getMarkers().size() == 3 && !map.getPolylines().isEmpty());
        // The stored route is a JSON object kept as a string, so its value begins with a quote
        // followed by an opening brace.
        TestSupport.waitFor(() -> stored().contains("\"googlePickUpLocationToDestinationLocation\":\"{"));
        TestSupport.control("stub/driverLocation", "{\"latitude\":31.96,\"longitude\":35.9}");
        // After the stub reports the driver at 31.96, one marker must sit at that latitude to
        // within 1e-6.
        TestSupport.waitFor(() -> map.getMarkers().stream().anyMatch(m -> Math.abs(m.getPosition().latitude - 31.96) < 1e-6));
        advance(1);
        // The next status makes the screen show a time ending in the minutes unit.
        TestSupport.waitFor(() -> text(R.id.tvCarModal).endsWith(string(R.string.text_unit_mins)));
    }

    @Test
    public void callDriverDialsTheNumberOrAsksTheServerWhenNumbersAreMasked() throws Exception {
        openTrip("st1", 1, 1);
        click(R.id.btnCallDriver);
        // Without masking the button starts a dial intent for the driver's +962 number.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertTrue(dial.getData().toString().startsWith("tel:+962"));
        // With masking enabled, the same button shows the call-message dialog instead and starts
        // no activity.
        PreferenceHelper.getInstance(activity).setTwilioCallMaskEnable(true);
        click(R.id.btnCallDriver);
        TestSupport.waitFor(() -> string(R.string.text_call_message).equals(dialogText()));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void paymentModeChangesByToggleAndDialogAndPromoCodeIsCheckedAppliedAndRemoved() throws Exception {
        openTrip("st1", 1, 1);
        // The card toggle and the payment dialog each change the mode through the server and
        // report it with a toast.
        click(R.id.ivBtnCard);
        waitToast("You will pay by card.");
        assertEquals(string(R.string.text_card), text(R.id.tvSelectPayment));
        click(R.id.ivSelectPayment);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPaymentCash).performClick();
        waitToast("You will pay in cash.");
        assertEquals(string(R.string.text_cash), text(R.id.tvSelectPayment));

        click(R.id.ivBtnPromo);
        Dialog promo = ShadowDialog.getLatestDialog();
        promo.findViewById(R.id.btnPositive).performClick();
        // An empty promo field is rejected locally with a toast before any request is made.
        assertEquals(string(R.string.text_enter_promo_code), ShadowToast.getTextOfLatestToast());
        ((TextView) promo.findViewById(R.id.etDialogInput)).setText("NOPE");
        promo.findViewById(R.id.btnPositive).performClick();
        // Four toasts in all: card, cash, the empty-code warning and the server's answer to
        // "NOPE". The dialog stays open after the rejection.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 4);
        assertTrue(promo.isShowing());
        ((TextView) promo.findViewById(R.id.etDialogInput)).setText("welcome10");
        promo.findViewById(R.id.btnPositive).performClick();
        waitToast("Promo code applied.");
        assertTrue(text(R.id.ivBtnPromo).startsWith(string(R.string.text_promo_applied)));
        // A second click on the applied promo removes it and brings back the "have a promo code"
        // label.
        click(R.id.ivBtnPromo);
        waitToast("Promo code removed.");
        assertEquals(string(R.string.text_have_promocode), text(R.id.ivBtnPromo));
    }

    /** Waits for a new toast, then checks the progress dialog is gone and the toast says the request failed. */
    private static void waitFailed(int toasts) {
        // Waits for any toast beyond the given count, then requires the progress dialog closed and
        // the general error text on the toast.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(string(R.string.error_code_unknown), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paymentChangeTheServerRefusesKeepsTheOldMode() throws Exception {
        // Registers and saves a new user, replacing u1 as the current user before the trip is
        // booked.
        ResponseParser.getInstance().saveUserData(ApiClient.getRetrofit().create(ApiInterface.class).register(ApiClient.createJsonBody(
                new JSONObject().put("first_name", "Sami").put("phone", "791234567").put("country_phone_code", "+962"))).execute().body(), true, false);
        openTrip("st1", 1, 1);
        int toasts = ShadowToast.shownToastCount();
        click(R.id.ivBtnCard); // a new user has no card
        // The refusal is waited for through the toast count; both the label and the stored payment
        // mode must still read cash.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(string(R.string.text_cash), text(R.id.tvSelectPayment));
        assertEquals(1, activity.currentTrip.getPaymentMode());
    }

    @Test
    public void requestsFailingOnTheNetworkCloseTheProgressAndSaySo() throws Exception {
        // Four steps put the trip in progress, and the location fix lets the cancel button's
        // dialog come up.
        openTrip("st1", 1, 4);
        TestSupport.waitFor(() -> string(R.string.trip_started).equals(text(R.id.textView32)));
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        Dialog before = ShadowDialog.getLatestDialog();
        click(R.id.btnTripCancel);
        // The earlier dialog is kept so the wait only passes for a new, showing dialog that has a
        // yes button.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnYes) != null);
        Dialog sos = ShadowDialog.getLatestDialog();
        int toasts = ShadowToast.shownToastCount();
        // From here every request fails to connect. Each failure must add exactly one more toast,
        // so the counts run toasts, +1 and +2.
        backend.stop();
        sos.findViewById(R.id.btnYes).performClick();
        waitFailed(toasts);
        click(R.id.ivBtnCard);
        waitFailed(toasts + 1);
        // The failed card change must leave the mode on cash.
        assertEquals(string(R.string.text_cash), text(R.id.tvSelectPayment));
        click(R.id.ivBtnPromo);
        Dialog promo = ShadowDialog.getLatestDialog();
        ((TextView) promo.findViewById(R.id.etDialogInput)).setText("welcome10");
        promo.findViewById(R.id.btnPositive).performClick();
        waitFailed(toasts + 2);
    }

    @Test
    public void changedDestinationIsSentAndRouted() throws Exception {
        openTrip("st1", 1, 3);
        // The destination can only be changed once a route has been drawn.
        TestSupport.waitFor(() -> !map.getPolylines().isEmpty());
        click(R.id.tvDestinationAddress);
        Dialog search = ShadowDialog.getLatestDialog();
        ((TextView) search.findViewById(R.id.etDestinationSearch)).setText("Mecca Mall");
        ListView list = search.findViewById(R.id.lvDestinationPredictions);
        // The predictions load asynchronously from the maps URL, which TestSupport.backend()
        // points at the stub. The first one is then picked with performItemClick at position 0.
        TestSupport.waitFor(() -> list.getCount() > 0);
        list.performItemClick(null, 0, 0);
        waitToast("Destination updated.");
        // The change must show its toast and reach the trip stored by the stub.
        TestSupport.waitFor(() -> stored().contains("Mecca Mall"));
    }

    @Test
    public void cancelWithAFeeTheCardDoesNotPayOffersAnotherCard() throws Exception {
        // A st3 trip in payment mode 0, three steps along, so cancelling costs a fee.
        openTrip("st3", 0, 3);
        click(R.id.btnTripCancel);
        Dialog reasons = ShadowDialog.getLatestDialog();
        // the driver has arrived: the fee shown is the one the stand-in charges on cancelling
        assertEquals(android.view.View.VISIBLE, reasons.findViewById(R.id.llCancelCharge).getVisibility());
        // The fee shown in the dialog, 4.00, must match the cancellation_fee of 4.0 stored by the
        // stub.
        assertTrue(((TextView) reasons.findViewById(R.id.tvCancelCharge)).getText().toString().contains("4.00"));
        assertTrue(stored().contains("\"cancellation_fee\":4.0"));
        reasons.findViewById(R.id.btnIamSure).performClick();
        // Confirming without a reason gives a toast and sends nothing.
        assertEquals(string(R.string.msg_plz_give_valid_reason), ShadowToast.getTextOfLatestToast());
        ((RadioButton) reasons.findViewById(R.id.rbReasonOne)).setChecked(true);
        reasons.findViewById(R.id.btnIamSure).performClick();
        // With a reason chosen, the fee's charge fails and the payment-failed dialog appears. Its
        // No button opens PaymentActivity.
        TestSupport.waitFor(() -> string(R.string.msg_payment_failed).equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void etaIsSharedOnlyDuringTheTripTheTripIsSharedAndChatBadgeFollowsTheDatabase() throws Exception {
        openTrip("st1", 1, 1);
        click(R.id.ivEtaShare);
        // Before the trip has started, sharing the ETA only gives a toast.
        assertEquals(string(R.string.msg_share_et_after_trip_start), ShadowToast.getTextOfLatestToast());
        // Writes a chat message under the trip id in the Firebase database; the unread badge must
        // follow it.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference(PreferenceHelper.getInstance(activity).getTripId())
                .push().setValue(new com.jalnoria.eber.models.datamodels.Message("m1", "hi", "now", 11, false));
        TestSupport.waitFor(() -> trip.getView().findViewById(R.id.ivHaveMessage).getVisibility() == android.view.View.VISIBLE);
        click(R.id.btnChat);
        assertEquals(ChatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        advance(1);
        TestSupport.waitFor(() -> string(R.string.text_driver_started).equals(dialogText()));
        advance(1);
        TestSupport.waitFor(() -> string(R.string.text_driver_arrvied).equals(dialogText()));
        advance(1);
        TestSupport.waitFor(() -> string(R.string.trip_started).equals(text(R.id.textView32)));
        // Once the trip has started, sharing the ETA opens a chooser whose text names the driver.
        click(R.id.ivEtaShare);
        final Intent[] chooser = new Intent[1];
        TestSupport.waitFor(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertTrue(((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Lina"));
        // The trip link shared below must carry this fix's coordinates, 31.95,35.91.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.95);
        here.setLongitude(35.91);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        click(R.id.btn_share_trip);
        TestSupport.waitFor(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertTrue(((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("31.95,35.91"));
    }

    @Test
    public void sosAfterTheStartTellsTheEmergencyContacts() throws Exception {
        ResponseParser.getInstance().saveUserData(ApiClient.getRetrofit().create(ApiInterface.class).register(ApiClient.createJsonBody(
                new JSONObject().put("first_name", "Sami").put("phone", "791234567").put("country_phone_code", "+962"))).execute().body(), true, false);
        openTrip("st1", 1, 4);
        TestSupport.waitFor(() -> string(R.string.trip_started).equals(text(R.id.textView32)));
        assertEquals(android.view.View.VISIBLE, trip.getView().findViewById(R.id.btnTripCancel).getVisibility());
        assertEquals(string(R.string.text_sos), text(R.id.btnTripCancel));
        // This first SOS finds no contact and only shows a toast.
        click(R.id.btnTripCancel); // a new user has no contact until one is added on the drawer's screen
        waitToast(string(R.string.text_no_emergency_contact));
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_emergency_contacts, 0);
        EmergencyContactActivity contacts = TestSupport.next(EmergencyContactActivity.class);
        ((TextView) contacts.findViewById(R.id.etContactName)).setText("Omar Nasser");
        ((TextView) contacts.findViewById(R.id.etContactNumber)).setText("+962790000099");
        contacts.findViewById(R.id.btnAddContact).performClick();
        // Waits until HistoryTest.count reports one row in the contact list.
        TestSupport.waitFor(() -> HistoryTest.count(contacts.findViewById(R.id.rcvEmergencyContact)) == 1);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Dialog before = ShadowDialog.getLatestDialog();
        click(R.id.btnTripCancel);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnYes) != null);
        // Confirming the SOS must toast success and put the added contact's number into the stub's
        // outbox.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        waitToast("Your emergency contacts have been told.");
        assertTrue(TestSupport.control("stub/outbox", "{}").contains("+962790000099"));
    }

    @Test
    public void driverCancelShowsTheCancelledDialogAndTheMap() throws Exception {
        openTrip("st1", 1, 1);
        // The stub cancels the trip first, and the broadcast then tells the app, which must show
        // the map fragment and a dialog.
        TestSupport.control("stub/driverCancel", "{}");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("eber.client.TRIP_CANCEL_BY_PROVIDER"));
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MapFragmentApp") != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
