/*
 * Gson model of a saved card, holding its id, payment method and default flag, each bound to the
 * JSON key named in @SerializedName.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A saved payment card of the user.
 */
public class Card {

    @SerializedName("_id")
    private String id;

    @SerializedName("payment_method")
    private String paymentMethod;

    /**
     * Read as an int, not a boolean, so the server's numeric value maps directly; it stays 0 when
     * the key is missing.
     */
    @SerializedName("is_default")
    private int isDefault;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}
