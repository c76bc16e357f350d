// Stand-in for Google Play services base (com.google.android.gms.common.ConnectionResult): the outcome of
// connecting to Google Play services, as passed to connection-failed callbacks.
package com.google.android.gms.common;

import androidx.annotation.Nullable;

/** A status code with its message. */
public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int NETWORK_ERROR = 7;
    public static final int INTERNAL_ERROR = 8;
    public static final int CANCELED = 13;
    public static final int TIMEOUT = 14;

    private final int statusCode;
    private final String message;

    public ConnectionResult(int statusCode) {
        this(statusCode, null);
    }

    public ConnectionResult(int statusCode, @Nullable String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getErrorCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    public boolean hasResolution() {
        return false;
    }

    /** The message given at construction, or a name for the code. */
    @Nullable
    public String getErrorMessage() {
        if (message != null) {
            return message;
        }
        switch (statusCode) {
            case SUCCESS:
                return "SUCCESS";
            case SERVICE_MISSING:
                return "SERVICE_MISSING";
            case SERVICE_VERSION_UPDATE_REQUIRED:
                return "SERVICE_VERSION_UPDATE_REQUIRED";
            case SERVICE_DISABLED:
                return "SERVICE_DISABLED";
            case NETWORK_ERROR:
                return "NETWORK_ERROR";
            case INTERNAL_ERROR:
                return "INTERNAL_ERROR";
            case CANCELED:
                return "CANCELED";
            case TIMEOUT:
                return "TIMEOUT";
            default:
                return "UNKNOWN_ERROR_CODE(" + statusCode + ")";
        }
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + getErrorMessage() + "}";
    }
}
