/*
 * Holds one driver record as Gson builds it from a JSON object. Each field is filled from the key
 * in its @SerializedName and is left at the Java default (null, 0 or 0.0f) when that key is
 * absent. The class has no logic: each getter returns the field as stored and each setter replaces
 * it, so callers must check for null themselves. Identity, contact, vehicle and map data for the
 * same driver stay together in this one object.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The driver (provider) of a trip. providerLocation is [latitude, longitude].
 */
public class Provider {

    @SerializedName("_id")
    private String id;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("picture")
    private String picture;

    @SerializedName("phone")
    private String phone;

    @SerializedName("country_phone_code")
    private String countryPhoneCode;

    @SerializedName("car_model")
    private String carModel;

    @SerializedName("car_number")
    private String carNumber;

    @SerializedName("car_color")
    private String carColor;

    /**
     * The rating is kept as a String, so Gson also takes a JSON number here as text, e.g. 4.5
     * reads as "4.5". It has to be parsed before any arithmetic.
     */
    @SerializedName("rate")
    private String rate;

    @SerializedName("providerLocation")
    private List<Double> providerLocation;

    /**
     * Stored as a float, so a bearing sent with more than about seven significant digits loses
     * precision; an absent key reads as 0.0f.
     */
    @SerializedName("bearing")
    private float bearing;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public void setCountryPhoneCode(String countryPhoneCode) {
        this.countryPhoneCode = countryPhoneCode;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it change this
     * driver. It is null when the key was absent.
     */
    public List<Double> getProviderLocation() {
        return providerLocation;
    }

    public void setProviderLocation(List<Double> providerLocation) {
        this.providerLocation = providerLocation;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }
}
