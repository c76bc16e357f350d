/*
 * Holds one row of trip history as Gson decodes it, or a date header row built in code. Fields
 * come from the JSON keys in @SerializedName, and any key the server omits stays at its Java
 * default. No field marks which rows are headers, so code using a list of these has to tell a
 * header from a trip by what is set. For example, id is null on a header, since a header built
 * with only setUserCreateTime leaves every other field at its default.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * One trip in the history list. A header row (the date of a group) is a TripHistory with only
 * userCreateTime set.
 */
public class TripHistory {

    @SerializedName("_id")
    private String id;

    @SerializedName("unique_id")
    private String uniqueId;

    @SerializedName("invoice_number")
    private String invoiceNumber;

    /**
     * The only field a header row fills. It is a raw string, so grouping trips by date has to
     * parse or cut it outside this class.
     */
    @SerializedName("user_create_time")
    private String userCreateTime;

    @SerializedName("source_address")
    private String sourceAddress;

    @SerializedName("destination_address")
    private String destinationAddress;

    /**
     * On a header row this reads 0.0 and the string fields read null. For example, a row made by
     * new TripHistory() plus setUserCreateTime(...) gives 0.0 from getTotal() and null from
     * getSourceAddress().
     */
    @SerializedName("total")
    private double total;

    /**
     * Both currency (key "currency") and currencyCode (key "currencycode") are kept. They come
     * from different keys, and neither is filled from the other.
     */
    @SerializedName("currency")
    private String currency;

    @SerializedName("currencycode")
    private String currencyCode;

    @SerializedName("unit")
    private int unit;

    @SerializedName("payment_mode")
    private int paymentMode;

    @SerializedName("total_distance")
    private double totalDistance;

    @SerializedName("total_time")
    private double totalTime;

    /**
     * These flags are ints. An absent key reads 0, the same as a sent 0, and a JSON true or false
     * here fails the parse.
     */
    @SerializedName("is_trip_completed")
    private int isTripCompleted;

    @SerializedName("is_trip_cancelled")
    private int isTripCancelled;

    @SerializedName("is_trip_cancelled_by_user")
    private int isTripCancelledByUser;

    /**
     * first_name, last_name and picture are read from the row's own top-level keys, not from a
     * nested object, so no Provider instance is built for a history row.
     */
    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("picture")
    private String picture;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public String getUserCreateTime() {
        return userCreateTime;
    }

    public void setUserCreateTime(String userCreateTime) {
        this.userCreateTime = userCreateTime;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(int paymentMode) {
        this.paymentMode = paymentMode;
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

    public int getIsTripCompleted() {
        return isTripCompleted;
    }

    public void setIsTripCompleted(int isTripCompleted) {
        this.isTripCompleted = isTripCompleted;
    }

    public int getIsTripCancelled() {
        return isTripCancelled;
    }

    public void setIsTripCancelled(int isTripCancelled) {
        this.isTripCancelled = isTripCancelled;
    }

    public int getIsTripCancelledByUser() {
        return isTripCancelledByUser;
    }

    public void setIsTripCancelledByUser(int isTripCancelledByUser) {
        this.isTripCancelledByUser = isTripCancelledByUser;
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
}
