// Stand-in for Firebase Cloud Messaging (push host): the token source. The registration token is a random
// token generated once per process.
package com.google.firebase.messaging;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;

/** Hands out this process's registration token. */
public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final String ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    private String token;

    private FirebaseMessaging() {
    }

    @NonNull
    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** The token, made on first use (22 + ":" + 140 url-safe characters, like a real one's shape). */
    @NonNull
    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.setResult(currentToken());
        return source.getTask();
    }

    /** Forgets the token; the next getToken makes a new one. */
    @NonNull
    public Task<Void> deleteToken() {
        synchronized (this) {
            token = null;
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    private synchronized String currentToken() {
        if (token == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 163; i++) {
                builder.append(i == 22 ? ':' : ALPHABET.charAt(random.nextInt(ALPHABET.length())));
            }
            token = builder.toString();
        }
        return token;
    }
}
