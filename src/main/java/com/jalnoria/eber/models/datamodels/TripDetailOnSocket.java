/*
 * Holds one socket message about a trip, decoded by Gson with Java defaults for any absent key, so
 * a message without is_trip_updated reads as false. It only stores values, and nothing here checks
 * which fields a message must carry.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A trip update pushed on the socket: when is_trip_updated the trip is fetched again;
 * otherwise it carries the driver position, bearing and the running time (minutes) and distance.
 */
public class TripDetailOnSocket {

    @SerializedName("is_trip_updated")
    private boolean tripUpdated;

    @SerializedName("total_distance")
    private double totalDistance;

    @SerializedName("total_time")
    private double totalTime;

    /**
     * Read from the JSON key "location", not "providerLocation" as in Provider, so the two classes
     * do not share one key name. It is null when absent.
     */
    @SerializedName("location")
    private List<Double> providerLocations;

    @SerializedName("bearing")
    private float bearing;

    /**
     * Null when absent. The class keeps it only as text and does not compare it to any Trip id.
     */
    @SerializedName("trip_id")
    private String tripId;

    public boolean isTripUpdated() {
        return tripUpdated;
    }

    public void setTripUpdated(boolean tripUpdated) {
        this.tripUpdated = tripUpdated;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(double totalTime) {
        this.totalTime = totalTime;
    }

    public List<Double> getProviderLocations() {
        return providerLocations;
    }

    public void setProviderLocations(List<Double> providerLocations) {
        this.providerLocations = providerLocations;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }
}
