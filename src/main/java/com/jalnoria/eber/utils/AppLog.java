package com.jalnoria.eber.utils;

import android.util.Log;

/**
 * The type Log message helper.
 */

public class AppLog {

    /**
     * Log information msg.
     * <p>
     * Log simple message for information.
     *
     * @param tag the tag
     * @param msg the msg
     */
    public static final void logInfo(String tag, String msg) {
        /* Print information of log */
        Log.i(tag, msg + "");
    }

    /**
     * Log exception msg.
     * <p>
     * Log exception message
     *
     * @param tag the tag
     * @param e   the e
     */
    public static final void logException(String tag, Exception e) {
        // A null exception is dropped silently; only its toString form is logged at debug level,
        // with no stack trace.
        if (e != null) {
            /* Print information of log */
            Log.d(tag, e.toString());
        }
    }

    /**
     * Log exception msg.
     * <p>
     * Log exception message
     *
     * @param tag the tag
     * @param t   the t
     */
    public static final void logThrowable(String tag, Throwable t) {
        // Same as logException, but for any Throwable; null is ignored.
        if (t != null) {
            /* Print information of log */
            Log.d(tag, "" + t);
        }
    }
}
