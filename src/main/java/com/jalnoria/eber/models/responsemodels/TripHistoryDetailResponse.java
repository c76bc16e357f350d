/*
 * Gson maps this reply for one trip, combining the Trip, its CityType service record, the Provider
 * and a list of coordinate pairs with the success, message and error_code envelope. Each part
 * comes from its own JSON key. Any part can be null on its own when its key is missing, even if
 * the others are filled.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.CityType;
import com.jalnoria.eber.models.datamodels.Provider;
import com.jalnoria.eber.models.datamodels.Trip;
import java.util.List;

/**
 * One finished trip: the trip, its service type (fares), its driver and the driven path.
 */
public class TripHistoryDetailResponse {

    @SerializedName("trip")
    private Trip trip;

    /**
     * The JSON key is tripservice, all lower case, while the Java field is camel case. The
     * annotation, not the field name, must match the server, or the field stays null without an
     * error.
     */
    @SerializedName("tripservice")
    private CityType tripService;

    @SerializedName("provider")
    private Provider provider;

    /**
     * Gson builds nested Double lists. For example, [[1.0,2.0],[3.0,4.0]] gives two inner lists of
     * two values each, read by index. An empty array gives an empty outer list, and a missing key
     * gives null.
     */
    @SerializedName("startTripToEndTripLocations")
    private List<List<Double>> startTripToEndTripLocations;

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("error_code")
    private int errorCode;

    public Trip getTrip() {
        return trip;
    }

    public void setTrip(Trip trip) {
        this.trip = trip;
    }

    public CityType getTripService() {
        return tripService;
    }

    public void setTripService(CityType tripService) {
        this.tripService = tripService;
    }

    public Provider getProvider() {
        return provider;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    public List<List<Double>> getStartTripToEndTripLocations() {
        return startTripToEndTripLocations;
    }

    public void setStartTripToEndTripLocations(List<List<Double>> startTripToEndTripLocations) {
        this.startTripToEndTripLocations = startTripToEndTripLocations;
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
