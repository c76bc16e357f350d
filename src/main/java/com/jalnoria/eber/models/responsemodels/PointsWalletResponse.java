/*
 * Gson maps this reply to a points purchase: the new balance plus the success, message and
 * error_code envelope. A key missing from the JSON leaves its field null, false or 0.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to buying points: value is the new points balance as text.
 */
public class PointsWalletResponse {

    /**
     * The balance is kept as a String, so a caller that needs a number must parse it and handle
     * null or non-numeric text first.
     */
    @SerializedName("value")
    private String value;

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("error_code")
    private int errorCode;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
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
