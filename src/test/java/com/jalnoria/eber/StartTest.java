/*
 * Starts SplashScreenActivity in four situations: logged out, signed in with a geo: link, signed
 * in with malformed geo: links, and with an unreachable base URL. Each test checks which screen it
 * starts, what the settings call saved, or the dialog shown when that call fails. The geo-link
 * test then follows the chosen destination through the home screen until a trip is requested and
 * stored by the backend stub.
 */
package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.models.singleton.AddressUtils;
import com.jalnoria.eber.utils.PreferenceHelper;
import com.zaincar.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's start: the launcher screen, the settings call and the routing that follows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void loggedOutStartOpensTheLandingScreen() {
        TestSupport.backend();
        // Creating the splash screen makes the settings call; the saved Stripe key shows that the
        // response was stored before the app moved on to the landing screen.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        Intent started = TestSupport.started();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("pk_test_standin", PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).getStripePublicKey());
    }

    @Test
    public void signedInStartWithAGeoLinkEndsOnTheMapWithThatDestinationAndRequestsIt() throws Exception {
        TestSupport.backend();
        TestSupport.signIn();
        // Granted up front so the home screen can use location without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // A geo link carrying the coordinates 31.95,35.91 plus a query part.
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:31.95,35.91?q=Amman"));
        Robolectric.buildActivity(SplashScreenActivity.class, geo).setup();

        MainDrawerActivity home = TestSupport.next(MainDrawerActivity.class);
        // Delivers a GPS fix (a new Location, so latitude and longitude are 0) so the home screen
        // can go on to fill the pickup address.
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(new Location("gps"));
        RecyclerView services = home.findViewById(R.id.rvServiceTypes);
        TestSupport.waitFor(() -> services.getChildCount() > 0);
        // Picking the first service type is what brings up the map with pickup and destination
        // addresses.
        services.getChildAt(0).performClick();
        TestSupport.waitFor(() -> home.findViewById(R.id.tvMapPickupAddress) != null
                && ((TextView) home.findViewById(R.id.tvMapPickupAddress)).length() > 0);
        // The destination label reads "Location" rather than an address, which shows it came from
        // the link's coordinates.
        assertEquals("Location", ((TextView) home.findViewById(R.id.tvMapDestinationAddress)).getText().toString());
        assertEquals("", AddressUtils.getInstance().getWhatsappAddress());
        home.findViewById(R.id.btnRequestTrip).performClick();
        // A non-empty trip id means the request succeeded. The stub's stored trip must then carry
        // the link's two numbers as its destination.
        TestSupport.waitFor(() -> !PreferenceHelper.getInstance(home).getTripId().isEmpty());
        assertTrue(TestSupport.control("stub/trip", "{}").contains("\"destinationLocation\":[31.95,35.91]"));
    }

    @Test
    public void geoLinksWithoutTwoNumbersAreIgnored() throws Exception {
        TestSupport.backend();
        TestSupport.signIn();
        // "geo:31.95" has only one number, and the second link has a ";u=" parameter after the
        // pair. Both must still reach the home screen, with no "location" extra.
        for (String link : new String[]{"geo:31.95", "geo:31.95,35.91;u=20"}) {
            Robolectric.buildActivity(SplashScreenActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
            Intent started = TestSupport.started();
            assertEquals(MainDrawerActivity.class.getName(), started.getComponent().getClassName());
            assertNull(started.getStringExtra("location"));
        }
    }

    @Test
    public void unreachableBackendShowsTheSettingsErrorDialog() {
        // No backend is started. The base URL points at port 9 on the local host, where the
        // settings call is expected to fail to connect.
        TestSupport.resetApp();
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).setBaseUrl("http://127.0.0.1:9/");
        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        // The failure arrives through a network callback on the main looper, so the test waits for
        // the alert before reading its message.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.something_wrong),
                shadowOf(dialog).getMessage().toString());
    }
}
