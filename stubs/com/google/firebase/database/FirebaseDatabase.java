// Stand-in for Firebase Realtime Database (a server): one small in-memory working database per process,
// shared by the app's readers and writers (and by tests, which write and read through the same API).
package com.google.firebase.database;

import androidx.annotation.NonNull;

import java.util.Collections;

/** The entry point: references into the process's database. */
public final class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private final Store store = new Store();

    private FirebaseDatabase() {
    }

    @NonNull
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** The root. */
    @NonNull
    public DatabaseReference getReference() {
        return new DatabaseReference(store, Collections.<String>emptyList());
    }

    @NonNull
    public DatabaseReference getReference(@NonNull String path) {
        return getReference().child(path);
    }
}
