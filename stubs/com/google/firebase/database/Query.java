// Stand-in for Firebase Realtime Database (a server): a location that can be listened to.
package com.google.firebase.database;

import androidx.annotation.NonNull;

import java.util.List;

/** Listener registration at a location; events arrive on the main looper. */
public class Query {
    final Store store;
    private final List<String> path;

    Query(Store store, List<String> path) {
        this.store = store;
        this.path = path;
    }

    List<String> path() {
        return path;
    }

    /** Told the current value, then every change, until removed. */
    @NonNull
    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener) {
        store.addValueListener(getRef(), listener, false);
        return listener;
    }

    /** Told the current value once. */
    public void addListenerForSingleValueEvent(@NonNull ValueEventListener listener) {
        store.addValueListener(getRef(), listener, true);
    }

    /** Told each current child as added, then every child change, until removed. */
    @NonNull
    public ChildEventListener addChildEventListener(@NonNull ChildEventListener listener) {
        store.addChildListener(getRef(), listener);
        return listener;
    }

    public void removeEventListener(@NonNull ValueEventListener listener) {
        store.removeListener(path, listener);
    }

    public void removeEventListener(@NonNull ChildEventListener listener) {
        store.removeListener(path, listener);
    }

    @NonNull
    public DatabaseReference getRef() {
        return new DatabaseReference(store, path);
    }
}
