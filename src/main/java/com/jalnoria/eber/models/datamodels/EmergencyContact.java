/*
 * Gson model of one emergency contact: id, name, phone and a sharing flag, each bound to its JSON
 * key by @SerializedName.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * An emergency contact of the user; is_always_share_ride_detail 1 shares every ride.
 */
public class EmergencyContact {

    @SerializedName("_id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("phone")
    private String phone;

    /**
     * An int, not a boolean, so the server's numeric value maps directly; it is 0 when the key is
     * missing.
     */
    @SerializedName("is_always_share_ride_detail")
    private int isAlwaysShareRideDetail;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getIsAlwaysShareRideDetail() {
        return isAlwaysShareRideDetail;
    }

    public void setIsAlwaysShareRideDetail(int isAlwaysShareRideDetail) {
        this.isAlwaysShareRideDetail = isAlwaysShareRideDetail;
    }
}
