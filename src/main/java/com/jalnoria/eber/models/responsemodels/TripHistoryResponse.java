/*
 * Gson maps this reply for TripHistory entries under the trips key, with the success, message and
 * error_code envelope. A key missing from the JSON leaves the list null, success false, message
 * null and errorCode 0.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.TripHistory;
import java.util.List;

/**
 * One page of the trip history.
 */
public class TripHistoryResponse {

    /**
     * NewsDataResponse reads the same JSON key, trips, but here Gson builds TripHistory elements.
     * The element type comes from the field's generic type, not from anything in the JSON.
     */
    @SerializedName("trips")
    private List<TripHistory> trips;

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("error_code")
    private int errorCode;

    public List<TripHistory> getTrips() {
        return trips;
    }

    public void setTrips(List<TripHistory> trips) {
        this.trips = trips;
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
