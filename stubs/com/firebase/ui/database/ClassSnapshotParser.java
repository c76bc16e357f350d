// Stand-in for FirebaseUI Database: the parser that maps a snapshot to a model class.
package com.firebase.ui.database;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;

/** Parses with DataSnapshot.getValue(Class). */
public class ClassSnapshotParser<T> implements SnapshotParser<T> {
    private final Class<T> modelClass;

    public ClassSnapshotParser(@NonNull Class<T> modelClass) {
        this.modelClass = modelClass;
    }

    @NonNull
    @Override
    public T parseSnapshot(@NonNull DataSnapshot snapshot) {
        return snapshot.getValue(modelClass);
    }
}
