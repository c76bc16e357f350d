/*
 * Carries one trip as Gson decodes it from the server, mapping each JSON key named in
 * @SerializedName onto a field and leaving Java defaults (null, 0, 0.0, false) for keys the answer
 * omits. Because the same class serves several answers, a field missing from one of them is not an
 * error and simply reads as its default. A 0 flag or a 0.0 amount can therefore mean either a real
 * value or an absent key. Beyond plain accessors there is no behaviour: no field is checked,
 * derived or kept in step with another, and each setter overwrites one field without touching the
 * rest.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A trip as the server sends it (current trip, scheduled trip or history detail).
 * sourceLocation and destinationLocation are [latitude, longitude]; flags are 0/1 ints.
 */
public class Trip {

    /**
     * The server's own key "_id". uniqueId and invoiceNumber come from separate keys sent
     * alongside it. All three are strings, so a numeric JSON value arrives as its text, e.g. 123
     * reads as "123".
     */
    @SerializedName("_id")
    private String id;

    @SerializedName("unique_id")
    private String uniqueId;

    @SerializedName("invoice_number")
    private String invoiceNumber;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("provider_id")
    private String providerId;

    @SerializedName("source_address")
    private String sourceAddress;

    @SerializedName("destination_address")
    private String destinationAddress;

    /**
     * Each list keeps the order the server sends. The field is null when the key is missing, and
     * get(1) throws if fewer than two numbers arrive.
     */
    @SerializedName("sourceLocation")
    private List<Double> sourceLocation;

    @SerializedName("destinationLocation")
    private List<Double> destinationLocation;

    /**
     * Times stay as the raw strings the server sends, and nothing here parses them or combines
     * them with timezone, so any date logic has to do both itself.
     */
    @SerializedName("user_create_time")
    private String userCreateTime;

    @SerializedName("server_start_time_for_schedule")
    private String serverStartTimeForSchedule;

    @SerializedName("timezone")
    private String timezone;

    /**
     * The key "currencycode" has no underscore, unlike most other keys, and must stay exactly so
     * for Gson to match it.
     */
    @SerializedName("currencycode")
    private String currencyCode;

    /**
     * unit, paymentMode and tripType are plain int codes. Nothing in this class gives their values
     * a meaning, and an absent key reads as 0.
     */
    @SerializedName("unit")
    private int unit;

    @SerializedName("payment_mode")
    private int paymentMode;

    @SerializedName("trip_type")
    private int tripType;

    /**
     * Each is_* flag from here on arrives as a JSON number. Because the fields are int, Gson
     * accepts 0 or 1 but fails the parse on a JSON true or false.
     */
    @SerializedName("is_provider_accepted")
    private int isProviderAccepted;

    @SerializedName("is_provider_status")
    private int isProviderStatus;

    @SerializedName("is_trip_end")
    private int isTripEnd;

    @SerializedName("is_trip_completed")
    private int isTripCompleted;

    @SerializedName("is_trip_cancelled")
    private int isTripCancelled;

    @SerializedName("is_trip_cancelled_by_user")
    private int isTripCancelledByUser;

    @SerializedName("is_cancellation_fee")
    private int isCancellationFee;

    @SerializedName("is_provider_rated")
    private int isProviderRated;

    @SerializedName("is_min_fare_used")
    private int isMinFareUsed;

    /**
     * Unlike the int flags above, this field is boolean, so the key must hold a JSON true or
     * false, or the strings "true" or "false". A 0 or 1 here fails the whole parse.
     */
    @SerializedName("is_fixed_fare")
    private boolean fixedFare;

    /**
     * Null when the key is absent. The value is kept as sent and is not tied to promoPayment in
     * any way.
     */
    @SerializedName("promo_id")
    private String promoId;

    /**
     * Kept as the server sends it. Nothing here adds up the parts below, so changing a part
     * through its setter leaves total unchanged, e.g. calling setTipAmount(5) on a trip with total
     * 100.0 still reads 100.0.
     */
    @SerializedName("total")
    private double total;

    /**
     * Distance and time totals are doubles in the units the server uses. No conversion happens
     * here, so a display must apply its own.
     */
    @SerializedName("total_distance")
    private double totalDistance;

    @SerializedName("total_time")
    private double totalTime;

    @SerializedName("total_waiting_time")
    private double totalWaitingTime;

    /**
     * fixedPrice sits next to the fixedFare flag but is not tied to it: setting one never changes
     * the other, and an absent fixed_price reads 0.0 whether or not fixedFare is true.
     */
    @SerializedName("fixed_price")
    private double fixedPrice;

    /**
     * The charge parts are independent doubles. A JSON number or a numeric string both parse, and
     * an absent key yields 0.0, not null.
     */
    @SerializedName("base_price")
    private double basePrice;

    @SerializedName("distance_cost")
    private double distanceCost;

    @SerializedName("time_cost")
    private double timeCost;

    @SerializedName("waiting_time_cost")
    private double waitingTimeCost;

    @SerializedName("tax_fee")
    private double taxFee;

    @SerializedName("surge_fee")
    private double surgeFee;

    @SerializedName("user_miscellaneous_fee")
    private double userMiscellaneousFee;

    /**
     * Tip and toll may read 0.0 either because none was charged or because the key was absent;
     * this class cannot tell these cases apart.
     */
    @SerializedName("tip_amount")
    private double tipAmount;

    @SerializedName("toll_amount")
    private double tollAmount;

    /**
     * Promo and referral amounts are stored with whatever sign the server sends. Nothing here
     * subtracts them from total.
     */
    @SerializedName("promo_payment")
    private double promoPayment;

    @SerializedName("referral_payment")
    private double referralPayment;

    /**
     * cancellationFee holds the amount while isCancellationFee holds the flag. They come from
     * separate keys and are never kept in step here.
     */
    @SerializedName("cancellation_fee")
    private double cancellationFee;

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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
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

    /**
     * Hands back the stored list reference, so editing it edits this trip; the matching setter
     * likewise keeps the caller's list rather than a copy.
     */
    public List<Double> getSourceLocation() {
        return sourceLocation;
    }

    public void setSourceLocation(List<Double> sourceLocation) {
        this.sourceLocation = sourceLocation;
    }

    public List<Double> getDestinationLocation() {
        return destinationLocation;
    }

    public void setDestinationLocation(List<Double> destinationLocation) {
        this.destinationLocation = destinationLocation;
    }

    public String getUserCreateTime() {
        return userCreateTime;
    }

    public void setUserCreateTime(String userCreateTime) {
        this.userCreateTime = userCreateTime;
    }

    public String getServerStartTimeForSchedule() {
        return serverStartTimeForSchedule;
    }

    public void setServerStartTimeForSchedule(String serverStartTimeForSchedule) {
        this.serverStartTimeForSchedule = serverStartTimeForSchedule;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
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

    public int getTripType() {
        return tripType;
    }

    public void setTripType(int tripType) {
        this.tripType = tripType;
    }

    public int getIsProviderAccepted() {
        return isProviderAccepted;
    }

    public void setIsProviderAccepted(int isProviderAccepted) {
        this.isProviderAccepted = isProviderAccepted;
    }

    public int getIsProviderStatus() {
        return isProviderStatus;
    }

    public void setIsProviderStatus(int isProviderStatus) {
        this.isProviderStatus = isProviderStatus;
    }

    public int getIsTripEnd() {
        return isTripEnd;
    }

    public void setIsTripEnd(int isTripEnd) {
        this.isTripEnd = isTripEnd;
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

    public int getIsCancellationFee() {
        return isCancellationFee;
    }

    public void setIsCancellationFee(int isCancellationFee) {
        this.isCancellationFee = isCancellationFee;
    }

    public int getIsProviderRated() {
        return isProviderRated;
    }

    public void setIsProviderRated(int isProviderRated) {
        this.isProviderRated = isProviderRated;
    }

    public int getIsMinFareUsed() {
        return isMinFareUsed;
    }

    public void setIsMinFareUsed(int isMinFareUsed) {
        this.isMinFareUsed = isMinFareUsed;
    }

    /**
     * Named isFixedFare rather than getFixedFare because the field is boolean, which is the
     * accessor form bean tools expect for a boolean property.
     */
    public boolean isFixedFare() {
        return fixedFare;
    }

    public void setFixedFare(boolean fixedFare) {
        this.fixedFare = fixedFare;
    }

    public String getPromoId() {
        return promoId;
    }

    public void setPromoId(String promoId) {
        this.promoId = promoId;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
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

    public double getTotalWaitingTime() {
        return totalWaitingTime;
    }

    public void setTotalWaitingTime(double totalWaitingTime) {
        this.totalWaitingTime = totalWaitingTime;
    }

    public double getFixedPrice() {
        return fixedPrice;
    }

    public void setFixedPrice(double fixedPrice) {
        this.fixedPrice = fixedPrice;
    }

    public double getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(double basePrice) {
        this.basePrice = basePrice;
    }

    public double getDistanceCost() {
        return distanceCost;
    }

    public void setDistanceCost(double distanceCost) {
        this.distanceCost = distanceCost;
    }

    public double getTimeCost() {
        return timeCost;
    }

    public void setTimeCost(double timeCost) {
        this.timeCost = timeCost;
    }

    public double getWaitingTimeCost() {
        return waitingTimeCost;
    }

    public void setWaitingTimeCost(double waitingTimeCost) {
        this.waitingTimeCost = waitingTimeCost;
    }

    public double getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(double taxFee) {
        this.taxFee = taxFee;
    }

    public double getSurgeFee() {
        return surgeFee;
    }

    public void setSurgeFee(double surgeFee) {
        this.surgeFee = surgeFee;
    }

    public double getUserMiscellaneousFee() {
        return userMiscellaneousFee;
    }

    public void setUserMiscellaneousFee(double userMiscellaneousFee) {
        this.userMiscellaneousFee = userMiscellaneousFee;
    }

    public double getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(double tipAmount) {
        this.tipAmount = tipAmount;
    }

    public double getTollAmount() {
        return tollAmount;
    }

    public void setTollAmount(double tollAmount) {
        this.tollAmount = tollAmount;
    }

    public double getPromoPayment() {
        return promoPayment;
    }

    public void setPromoPayment(double promoPayment) {
        this.promoPayment = promoPayment;
    }

    public double getReferralPayment() {
        return referralPayment;
    }

    public void setReferralPayment(double referralPayment) {
        this.referralPayment = referralPayment;
    }

    public double getCancellationFee() {
        return cancellationFee;
    }

    public void setCancellationFee(double cancellationFee) {
        this.cancellationFee = cancellationFee;
    }
}
