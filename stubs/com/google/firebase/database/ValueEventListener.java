// Stand-in for Firebase Realtime Database (a server): told the whole value at a location, then each change.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
