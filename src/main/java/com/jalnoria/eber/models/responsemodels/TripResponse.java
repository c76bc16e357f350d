/*
 * Gson maps this reply for the current trip: a Trip, a list of PaymentGateway entries, a CityType
 * under city_detail and a pin image URL, with the success, message and error_code envelope. A
 * false success is how this reply reports that no trip is running. Callers should read success
 * before touching trip, which a missing trip key leaves null. Each of the other parts can also be
 * absent on its own.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.CityType;
import com.jalnoria.eber.models.datamodels.PaymentGateway;
import com.jalnoria.eber.models.datamodels.Trip;
import java.util.List;

/**
 * The status of the user's current trip: the trip, the payment gateways, the fare settings of
 * its service type and the car pin image. success is false when there is no running trip.
 */
public class TripResponse {

    @SerializedName("trip")
    private Trip trip;

    /**
     * The field name is singular, but it holds a list. It is null if payment_gateway is absent and
     * empty if the server sends [].
     */
    @SerializedName("payment_gateway")
    private List<PaymentGateway> paymentGateway;

    /**
     * The key city_detail maps to a CityType, the same type that TripHistoryDetailResponse reads
     * from tripservice.
     */
    @SerializedName("city_detail")
    private CityType cityDetail;

    /**
     * The URL is kept as a raw string with no checks; fetching and drawing the image is left to
     * the caller.
     */
    @SerializedName("map_pin_image_url")
    private String mapPinImageUrl;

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

    public List<PaymentGateway> getPaymentGateway() {
        return paymentGateway;
    }

    public void setPaymentGateway(List<PaymentGateway> paymentGateway) {
        this.paymentGateway = paymentGateway;
    }

    public CityType getCityDetail() {
        return cityDetail;
    }

    public void setCityDetail(CityType cityDetail) {
        this.cityDetail = cityDetail;
    }

    public String getMapPinImageUrl() {
        return mapPinImageUrl;
    }

    public void setMapPinImageUrl(String mapPinImageUrl) {
        this.mapPinImageUrl = mapPinImageUrl;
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
