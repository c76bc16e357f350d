// Stand-in for Firebase Realtime Database (a server): a location in the in-memory database, to read and
// write. Writes are applied at once and complete their Task; listeners hear of them on the main looper.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.Map;

/** A path from the root; equal paths are equal references. */
public class DatabaseReference extends Query {
    DatabaseReference(Store store, List<String> path) {
        super(store, path);
    }

    /** The last path segment; null at the root. */
    @Nullable
    public String getKey() {
        List<String> path = path();
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** A location below this one; the path may hold several segments ("a/b"). */
    @NonNull
    public DatabaseReference child(@NonNull String pathString) {
        return new DatabaseReference(store, Store.parsePath(path(), pathString));
    }

    /** A new child with a unique, time-ordered key. */
    @NonNull
    public DatabaseReference push() {
        return child(store.pushKey());
    }

    @Nullable
    public DatabaseReference getParent() {
        List<String> path = path();
        return path.isEmpty() ? null : new DatabaseReference(store, path.subList(0, path.size() - 1));
    }

    @NonNull
    public DatabaseReference getRoot() {
        return new DatabaseReference(store, path().subList(0, 0));
    }

    /** Replaces the value here: a model object, a Map, a List, a String, Boolean or Number; null removes. */
    @NonNull
    public Task<Void> setValue(@Nullable Object value) {
        store.set(path(), value);
        return Tasks.forResult(null);
    }

    /** Sets each relative path of the map (null removes), as one change. */
    @NonNull
    public Task<Void> updateChildren(@NonNull Map<String, Object> update) {
        store.update(path(), update);
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> removeValue() {
        return setValue(null);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DatabaseReference && path().equals(((DatabaseReference) o).path());
    }

    @Override
    public int hashCode() {
        return path().hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("memory://database");
        for (String key : path()) {
            builder.append('/').append(key);
        }
        return builder.toString();
    }
}
