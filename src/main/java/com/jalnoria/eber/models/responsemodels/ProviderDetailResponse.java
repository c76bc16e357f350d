/*
 * Gson maps this reply, which wraps one Provider object with the success, message and error_code
 * envelope. Gson builds the nested object from the provider key using the Provider class's own
 * field mapping.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.Provider;

/**
 * The driver of the current trip.
 */
public class ProviderDetailResponse {

    /**
     * This stays null when the provider key is absent, so read isSuccess and check for null before
     * using the driver.
     */
    @SerializedName("provider")
    private Provider provider;

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("error_code")
    private int errorCode;

    public Provider getProvider() {
        return provider;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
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
