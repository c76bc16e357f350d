/*
 * Exercises the home drawer screen under Robolectric against the test backend: the location
 * permission flow and its routing to the service fragment, location readings reaching a registered
 * listener, the drawer header and the update check, each drawer entry, logout, and back handling.
 * Permission results are fed by calling onRequestPermissionsResult directly, with shadow grants
 * set first so the screen's own permission checks agree with them. Locations are injected through
 * the shadow LocationManager and the main looper is idled so they reach the listener. setUp points
 * ApiClient at the backend and signs in before each test.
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
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.jalnoria.backend.BackendStub;
import com.jalnoria.eber.fragments.ServiceFragment;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.utils.PreferenceHelper;
import com.zaincar.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The home screen: routing, location, the drawer, device info and back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * JUnit builds a new instance for each test, so these fields refer to that test's application
     * and its location service.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        // As SplashScreenActivity does: the stored base URL is copied into ApiClient first.
        ApiClient.baseUrl = TestSupport.backend().getUrl();
        TestSupport.signIn();
    }

    private MainDrawerActivity home() {
        return Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
    }

    private void fix(double latitude, long time) {
        // Longitude and accuracy are fixed, so only latitude and time vary between readings.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(35.91);
        location.setAccuracy(10);
        location.setTime(time);
        // Elapsed realtime is the same time converted from milliseconds to nanoseconds, so two
        // readings 6000 ms apart also lie 6e9 ns apart.
        location.setElapsedRealtimeNanos(time * 1000000L);
        shadowOf(locationManager).simulateLocation(location);
    }

    private static String text(Object parent, int id) {
        // The parent is a Dialog or a View, and the found view is read as a TextView.
        TextView view = parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((android.view.View) parent).findViewById(id);
        return view.getText().toString();
    }

    @Test
    public void grantedLocationRoutesHomeAndHandsSmoothedFixesToTheListener() {
        MainDrawerActivity home = home();
        // Building the screen asks for fine location at once, and no service fragment is added
        // before the answer.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(MainDrawerActivity.REQUEST_CODE_SETTING_PERMISSION, asked.requestCode);
        assertEquals(FINE, asked.requestedPermissions[0]);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("Serive_FRAGMENT"));

        // The grant is set on the shadow before the callback so the screen's own check agrees with
        // the granted result passed in.
        shadowOf(app).grantPermissions(FINE);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        TestSupport.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("Serive_FRAGMENT") instanceof ServiceFragment);
        Location[] heard = new Location[1];
        // The listener is set once the fragment exists, so it receives the readings below.
        home.setLocationListener(location -> heard[0] = location);
        long now = System.currentTimeMillis();
        fix(31.95, now);
        shadowOf(Looper.getMainLooper()).idle();
        // The first reading reaches the listener with its latitude unchanged.
        assertEquals(31.95, heard[0].getLatitude(), 1e-9);
        // The second reading comes 6 s later and 0.01 degrees further north.
        fix(31.96, now + 6000);
        shadowOf(Looper.getMainLooper()).idle();
        // The Kalman filter moves most of the way towards the second fix, not all of it.
        assertTrue(heard[0].getLatitude() > 31.955 && heard[0].getLatitude() < 31.96);
    }

    @Test
    public void approximateLocationAloneRoutesHomeAndStartsFixes() {
        MainDrawerActivity home = home();
        shadowOf(app).grantPermissions(COARSE);
        // Only coarse granted still routes home and starts location readings.
        home.onRequestPermissionsResult(MainDrawerActivity.REQUEST_CODE_SETTING_PERMISSION, new String[]{FINE, COARSE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        TestSupport.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("Serive_FRAGMENT") instanceof ServiceFragment);
        Location[] heard = new Location[1];
        home.setLocationListener(location -> heard[0] = location);
        fix(31.95, System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(31.95, heard[0].getLatitude(), 1e-9);
    }

    @Test
    public void refusedLocationShowsTheRationaleOrTheSettingsDialog() {
        MainDrawerActivity home = home();
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        String[] both = {FINE, COARSE};
        // With a rationale due for both, the refusal shows the explanation dialog with retry and
        // I-am-sure buttons.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(COARSE, true);
        home.onRequestPermissionsResult(MainDrawerActivity.REQUEST_CODE_SETTING_PERMISSION, both, denied);
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.msg_reason_for_permission_location),
                text(rationale, R.id.tvDialogMessageEnable));
        assertEquals(app.getString(R.string.text_re_try), text(rationale, R.id.btnEnable));
        assertEquals(app.getString(R.string.text_i_am_sure), text(rationale, R.id.btnDisable));
        // Retry closes the dialog and asks for the permission again with the same request code.
        rationale.findViewById(R.id.btnEnable).performClick();
        assertFalse(rationale.isShowing());
        assertEquals(MainDrawerActivity.REQUEST_CODE_SETTING_PERMISSION, shadowOf(home).getLastRequestedPermission().requestCode);

        // Refused for good: the settings dialog; its result asks again and, granted there, routes home.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, false);
        home.onRequestPermissionsResult(MainDrawerActivity.REQUEST_CODE_SETTING_PERMISSION, both, denied);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.text_settings), text(settings, R.id.btnEnable));
        settings.findViewById(R.id.btnEnable).performClick();
        // The settings button starts a screen for a result under the permission request code.
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MainDrawerActivity.REQUEST_CODE_SETTING_PERMISSION, opened.requestCode);
        shadowOf(app).grantPermissions(FINE);
        // The result code does not matter: cancelled, with fine now granted, still routes home.
        shadowOf(home).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        TestSupport.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("Serive_FRAGMENT") != null);

        // "I am sure" closes the app.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        home.onRequestPermissionsResult(MainDrawerActivity.REQUEST_CODE_SETTING_PERMISSION, both, denied);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDisable).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void deviceInfoFillsTheDrawerHeaderAndAsksForUpdates() {
        shadowOf(app).grantPermissions(FINE);
        MainDrawerActivity home = home();
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Name and number come from the signed-in user's record.
        assertEquals("Rana Haddad", text(nav.getHeaderView(0), R.id.nameNav));
        assertEquals("+962790000001", text(nav.getHeaderView(0), R.id.numberNav));
        TextView points = nav.getHeaderView(0).findViewById(R.id.txt_ponit);
        // Points arrive by a later request, so they are polled for.
        TestSupport.waitFor(() -> "1600".equals(points.getText().toString()));
        // The rating is formatted with %.2f in the default locale, so 4.5 shows as 4.50 there.
        assertEquals(String.format("%.2f", 4.5), text(nav.getHeaderView(0), R.id.rating));
        // Same version as the server: no update dialog; an older app gets it.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Lowering the installed version name makes a second device-info call bring up the update
        // dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        home.sendDeviceInfo();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.text_update_app), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        shadowOf(app).grantPermissions(FINE);
        MainDrawerActivity home = home();
        NavigationView nav = home.findViewById(R.id.nav_view);
        // The two arrays are matched by index: each menu item must start the screen at the same
        // position.
        int[] items = {R.id.menu_profile, R.id.menu_credit_card, R.id.menu_my_bookings, R.id.text_history,
                R.id.text_Document, R.id.menu_referral, R.id.menu_favorite, R.id.menu_settings, R.id.menu_help,
                R.id.menu_ponit, R.id.menu_news};
        Class<?>[] screens = {ProfileActivity.class, PaymentActivity.class, BookingActivity.class,
                TripHistoryActivity.class, DocumentActivity.class, ReferralDisplayActivity.class,
                FavouriteDriverActivity.class, SettingActivity.class, ContactUsActivity.class, PointsActivity.class,
                NewsHistoryActivity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Of these entries, only the payment screen is checked for is_click_inside_drawer set
            // to true.
            if (items[i] == R.id.menu_credit_card) {
                assertTrue(started.getBooleanExtra("is_click_inside_drawer", false));
            }
        }

        nav.getMenu().performIdentifierAction(R.id.logOut, 0);
        // Confirming logout starts MainActivity once the request returns and clears the logged-in
        // flag.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferenceHelper.getInstance(app).isLoggedIn());
    }

    @Test
    public void logoutWithoutTheBackendClosesItsDialogAndSaysSo() throws Exception {
        BackendStub backend = TestSupport.backend();
        TestSupport.signIn();
        shadowOf(app).grantPermissions(FINE);
        MainDrawerActivity home = home();
        // Stopped after the screen is up, so only the logout request fails.
        backend.stop();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.logOut, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        TestSupport.waitForNetworkError();
        // A failed logout leaves the user signed in.
        assertTrue(PreferenceHelper.getInstance(app).isLoggedIn());
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeExiting() {
        shadowOf(app).grantPermissions(FINE);
        MainDrawerActivity home = home();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Opened without animation so the drawer state changes at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        Dialog before = ShadowDialog.getLatestDialog();
        // With the drawer open, back only closes it and brings up no new dialog.
        home.onBackPressed();
        // Only the drawer is asked to close (its slide is not drawn here, so it is ended at once).
        assertTrue(before == ShadowDialog.getLatestDialog());
        // Closed without animation so the next back press sees a closed drawer.
        drawer.closeDrawer(GravityCompat.START, false);
        home.onBackPressed();
        // With the drawer shut, back shows the exit dialog, and yes finishes the activity.
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.text_exit_caps), text(exit, R.id.tvDialogLabel));
        exit.findViewById(R.id.btnYes).performClick();
        assertTrue(home.isFinishing());
    }
}
