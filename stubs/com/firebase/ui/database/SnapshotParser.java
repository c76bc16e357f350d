// Stand-in for FirebaseUI Database (the recycler adapter of the Firebase Realtime Database): turns a
// snapshot into a model object.
package com.firebase.ui.database;

import com.google.firebase.database.DataSnapshot;

public interface SnapshotParser<T> {
    T parseSnapshot(DataSnapshot snapshot);
}
