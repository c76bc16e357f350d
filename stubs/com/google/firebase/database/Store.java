// Stand-in for Firebase Realtime Database (a server): the one in-memory tree of this process and its
// listeners. Writes replace the changed branch (copy on write), then the listeners whose location changed
// are told on the main looper: child events first, then value events, as the database does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

final class Store {
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private final Object lock = new Object();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private Object root;
    private long lastPushTime = -1;
    private final int[] lastRandom = new int[12];

    /** A listener attached at a location. */
    static final class Registration {
        final List<String> path;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean single;
        volatile boolean active = true;

        Registration(List<String> path, ValueEventListener valueListener, ChildEventListener childListener,
                     boolean single) {
            this.path = path;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.single = single;
        }
    }

    // ---- paths ----

    static List<String> parsePath(List<String> base, String path) {
        List<String> out = new ArrayList<>(base);
        if (path == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                checkKey(segment);
                out.add(segment);
            }
        }
        return Collections.unmodifiableList(out);
    }

    static void checkKey(String key) {
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c == '/' || c < 32 || c == 127) {
                throw new DatabaseException("Invalid Firebase Database path: " + key
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
        }
    }

    static Object valueAt(Object tree, List<String> path) {
        Object node = tree;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    // ---- writes ----

    void set(List<String> path, Object value) {
        Object tree = ClassMapper.toTree(value);
        List<Runnable> events;
        synchronized (lock) {
            Object old = root;
            root = replace(root, path, 0, tree);
            events = eventsFor(old, root);
        }
        post(events);
    }

    /** Sets several relative paths at once; a null value removes. */
    void update(List<String> path, Map<String, Object> values) {
        List<Object[]> writes = new ArrayList<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            writes.add(new Object[]{parsePath(path, entry.getKey()), ClassMapper.toTree(entry.getValue())});
        }
        List<Runnable> events;
        synchronized (lock) {
            Object old = root;
            Object next = root;
            for (Object[] write : writes) {
                @SuppressWarnings("unchecked")
                List<String> target = (List<String>) write[0];
                next = replace(next, target, 0, write[1]);
            }
            root = next;
            events = eventsFor(old, root);
        }
        post(events);
    }

    private static Object replace(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = ClassMapper.newNode();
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

    /** A time-ordered unique key: 8 characters of milliseconds, then 12 random ones. */
    String pushKey() {
        synchronized (lock) {
            long now = System.currentTimeMillis();
            boolean sameTime = now == lastPushTime;
            lastPushTime = now;
            char[] key = new char[20];
            long time = now;
            for (int i = 7; i >= 0; i--) {
                key[i] = PUSH_CHARS.charAt((int) (time % 64));
                time /= 64;
            }
            if (!sameTime) {
                for (int i = 0; i < 12; i++) {
                    lastRandom[i] = random.nextInt(64);
                }
            } else {
                int i = 11;
                while (i >= 0 && lastRandom[i] == 63) {
                    lastRandom[i] = 0;
                    i--;
                }
                if (i >= 0) {
                    lastRandom[i]++;
                }
            }
            for (int i = 0; i < 12; i++) {
                key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
            }
            return new String(key);
        }
    }

    // ---- listeners ----

    void addValueListener(final DatabaseReference ref, final ValueEventListener listener, boolean single) {
        final Registration registration = new Registration(ref.path(), listener, null, single);
        final Object value;
        synchronized (lock) {
            if (!single) {
                registrations.add(registration);
            }
            value = valueAt(root, registration.path);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (registration.active) {
                    listener.onDataChange(new DataSnapshot(ref, value));
                }
            }
        });
    }

    void addChildListener(final DatabaseReference ref, final ChildEventListener listener) {
        final Registration registration = new Registration(ref.path(), null, listener, false);
        final Object value;
        synchronized (lock) {
            registrations.add(registration);
            value = valueAt(root, registration.path);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!(value instanceof Map)) {
                    return;
                }
                String previous = null;
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    if (!registration.active) {
                        return;
                    }
                    String key = (String) entry.getKey();
                    listener.onChildAdded(new DataSnapshot(ref.child(key), entry.getValue()), previous);
                    previous = key;
                }
            }
        });
    }

    void removeListener(List<String> path, Object listener) {
        synchronized (lock) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                Registration registration = registrations.get(i);
                if (registration.path.equals(path)
                        && (registration.valueListener == listener || registration.childListener == listener)) {
                    registration.active = false;
                    registrations.remove(i);
                }
            }
        }
    }

    private List<Runnable> eventsFor(Object oldRoot, Object newRoot) {
        List<Runnable> childEvents = new ArrayList<>();
        List<Runnable> valueEvents = new ArrayList<>();
        for (final Registration registration : registrations) {
            final Object before = valueAt(oldRoot, registration.path);
            final Object after = valueAt(newRoot, registration.path);
            if (Objects.equals(before, after)) {
                continue;
            }
            final DatabaseReference ref = new DatabaseReference(this, registration.path);
            if (registration.valueListener != null) {
                valueEvents.add(new Runnable() {
                    @Override
                    public void run() {
                        if (registration.active) {
                            registration.valueListener.onDataChange(new DataSnapshot(ref, after));
                        }
                    }
                });
            } else {
                childEvents.add(new Runnable() {
                    @Override
                    public void run() {
                        childChanges(registration, ref, before, after);
                    }
                });
            }
        }
        childEvents.addAll(valueEvents);
        return childEvents;
    }

    private static void childChanges(Registration registration, DatabaseReference ref, Object before,
                                     Object after) {
        Map<?, ?> oldChildren = before instanceof Map ? (Map<?, ?>) before : Collections.emptyMap();
        Map<?, ?> newChildren = after instanceof Map ? (Map<?, ?>) after : Collections.emptyMap();
        ChildEventListener listener = registration.childListener;
        for (Map.Entry<?, ?> entry : oldChildren.entrySet()) {
            if (registration.active && !newChildren.containsKey(entry.getKey())) {
                listener.onChildRemoved(new DataSnapshot(ref.child((String) entry.getKey()), entry.getValue()));
            }
        }
        String previous = null;
        for (Map.Entry<?, ?> entry : newChildren.entrySet()) {
            String key = (String) entry.getKey();
            if (!registration.active) {
                return;
            }
            Object old = oldChildren.get(key);
            if (old == null) {
                listener.onChildAdded(new DataSnapshot(ref.child(key), entry.getValue()), previous);
            } else if (!old.equals(entry.getValue())) {
                listener.onChildChanged(new DataSnapshot(ref.child(key), entry.getValue()), previous);
            }
            previous = key;
        }
    }

    private void post(final List<Runnable> events) {
        if (events.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Runnable event : events) {
                    event.run();
                }
            }
        });
    }
}
