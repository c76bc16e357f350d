// Stand-in for Firebase Cloud Messaging (push host): the base of the app's push service. A push is
// delivered by starting the service with action "com.google.firebase.MESSAGING_EVENT" and the message
// as extras (as the messaging host does); a new token with action
// "com.google.firebase.messaging.NEW_TOKEN" and a "token" extra.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;

/** Turns delivery intents into onMessageReceived / onNewToken calls on the main thread. */
public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
    }

    public void onNewToken(@NonNull String token) {
    }

    public void onDeletedMessages() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                    String token = intent.getStringExtra("token");
                    if (token != null) {
                        onNewToken(token);
                    }
                } else if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
                    Bundle extras = intent.getExtras();
                    if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                        onDeletedMessages();
                    } else {
                        onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
                    }
                }
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }
}
