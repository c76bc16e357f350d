/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a system notification, an
 * in-app broadcast, or both, chosen by the "id" field of the data payload. onMessageReceived
 * stores the payload in messageData and creates the LocalBroadcastManager before it calls
 * handlePushCode, because the broadcast helpers read both fields. Codes that have a
 * PUSH_MESSAGE_<code> string resource show that text; other codes show the raw code. One code
 * clears the stored session and opens MainActivity. onNewToken saves each new device token and
 * sends it to the server only when a session token is stored.
 */
package com.jalnoria.eber;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.parse.ResponseParser;
import com.jalnoria.eber.utils.AppLog;
import com.jalnoria.eber.utils.DialogUtils;
import com.jalnoria.eber.utils.PreferenceHelper;
import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zaincar.client.R;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmMessagingService extends FirebaseMessagingService {

    /**
     * Assigned at the start of every onMessageReceived and null before the first message, so the
     * broadcast helpers work only on the path that runs after it.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Holds the data map of the message being handled; broadcastLocalActionWithExtra reads
     * "extraParam" from it.
     */
    private Map<String, String> messageData;

    private void showNotification(String message) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O the sound belongs to the channel, so a switched-off sound uses a silent one.
        boolean sound = PreferenceHelper.getInstance(this).isSoundEnabled();
        // Once a channel exists, createNotificationChannel cannot change its sound, so the sound
        // setting switches between two channel ids rather than editing one.
        String channelId = sound ? "zaincar2020" : "zaincar2020_silent";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, "Trip Status", NotificationManager.IMPORTANCE_HIGH);
            if (!sound) {
                mChannel.setSound(null, null);
            }
            mChannel.enableVibration(true);
            mChannel.enableLights(true);
            notificationManager.createNotificationChannel(mChannel);
        }

        // Tapping the notification opens the splash screen, with its declared parent stack placed
        // beneath it by TaskStackBuilder.
        Intent notificationIntent = new Intent(getApplicationContext(), SplashScreenActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(SplashScreenActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        // With request code 0 and FLAG_UPDATE_CURRENT, every notification reuses and updates one
        // PendingIntent; FLAG_IMMUTABLE is required for PendingIntents on newer Android versions.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder notificationBuilder = new Notification.Builder(this)
                .setColor(ResourcesCompat.getColor(getResources(), R.color.color_app_button_dark, null))
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSmallIcon(getNotificationIcon())
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setCategory(Notification.CATEGORY_MESSAGE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(channelId);
        }
        // Below Android O there are no channels, so sound and lights come from the notification's
        // own defaults; when sound is off no defaults are set and the notification is silent.
        if (sound && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        }
        // Every notification uses the same fixed id, so a new push replaces the one already shown
        // instead of adding another.
        notificationManager.notify(2688, notificationBuilder.build());
    }

    // Shows a notification and/or broadcasts the action that matches the push code.
    private void handlePushCode(String code) {
        // Most cases notify and then broadcast, but "213" broadcasts first. "240" only broadcasts
        // and shows no notification. "215" and "216" go through the global sendBroadcast; the
        // other broadcasts stay inside this app's LocalBroadcastManager.
        switch (code) {
            case "213":
                broadcastLocalAction("eber.client.NO_PROVIDER_FOUND");
                showNotification(getPushMessageText(code));
                break;
            case "203":
                showNotification(getPushMessageText(code));
                broadcastLocalAction("eber.client.ACCEPTED");
                break;
            case "204":
                showNotification(getPushMessageText(code));
                broadcastLocalAction("eber.client.PROVIDER_ARRIVED");
                break;
            case "206":
                showNotification(getPushMessageText(code));
                broadcastLocalAction("eber.client.TRIP_START");
                break;
            case "200":
                showNotification(getPushMessageText(code));
                broadcastLocalAction("eber.client.PROVIDER_STARTED");
                break;
            case "209":
                showNotification(getPushMessageText(code));
                broadcastLocalAction("eber.client.TRIP_END");
                break;
            case "214":
                showNotification(getPushMessageText(code));
                broadcastLocalAction("eber.client.TRIP_CANCEL_BY_PROVIDER");
                break;
            case "220":
                showNotification(getPushMessageText(code));
                // The session is cleared after the notification has been posted, so the user still
                // sees the message while being sent to the main screen.
                clearSessionAndOpenMain();
                break;
            case "231":
                showNotification(getPushMessageText(code));
                broadcastLocalActionWithExtra("eber.client.ACTION_NEW_CORPORATE_REQUEST");
                break;
            case "240":
                broadcastLocalAction("eber.client.WAITING_FOR_TIP");
                break;
            case "215":
                showNotification(getPushMessageText(code));
                broadcastAction("eber.client.CLIENT_APPROVED");
                break;
            case "216":
                showNotification(getPushMessageText(code));
                broadcastAction("eber.client.CLIENT_DECLINE");
                break;
            default:
                // An unmatched code skips the resource lookup and is used as the notification text
                // as it is; for example, an id of "999" produces a notification reading "999".
                showNotification(code);
                break;
        }
    }

    /*
     * Sends the refreshed FCM token to the server.
     * */
    private void sendTokenToServer(String refreshedToken) {
        // Posts the session token, the user id and the new device token. A successful reply shows
        // the server's message as a toast from the service context.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", PreferenceHelper.getInstance(this).getSessionToken());
            jsonObject.put("user_id", PreferenceHelper.getInstance(this).getUserId());
            jsonObject.put("device_token", refreshedToken);
            ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);
            Call<IsSuccessResponse> call = apiInterface.updateDeviceToken(
                    ApiClient.createJsonBody(jsonObject));
            call.enqueue(new Callback<IsSuccessResponse>() {

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable throwable) {
                    AppLog.logThrowable(FcmMessagingService.class.getSimpleName(), throwable);
                }

                @Override
                public void onResponse(Call<IsSuccessResponse> call,
                              Response<IsSuccessResponse> response) {
                    if (ResponseParser.getInstance().checkResponse(response)) {
                        if (response.body().isSuccess()) {
                            DialogUtils.showToast(response.body().getMessage(), FcmMessagingService.this);
                        } else {
                            DialogUtils.showErrorToast(response.body().getErrorCode(),
                                    FcmMessagingService.this
                            );
                        }
                    }
                }

            });
        } catch (JSONException e) {
            AppLog.logException("FCM Token Refresh", e);
        }
    }

    // Looks up the string resource PUSH_MESSAGE_<code>; falls back to the code itself.
    private String getPushMessageText(String code) {
        // getIdentifier returns 0 when no resource has that name, and getString(0) then throws
        // Resources.NotFoundException; that is how a code such as "203", with no PUSH_MESSAGE_203
        // string, falls back to "203".
        try {
            String pushMessage = "PUSH_MESSAGE_" + code;
            return getResources().getString(getResources().getIdentifier(pushMessage, "string",
                    getPackageName()));
        } catch (Resources.NotFoundException e) {
            return code;
        }

    }

    private int getNotificationIcon() {
        // On Lollipop and later the dedicated status-bar drawable is used; older versions use the
        // launcher mipmap.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_stat_eber : R.mipmap.ic_launcher;
    }


    private void broadcastLocalAction(String action) {
        Intent intent = new Intent(action);
        localBroadcastManager.sendBroadcast(intent);
    }


    private void broadcastLocalActionWithExtra(String action) {
        Intent intent = new Intent(action);
        // When the payload has no "extraParam" key, the extra is put as null.
        intent.putExtra("extraParam", messageData.get("extraParam"));
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastAction(String action) {
        Intent intent = new Intent(action);
        // Unlike the local helpers, this goes through the context, so receivers registered outside
        // LocalBroadcastManager can receive it.
        sendBroadcast(intent);
    }

    /**
     * This method will call, when FCM message will received
     *
     * @param remoteMessage FCM  RemoteMessage
     **/
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Created before any handling because every local broadcast path uses it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        if (remoteMessage != null) {
            AppLog.logInfo("FcmMessagingService", "From:" + remoteMessage.getFrom());
            AppLog.logInfo("FcmMessagingService", "Data:" + remoteMessage.getData());
            messageData = remoteMessage.getData();
            String code = remoteMessage.getData().get("id");
            // A missing or empty "id" skips the push handling entirely, so no notification or
            // broadcast is produced.
            if (code != null && !code.isEmpty()) {
                handlePushCode(code);
                AppLog.logInfo("message", code);
            }
        }
        // This check runs independently of the id handling above, so Freshchat messages are passed
        // to that SDK whether or not they carried an id.
        if (Freshchat.isFreshchatNotification(remoteMessage)) {
            Freshchat.handleFcmMessage(getApplicationContext(), remoteMessage);
        }

    }

    /**
     * Called if FCM token is updated. The token is saved and, when the user
     * has an access token, sent to the server.
     *
     * @param token new FCM token.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        AppLog.logInfo(FcmMessagingService.class.getSimpleName(), "FCM Token Refresh = " + token);
        // The token is always saved, but it is sent to the server only when a session token is
        // stored, that is, while a user is signed in.
        PreferenceHelper.getInstance(this).saveDeviceToken(token);
        if (!TextUtils.isEmpty(PreferenceHelper.getInstance(this).getSessionToken())) {
            sendTokenToServer(token);
        }
    }

    public void clearSessionAndOpenMain() {
        PreferenceHelper.getInstance(this).clearSession();
        // Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK; together
        // with CLEAR_TASK it replaces the existing task, so Back cannot return to the screens of
        // the cleared session.
        final Intent i = new Intent(FcmMessagingService.this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
