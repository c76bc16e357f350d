// Stand-in for Firebase Realtime Database (a server): an error passed to onCancelled (never sent here).
package com.google.firebase.database;

public final class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
