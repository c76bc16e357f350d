// Stand-in for FirebaseUI Database (the recycler adapter of the Firebase Realtime Database): turns a
// snapshot into a model object.
package com.firebase.ui.database;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;

/** Parses one child snapshot into a list item. */
public interface SnapshotParser<T> {
    @NonNull
    T parseSnapshot(@NonNull DataSnapshot snapshot);
}
