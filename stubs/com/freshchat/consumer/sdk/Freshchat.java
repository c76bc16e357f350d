// Stand-in for the Freshchat support chat SDK: a plain, offline stand-in. It keeps the config, the user,
// the push token, the messages sent and the number of times conversations were shown, so a run or a
// test can see what happened. No network; no chat screen (showConversations only records the request).
package com.freshchat.consumer.sdk;

import android.content.Context;

import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * One instance per process. User calls before init throw MethodNotAllowedException. A push is the chat's
 * own when its data has "source" = "freshchat". Test hooks (not in the SDK): getConfig(),
 * getPushRegistrationToken(), getSentMessages(), getConversationsShownCount(), getHandledPushCount().
 */
public final class Freshchat {
    private static Freshchat instance;

    private FreshchatConfig config;
    private FreshchatUser user = new FreshchatUser();
    private String pushToken;
    private final List<FreshchatMessage> sentMessages = new ArrayList<>();
    private int conversationsShown;
    private int handledPushes;

    private Freshchat() {
    }

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat();
        }
        return instance;
    }

    private static synchronized Freshchat instance() {
        return getInstance(null);
    }

    public synchronized void init(FreshchatConfig config) {
        if (config == null || config.getAppId() == null || config.getAppKey() == null) {
            throw new IllegalArgumentException("Freshchat app id and app key are required");
        }
        this.config = config;
    }

    public synchronized FreshchatUser getUser() {
        return user;
    }

    public synchronized Freshchat setUser(FreshchatUser user) throws MethodNotAllowedException {
        checkInit("setUser");
        if (user.getRestoreId() == null) {
            user.identify(user.getExternalId(), UUID.randomUUID().toString());
        }
        this.user = user;
        return this;
    }

    /**
     * Links the chat to the app's user id; a null restore id starts a new restorable user. An empty id
     * leaves the user anonymous.
     */
    public synchronized void identifyUser(String externalId, String restoreId) throws MethodNotAllowedException {
        checkInit("identifyUser");
        if (externalId == null || externalId.isEmpty()) {
            return;
        }
        user.identify(externalId, restoreId != null ? restoreId : UUID.randomUUID().toString());
    }

    public synchronized void setPushRegistrationToken(String token) {
        pushToken = token;
    }

    /** Records that the conversation list was asked for. */
    public static void showConversations(Context context) {
        Freshchat chat = instance();
        synchronized (chat) {
            chat.conversationsShown++;
        }
    }

    /** Records the message as sent to support. */
    public static void sendMessage(Context context, FreshchatMessage message) {
        Freshchat chat = instance();
        synchronized (chat) {
            chat.sentMessages.add(message);
        }
    }

    public static boolean isFreshchatNotification(RemoteMessage remoteMessage) {
        return remoteMessage != null && "freshchat".equals(remoteMessage.getData().get("source"));
    }

    public static void handleFcmMessage(Context context, RemoteMessage remoteMessage) {
        if (isFreshchatNotification(remoteMessage)) {
            Freshchat chat = instance();
            synchronized (chat) {
                chat.handledPushes++;
            }
        }
    }

    // ---- test hooks ----

    public synchronized FreshchatConfig getConfig() {
        return config;
    }

    public synchronized String getPushRegistrationToken() {
        return pushToken;
    }

    public synchronized List<FreshchatMessage> getSentMessages() {
        return Collections.unmodifiableList(new ArrayList<>(sentMessages));
    }

    public synchronized int getConversationsShownCount() {
        return conversationsShown;
    }

    public synchronized int getHandledPushCount() {
        return handledPushes;
    }

    private void checkInit(String method) throws MethodNotAllowedException {
        if (config == null) {
            throw new MethodNotAllowedException(method + " is not allowed before Freshchat.init");
        }
    }
}
