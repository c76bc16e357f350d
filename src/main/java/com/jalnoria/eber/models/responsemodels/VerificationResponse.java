/*
 * Gson maps this reply to a phone or email check, which carries an OTP string and a user_sms flag,
 * with the success, message and error_code envelope. A key missing from the JSON leaves its field
 * null, false or 0.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the phone/email checks: the OTP sent by SMS and whether the server sends SMS
 * (user_sms false: the app verifies by itself).
 */
public class VerificationResponse {

    /**
     * The code is kept as text, so leading zeros as in 0123 survive. It is null when the key is
     * missing.
     */
    @SerializedName("otp_for_sms")
    private String otpForSMS;

    /**
     * A missing key reads as false, which the class comment gives as the case where the app
     * verifies by itself. So an omitted flag leads to that path.
     */
    @SerializedName("user_sms")
    private boolean userSms;

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("error_code")
    private int errorCode;

    public String getOtpForSMS() {
        return otpForSMS;
    }

    public void setOtpForSMS(String otpForSMS) {
        this.otpForSMS = otpForSMS;
    }

    public boolean isUserSms() {
        return userSms;
    }

    public void setUserSms(boolean userSms) {
        this.userSms = userSms;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
