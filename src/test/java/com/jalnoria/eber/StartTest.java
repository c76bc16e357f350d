package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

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
        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        Intent started = TestSupport.started();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("pk_test_standin", PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).getStripePublicKey());
    }

    @Test
    public void signedInStartWithAGeoLinkOpensTheHomeWithThatLocation() {
        TestSupport.backend();
        PreferenceHelper preferences = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        preferences.setUserId("u1");
        preferences.setSessionToken("token-u1");
        preferences.setReferralStatus(1);
        preferences.putIsDocumentUploaded(1);

        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:31.95,35.91?q=Amman"));
        Robolectric.buildActivity(SplashScreenActivity.class, geo).setup();

        Intent started = TestSupport.started();
        assertEquals(MainDrawerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("31.95,35.91", started.getStringExtra("location"));
        assertEquals(31.95, AddressUtils.getInstance().getWhatsappLatitude(), 1e-9);
    }

    @Test
    public void unreachableBackendShowsTheSettingsErrorDialog() {
        TestSupport.resetApp();
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).setBaseUrl("http://127.0.0.1:9/");
        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.something_wrong),
                shadowOf(dialog).getMessage().toString());
    }
}
