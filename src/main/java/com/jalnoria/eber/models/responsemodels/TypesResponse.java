/*
 * Gson maps this reply for CityType entries under city_types, with the success, message and
 * error_code envelope. Gson builds each element as a CityType from the field's generic type.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.CityType;
import java.util.List;

/**
 * The service types (city types) offered at the user's position.
 */
public class TypesResponse {

    /**
     * The list is null when city_types is absent and empty when the server sends []. A picker
     * built from it must handle both, for example by checking success and the list size before
     * offering choices.
     */
    @SerializedName("city_types")
    private List<CityType> cityTypes;

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("error_code")
    private int errorCode;

    public List<CityType> getCityTypes() {
        return cityTypes;
    }

    public void setCityTypes(List<CityType> cityTypes) {
        this.cityTypes = cityTypes;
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
