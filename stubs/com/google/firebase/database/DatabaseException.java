// Stand-in for Firebase Realtime Database (a server): thrown for bad paths and values that cannot be mapped.
package com.google.firebase.database;

/** A database usage error. */
public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
