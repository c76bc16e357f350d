/*
 * Drives the settings screen, the referral screen and the no-internet dialog under Robolectric,
 * each test against a fresh backend stub from TestSupport.backend(). The tests check saved
 * preferences, the intents the screens start, posted notifications and dialog state. Each test
 * builds its own activities, and the JVM default locale is put back after every test so a language
 * chosen in one test cannot affect the next.
 */
package com.jalnoria.eber;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.components.NetworkDialog;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.utils.PreferenceHelper;
import com.zaincar.client.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Locale;

/** Settings (language, sounds), the referral screen and the internet dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Application context used both for the PreferenceHelper singleton and for system services
     * such as NotificationManager and ConnectivityManager.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void restoreLocale() {
        // Runs after every test, including failed ones, so later tests in the same JVM start from
        // US English whatever the language test did.
        Locale.setDefault(Locale.US);
    }

    /**
     * Casts the view to TextView, so an id that is missing or not a text view fails the test with
     * an exception rather than an assertion message.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void chosenLanguageShowsAfterTheRestart() {
        TestSupport.backend();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RecyclerView list = settings.findViewById(R.id.rcvLanguage);
        // Row index 1 is the second language in the list; the "ar" assertion below is what ties
        // that row to Arabic.
        View arabic = list.getChildAt(1);
        long now = SystemClock.uptimeMillis();
        // The row is tapped with real touch events, a down and then an up 50 ms later at the same
        // point (5 px in, 5 px below the row's top), rather than by performClick on the row view.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, arabic.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, arabic.getTop() + 5, 0));

        assertEquals("ar", PreferenceHelper.getInstance(app).getLanguage());
        // Choosing a language only saves it and starts the splash screen; the test then builds a
        // second SettingActivity itself to see what the restarted screen shows.
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        SettingActivity restarted = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Both the toolbar title and the current-language label must come out in Arabic, which
        // shows the saved "ar" is applied when the screen is created.
        assertEquals("الإعدادات", text(restarted, R.id.tvToolbarTitle));
        assertEquals("العربية", text(restarted, R.id.tvCurrentLanguage));
    }

    @Test
    public void soundSwitchSilencesThePushNotification() {
        TestSupport.backend();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.swNotificationSound).performClick();
        assertFalse(PreferenceHelper.getInstance(app).isSoundEnabled());

        // Delivers a push by starting the messaging service directly with the MESSAGING_EVENT
        // action and an "id" extra; startCommand(0, 1) passes flags 0 and start id 1.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("id", "204");
        Robolectric.buildService(FcmMessagingService.class, push).create().startCommand(0, 1);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Takes the first posted notification and looks up its channel; a null channel sound is
        // what shows the switch took effect on the push.
        String channel = shadowOf(manager).getAllNotifications().get(0).getChannelId();
        assertNull(manager.getNotificationChannel(channel).getSound());
    }

    @Test
    public void referralCodeIsShownAndShared() throws Exception {
        ApiClient.baseUrl = TestSupport.backend().getUrl();
        TestSupport.signIn();
        ReferralDisplayActivity referral = Robolectric.buildActivity(ReferralDisplayActivity.class).setup().get();
        // Signing in as the seed user must load that user's referral code from the backend into
        // the screen.
        assertEquals("RANA01", text(referral, R.id.tvReferralCode));

        referral.findViewById(R.id.btnShareReferral).performClick();
        // The share button starts a chooser, so the ACTION_SEND intent is read from the chooser's
        // EXTRA_INTENT rather than from the started intent itself.
        Intent share = shadowOf(referral).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("RANA01"));
    }

    @Test
    public void internetDialogShowsOfflineAndReconnectClosesItOnline() {
        TestSupport.backend();
        // Only creating the screen matters here: it is what registers the connectivity callbacks
        // looped over below.
        Robolectric.buildActivity(SettingActivity.class).setup();
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        // Kept so the online state can be restored later, when the reconnect button should
        // succeed.
        NetworkInfo online = manager.getActiveNetworkInfo();
        // Clears the active network and marks mobile as disconnected, so any connectivity check
        // the app makes sees no usable network.
        shadowOf(manager).setActiveNetworkInfo(null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
        // Robolectric does not fire network callbacks itself, so onLost is called on every
        // registered callback by hand.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onLost(ShadowNetwork.newInstance(1));
        }
        // The dialog may only appear after work posted to the main looper, so the test idles the
        // looper until a NetworkDialog is the latest dialog.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NetworkDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The first reconnect click is made while still offline and must leave the dialog open;
        // only after the online NetworkInfo is restored does the second click close it.
        dialog.findViewById(R.id.reconnection).performClick();
        assertTrue(dialog.isShowing());
        shadowOf(manager).setActiveNetworkInfo(online);
        dialog.findViewById(R.id.reconnection).performClick();
        assertFalse(dialog.isShowing());
    }
}
