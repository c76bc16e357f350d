// Stand-in for Firebase Realtime Database (a server): a location in the in-memory database.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = Collections.unmodifiableList(path);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.add(segment);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /** A child with a new unique, time-ordered key. */
    public DatabaseReference push() {
        return child(database.pushKey());
    }

    /** The last path segment; null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Writes a model object, map or plain value here (null removes); listeners are told on the main looper. */
    public Task<Void> setValue(Object value) {
        database.set(path, value);
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        // Done at once; Firebase completes this task only when the server confirms the write.
        done.setResult(null);
        return done.getTask();
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }
}
