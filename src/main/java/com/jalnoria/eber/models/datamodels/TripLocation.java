package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The recorded path of a trip: the driven points ([latitude, longitude] each) and the encoded
 * Google route from pickup to destination ("" when none).
 */
public class TripLocation {

    /**
     * Each inner list is one point with latitude at index 0 and longitude at index 1. A missing
     * key leaves the list null rather than empty.
     */
    @SerializedName("startTripToEndTripLocations")
    private List<List<Double>> startTripToEndTripLocations;

    /**
     * Null when the key is absent, which is a different case from the "" sent when there is no
     * route.
     */
    @SerializedName("googlePickUpLocationToDestinationLocation")
    private String googlePickUpLocationToDestinationLocation;

    public List<List<Double>> getStartTripToEndTripLocations() {
        return startTripToEndTripLocations;
    }

    public void setStartTripToEndTripLocations(List<List<Double>> startTripToEndTripLocations) {
        this.startTripToEndTripLocations = startTripToEndTripLocations;
    }

    public String getGooglePickUpLocationToDestinationLocation() {
        return googlePickUpLocationToDestinationLocation;
    }

    public void setGooglePickUpLocationToDestinationLocation(String googlePickUpLocationToDestinationLocation) {
        this.googlePickUpLocationToDestinationLocation = googlePickUpLocationToDestinationLocation;
    }
}
