// Stand-in for Firebase Cloud Messaging (push host): the base of the app's push service. A push is
// delivered by starting the service with action "com.google.firebase.MESSAGING_EVENT" and the message
// as String extras (as the messaging host does); onMessageReceived runs on the main thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                // Runs on the main thread here; Firebase delivers it on a background thread.
                onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }
}
