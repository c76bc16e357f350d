// Stand-in for the Freshchat support chat SDK: a plain, offline stand-in that records calls (the user, the
// push token, and counts of conversations shown and pushes handled). No network, no chat screen.
package com.freshchat.consumer.sdk;

import android.content.Context;

import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.firebase.messaging.RemoteMessage;

import java.util.UUID;

/** One instance per process. User calls before init throw MethodNotAllowedException. */
public final class Freshchat {
    private static final Freshchat INSTANCE = new Freshchat();

    private FreshchatConfig config;
    private FreshchatUser user = new FreshchatUser();
    private String pushToken;
    private int conversationsShown;
    private int handledPushes;

    public static Freshchat getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void init(FreshchatConfig config) {
        this.config = config;
    }

    public synchronized FreshchatUser getUser() {
        return user;
    }

    public synchronized Freshchat setUser(FreshchatUser user) throws MethodNotAllowedException {
        checkInit();
        if (user.restoreId == null) {
            user.restoreId = UUID.randomUUID().toString();
        }
        this.user = user;
        return this;
    }

    /** An empty id leaves the user anonymous; a null restore id starts a new restorable user. */
    public synchronized void identifyUser(String externalId, String restoreId) throws MethodNotAllowedException {
        checkInit();
        if (externalId != null && !externalId.isEmpty()) {
            user.restoreId = restoreId != null ? restoreId : UUID.randomUUID().toString();
        }
    }

    public synchronized void setPushRegistrationToken(String token) {
        pushToken = token;
    }

    /**
     * This only counts; the Freshchat SDK opens the conversation screen.
     */
    public static synchronized void showConversations(Context context) {
        INSTANCE.conversationsShown++;
    }

    /**
     * This body is empty; the Freshchat SDK sends the message to support.
     */
    public static void sendMessage(Context context, FreshchatMessage message) {
    }

    /** A push is the chat's own when its data has "source" = "freshchat". */
    public static boolean isFreshchatNotification(RemoteMessage remoteMessage) {
        return remoteMessage != null && "freshchat".equals(remoteMessage.getData().get("source"));
    }

    public static synchronized void handleFcmMessage(Context context, RemoteMessage remoteMessage) {
        if (isFreshchatNotification(remoteMessage)) {
            INSTANCE.handledPushes++;
        }
    }

    /** Test hook. */
    public synchronized int getConversationsShownCount() {
        return conversationsShown;
    }

    /** Test hook. */
    public synchronized int getHandledPushCount() {
        return handledPushes;
    }

    private void checkInit() throws MethodNotAllowedException {
        if (config == null) {
            throw new MethodNotAllowedException("not allowed before Freshchat.init");
        }
    }
}
