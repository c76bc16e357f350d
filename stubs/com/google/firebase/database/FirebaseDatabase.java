// Stand-in for Firebase Realtime Database (a server): one in-memory tree per process, shared by the app's
// readers and writers (and the backend stand-in). Writes replace the changed branch (copy on write); value
// listeners whose location changed are told on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

public final class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private final Random random = new Random();
    private Object root;
    private long lastStamp;

    private static final class Listener {
        final List<String> path;
        final ValueEventListener listener;

        Listener(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** 10 characters of (milliseconds, sequence) so keys sort by time, then 10 random ones. */
    synchronized String pushKey() {
        // Keys here hold 10 time characters and 10 random ones, while Firebase push IDs use 8 time
        // characters and 12 random ones; both sort by creation time.
        lastStamp = Math.max(System.currentTimeMillis() << 12, lastStamp + 1);
        char[] key = new char[20];
        for (int i = 0; i < 20; i++) {
            key[i] = PUSH_CHARS.charAt(i < 10 ? (int) (lastStamp >>> (54 - 6 * i)) & 63 : random.nextInt(64));
        }
        return new String(key);
    }

    void set(List<String> path, Object value) {
        Object tree = ClassMapper.toTree(value);
        synchronized (this) {
            Object old = root;
            root = replace(root, path, 0, tree);
            for (Listener l : listeners) {
                Object after = valueAt(root, l.path);
                if (!Objects.equals(valueAt(old, l.path), after)) {
                    tell(l, after);
                }
            }
        }
    }

    synchronized void listen(List<String> path, ValueEventListener listener) {
        Listener l = new Listener(path, listener);
        listeners.add(l);
        tell(l, valueAt(root, path));
    }

    synchronized void unlisten(ValueEventListener listener) {
        // Drops the listener at every location it was added at, whereas Firebase's
        // removeEventListener drops it only from the reference it is called on.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).listener == listener) {
                listeners.remove(i);
            }
        }
    }

    private void tell(final Listener l, final Object value) {
        main.post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (!listeners.contains(l)) {
                        return;
                    }
                }
                String key = l.path.isEmpty() ? null : l.path.get(l.path.size() - 1);
                l.listener.onDataChange(new DataSnapshot(key, value));
            }
        });
    }

    private static Object valueAt(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    private static Object replace(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        // Keys sort as plain strings here, but Firebase puts integer-like keys first in numeric
        // order, so "10" sorts before "9" here and after it there.
        TreeMap<String, Object> copy = new TreeMap<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                copy.put((String) entry.getKey(), entry.getValue());
            }
        }
        String key = path.get(index);
        Object child = replace(copy.get(key), path, index + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : Collections.unmodifiableMap(copy);
    }
}
