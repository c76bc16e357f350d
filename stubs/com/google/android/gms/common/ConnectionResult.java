// Stand-in for Google Play services base (com.google.android.gms.common.ConnectionResult): the outcome of
// connecting to Google Play services, as passed to connection-failed callbacks.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SERVICE_DISABLED = 3;

    private final int statusCode;
    private final String message;

    public ConnectionResult(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getErrorCode() {
        return statusCode;
    }

    public String getErrorMessage() {
        return message;
    }
}
