/*
 * Gson maps this reply, which wraps one TripLocation read from the triplocation key, with the
 * success, message and error_code envelope. A key missing from the JSON leaves its field null,
 * false or 0.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.TripLocation;

/**
 * The recorded path of the current trip.
 */
public class TripPathResponse {

    /**
     * The key triplocation is all lower case while the field is camel case. Gson skips unknown
     * keys silently, so a mismatched annotation would leave this null with no parse error.
     */
    @SerializedName("triplocation")
    private TripLocation tripLocation;

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("error_code")
    private int errorCode;

    public TripLocation getTripLocation() {
        return tripLocation;
    }

    public void setTripLocation(TripLocation tripLocation) {
        this.tripLocation = tripLocation;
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
