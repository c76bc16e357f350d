/*
 * Gson maps this reply for a promo id next to the success, message and error_code envelope. Gson
 * matches keys by the annotations, so renaming a field keeps parsing working, but changing an
 * annotation does not.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to applying a promo code to the trip: the id of the applied promo.
 */
public class PromoResponse {

    /**
     * This is null when the JSON has no promo_id key, so callers should check success before using
     * it.
     */
    @SerializedName("promo_id")
    private String promoId;

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("error_code")
    private int errorCode;

    public String getPromoId() {
        return promoId;
    }

    public void setPromoId(String promoId) {
        this.promoId = promoId;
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
