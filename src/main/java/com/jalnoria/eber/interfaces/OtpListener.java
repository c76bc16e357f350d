package com.jalnoria.eber.interfaces;

/**
 * A screen that checks a one-time password: it receives the code read from an incoming SMS and
 * shows an error for a wrong one.
 */
public interface OtpListener {
    /**
     * otp holds the code taken from the SMS text.
     */
    void onOtpReceived(String otp);

    void showOtpError(String message);
}
