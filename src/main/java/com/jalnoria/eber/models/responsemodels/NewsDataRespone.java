package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.NewsHistory;
import java.util.List;

/**
 * The news list.
 */
public class NewsDataRespone {

    @SerializedName("trips")
    private List<NewsHistory> trips;

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("error_code")
    private int errorCode;

    public List<NewsHistory> getTrips() {
        return trips;
    }

    public void setTrips(List<NewsHistory> trips) {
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
