/*
 * Gson maps this reply for a list of news history entries. It also carries the success, message
 * and error_code envelope that the other replies in this package share. Gson sets the private
 * fields directly from the annotated JSON keys, so parsing does not go through the setters.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.NewsHistory;
import java.util.List;

/**
 * The news list.
 */
public class NewsDataResponse {

    /**
     * The list is read from the JSON key trips, not news, and only the annotation has to match the
     * server. If the key is missing, the list stays null.
     */
    @SerializedName("trips")
    private List<NewsHistory> news;

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("error_code")
    private int errorCode;

    public List<NewsHistory> getNews() {
        return news;
    }

    public void setNews(List<NewsHistory> news) {
        this.news = news;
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
