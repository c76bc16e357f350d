/*
 * Gson model bound by @SerializedName. Prices, tax and surge are doubles, and the payment and
 * promo switches are ints. ServiceFragment lists these by typeName and passes the chosen object on
 * to the map screen.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * Fare settings of the service type (city type) of a trip; the invoice rows are built from
 * these and the trip.
 */
public class CityType {

    @SerializedName("_id")
    private String id;

    /**
     * The text each ServiceFragment row shows for this type.
     */
    @SerializedName("typename")
    private String typeName;

    /**
     * The numeric fare fields all stay 0.0 when their key is missing; nothing here checks that
     * they are positive.
     */
    @SerializedName("min_fare")
    private double minFare;

    @SerializedName("base_price")
    private double basePrice;

    /**
     * A separate field from base_price: one holds a price, the other a distance, each from its own
     * JSON key.
     */
    @SerializedName("base_price_distance")
    private double basePriceDistance;

    @SerializedName("price_per_unit_distance")
    private double pricePerUnitDistance;

    @SerializedName("price_for_total_time")
    private double priceForTotalTime;

    @SerializedName("price_for_waiting_time")
    private double priceForWaitingTime;

    @SerializedName("tax")
    private double tax;

    @SerializedName("user_miscellaneous_fee")
    private double userMiscellaneousFee;

    /**
     * Stored exactly as received; no default other than Gson's 0.0 is applied.
     */
    @SerializedName("surge_multiplier")
    private double surgeMultiplier;

    /**
     * The availability and promo switches are ints from JSON, 0 when absent. Callers compare
     * numbers, not booleans.
     */
    @SerializedName("is_card_payment_available")
    private int isCardPaymentAvailable;

    @SerializedName("is_cash_payment_available")
    private int isCashPaymentAvailable;

    @SerializedName("is_promo_apply_for_card")
    private int isPromoApplyForCard;

    @SerializedName("is_promo_apply_for_cash")
    private int isPromoApplyForCash;

    /**
     * The getters and setters only read and write the fields; no fare is computed in this class.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public double getMinFare() {
        return minFare;
    }

    public void setMinFare(double minFare) {
        this.minFare = minFare;
    }

    public double getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(double basePrice) {
        this.basePrice = basePrice;
    }

    public double getBasePriceDistance() {
        return basePriceDistance;
    }

    public void setBasePriceDistance(double basePriceDistance) {
        this.basePriceDistance = basePriceDistance;
    }

    public double getPricePerUnitDistance() {
        return pricePerUnitDistance;
    }

    public void setPricePerUnitDistance(double pricePerUnitDistance) {
        this.pricePerUnitDistance = pricePerUnitDistance;
    }

    public double getPriceForTotalTime() {
        return priceForTotalTime;
    }

    public void setPriceForTotalTime(double priceForTotalTime) {
        this.priceForTotalTime = priceForTotalTime;
    }

    public double getPriceForWaitingTime() {
        return priceForWaitingTime;
    }

    public void setPriceForWaitingTime(double priceForWaitingTime) {
        this.priceForWaitingTime = priceForWaitingTime;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public double getUserMiscellaneousFee() {
        return userMiscellaneousFee;
    }

    public void setUserMiscellaneousFee(double userMiscellaneousFee) {
        this.userMiscellaneousFee = userMiscellaneousFee;
    }

    public double getSurgeMultiplier() {
        return surgeMultiplier;
    }

    public void setSurgeMultiplier(double surgeMultiplier) {
        this.surgeMultiplier = surgeMultiplier;
    }

    public int getIsCardPaymentAvailable() {
        return isCardPaymentAvailable;
    }

    public void setIsCardPaymentAvailable(int isCardPaymentAvailable) {
        this.isCardPaymentAvailable = isCardPaymentAvailable;
    }

    public int getIsCashPaymentAvailable() {
        return isCashPaymentAvailable;
    }

    public void setIsCashPaymentAvailable(int isCashPaymentAvailable) {
        this.isCashPaymentAvailable = isCashPaymentAvailable;
    }

    public int getIsPromoApplyForCard() {
        return isPromoApplyForCard;
    }

    public void setIsPromoApplyForCard(int isPromoApplyForCard) {
        this.isPromoApplyForCard = isPromoApplyForCard;
    }

    public int getIsPromoApplyForCash() {
        return isPromoApplyForCash;
    }

    public void setIsPromoApplyForCash(int isPromoApplyForCash) {
        this.isPromoApplyForCash = isPromoApplyForCash;
    }
}
