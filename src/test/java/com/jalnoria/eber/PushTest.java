/*
 * Tests push handling by starting FcmMessagingService with a MESSAGING_EVENT intent, the way the
 * push host does. Pushes with the "id" extra carry a numeric code. Depending on the code, the
 * service posts a notification, sends a local broadcast, calls a screen's approval listener, or
 * ends the session. A push marked with the source freshchat goes to that SDK and posts nothing.
 * onNewToken is called directly to check that a token is stored, and is sent to the backend once
 * signed in.
 */
package com.jalnoria.eber;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.freshchat.consumer.sdk.Freshchat;
import com.jalnoria.eber.interfaces.ApprovalListener;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.utils.PreferenceHelper;
import com.zaincar.client.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** FcmMessagingService, started as the push host starts it. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static void deliver(String key, String value) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra(key, value);
        // Each delivery builds a new service instance and starts it with flags 0 and startId 1, so
        // no state carries over between pushes.
        Robolectric.buildService(FcmMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static void push(String code) {
        deliver("id", code);
    }

    private static void newToken(String token) {
        // Called directly on a created service, since a new token does not arrive as an intent.
        Robolectric.buildService(FcmMessagingService.class).create().get().onNewToken(token);
    }

    private String lastNotificationText() {
        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Reads the text of the most recently posted notification, or null when none has been
        // posted.
        return all.isEmpty() ? null : all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void tripCodesNotifyAndTellTheTripScreenSupportChatGoesToItsSdk() {
        TestSupport.backend();
        // The SDK's count before delivery; the chat push must raise it by exactly one and post no
        // notification.
        int handled = Freshchat.getInstance(app).getHandledPushCount();
        deliver("source", "freshchat");
        assertEquals(handled + 1, Freshchat.getInstance(app).getHandledPushCount());
        assertNull(lastNotificationText());
        List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter("eber.client.PROVIDER_ARRIVED");
        filter.addAction("eber.client.TRIP_CANCEL_BY_PROVIDER");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);

        push("204");
        assertEquals(app.getString(R.string.PUSH_MESSAGE_204), lastNotificationText());
        push("214");
        assertEquals(app.getString(R.string.PUSH_MESSAGE_214), lastNotificationText());
        // The broadcasts may arrive after push() returns, so the test waits for both. They come in
        // push order: 204 then 214.
        TestSupport.waitFor(() -> heard.size() == 2);
        assertEquals("[eber.client.PROVIDER_ARRIVED, eber.client.TRIP_CANCEL_BY_PROVIDER]", heard.toString());
    }

    @Test
    public void approvalCodesReachTheScreensApprovalListener() {
        TestSupport.backend();
        List<String> heard = new ArrayList<>();
        // Built so the service has a screen whose approval listener it can call. Code 215 maps to
        // approved and 216 to declined.
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        screen.setApprovalListener(new ApprovalListener() {
            @Override
            public void onAdminApproved() {
                heard.add("approved");
            }

            @Override
            public void onAdminDeclined() {
                heard.add("declined");
            }
        });
        push("215");
        push("216");
        TestSupport.waitFor(() -> heard.size() == 2);
        assertEquals("[approved, declined]", heard.toString());
    }

    @Test
    public void loggedInElsewhereEndsTheSessionAndOpensTheLanding() throws Exception {
        // Points the API client at the stub, since this push triggers server calls for a signed-in
        // user.
        ApiClient.baseUrl = TestSupport.backend().getUrl();
        TestSupport.signIn();
        push("220");
        // Code 220 clears the session token, posts its notice and starts MainActivity.
        assertNull(PreferenceHelper.getInstance(app).getSessionToken());
        assertEquals(app.getString(R.string.PUSH_MESSAGE_220), lastNotificationText());
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newTokenIsStoredAndSentWhenSignedIn() throws Exception {
        ApiClient.baseUrl = TestSupport.backend().getUrl();
        // Before sign-in the token is only stored locally. After sign-in it is also sent, so the
        // test polls user u1 on the stub until its device_token matches.
        newToken("tok-before");
        assertEquals("tok-before", PreferenceHelper.getInstance(app).getDeviceToken());

        TestSupport.signIn();
        newToken("tok-signed-in");
        assertEquals("tok-signed-in", PreferenceHelper.getInstance(app).getDeviceToken());
        TestSupport.waitFor(() -> {
            try {
                return new JSONObject(TestSupport.control("stub/user", "{\"user_id\":\"u1\"}"))
                        .getJSONObject("user").optString("device_token").equals("tok-signed-in");
            } catch (Exception e) {
                // A malformed reply fails the test at once instead of retrying until the wait
                // ends.
                throw new AssertionError(e);
            }
        });
    }
}
