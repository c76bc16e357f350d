/*
 * Gson maps this reply for Trip objects listed under scheduled_trips, with the success, message
 * and error_code envelope. Gson builds each list element as a Trip from the field's generic type.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.Trip;
import java.util.List;

/**
 * The user's scheduled (future) trips.
 */
public class SchedulesTripResponse {

    /**
     * The list is null if the key is missing and empty if the server sends [], so code that shows
     * it must handle both cases.
     */
    @SerializedName("scheduled_trips")
    private List<Trip> scheduledTrips;

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("error_code")
    private int errorCode;

    public List<Trip> getScheduledTrips() {
        return scheduledTrips;
    }

    public void setScheduledTrips(List<Trip> scheduledTrips) {
        this.scheduledTrips = scheduledTrips;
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
