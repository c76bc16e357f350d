/*
 * Gson maps this reply, which holds the destination as a list of Doubles, with the success,
 * message and error_code envelope. A key missing from the JSON leaves its field null, false or 0.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Answer to changing the destination of the trip: the stored destination
 * [latitude, longitude].
 */
public class UpdateDestinationResponse {

    /**
     * The key destinationLocation is camel case, unlike most keys here. An array such as [12.9,
     * 77.5] becomes a two-element list, with index 0 taken as latitude and index 1 as longitude. A
     * missing key leaves null, so check the size before indexing.
     */
    @SerializedName("destinationLocation")
    private List<Double> destinationLocation;

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("error_code")
    private int errorCode;

    public List<Double> getDestinationLocation() {
        return destinationLocation;
    }

    public void setDestinationLocation(List<Double> destinationLocation) {
        this.destinationLocation = destinationLocation;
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
