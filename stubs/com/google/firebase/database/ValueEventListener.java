// Stand-in for Firebase Realtime Database (a server): told the whole value at a location, then each change.
package com.google.firebase.database;

import androidx.annotation.NonNull;

/** Receives the value at a location on the main thread. */
public interface ValueEventListener {
    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
