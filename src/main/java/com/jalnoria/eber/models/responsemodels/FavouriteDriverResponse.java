/*
 * Holds a list of drivers together with the usual success fields, decoded by Gson.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.FavouriteDriver;
import java.util.List;

/**
 * A list of drivers: the favourites, or the ones that can be added.
 */
public class FavouriteDriverResponse {

    /**
     * Read from the key "provider_list". It is null, not an empty list, when the key is absent, so
     * iterating over it needs a null check. The returned list is the stored one, so changes to it
     * change this response.
     */
    @SerializedName("provider_list")
    private List<FavouriteDriver> providerList;

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("error_code")
    private int errorCode;

    public List<FavouriteDriver> getProviderList() {
        return providerList;
    }

    public void setProviderList(List<FavouriteDriver> providerList) {
        this.providerList = providerList;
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
