/*
 * Holds the rider's trip state in one lazily created, process-wide instance reached through
 * getInstance. Screens read and write it through plain getters and setters, and only instance
 * creation is locked. The constructor runs clear, so a fresh instance starts with empty strings
 * and zeros instead of nulls. The country list and the session token are outside clear: they start
 * null and keep their values until a setter replaces them.
 */
package com.jalnoria.eber.models.singleton;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.jalnoria.eber.models.datamodels.Country;

import java.util.ArrayList;

/**
 * The one in-memory state of the rider's current trip, shared by the screens: the trip's status
 * flags, addresses, driver details and payment mode (filled by ResponseParser.saveTripResponse
 * and saveProviderDetail), plus the loaded countries and the Places autocomplete session token,
 * which outlive a trip.
 */
public class CurrentTrip {

    /**
     * This is null until the first getInstance call creates the instance; it then holds the same
     * object for the rest of the process.
     */
    private static CurrentTrip currentTrip;

    /**
     * clear does not reset this list. It stays null until setCountryCodes runs, so readers need a
     * null check.
     */
    private ArrayList<Country> countryCodes;
    /**
     * clear leaves the token untouched, so one autocomplete session can span several trips until a
     * caller sets a new token.
     */
    private AutocompleteSessionToken autocompleteSessionToken;

    /**
     * The id is an empty string, not null, when no trip is loaded, so a check for a current trip
     * should test isEmpty.
     */
    private String tripId;
    private String tripNumber;
    private String providerId;
    /**
     * These int flags are 0 after clear. Any other value is whatever the filling code copies in,
     * since this class assigns nothing else.
     */
    private int isProviderAccepted;
    private int isProviderStatus;
    private int isTripEnd;
    private int isTripCanceled;
    private int isProviderRated;
    private int isPromoUsed;
    /**
     * This is the only boolean among the trip fields; clear sets it to false.
     */
    private boolean fixedRate;
    /**
     * The payment mode is 0 after clear, so code reading it before a trip is loaded sees 0, not an
     * unset marker.
     */
    private int paymentMode;
    private String currencyCode;
    private int unit;
    private String srcAddress;
    /**
     * clear resets the coordinates to 0, which is a real point at 0,0. Testing srcAddress or
     * tripId tells "no pickup" apart more reliably than testing these values.
     */
    private double srcLatitude;
    private double srcLongitude;
    private String destAddress;
    private double destLatitude;
    private double destLongitude;
    /**
     * clear zeroes the totals and fees as well, so values from the previous trip never leak into a
     * fare shown for a new one.
     */
    private int totalTime;
    private double totalDistance;
    private int totalWaitTime;
    private double priceForWaitingTime;
    private double cancellationFee;
    /**
     * clear sets the driver and car fields to empty strings, not null, so they can be shown
     * directly without a null check.
     */
    private String driverCarImage;
    private String providerFirstName;
    private String providerLastName;
    private String providerPhone;
    private String phoneCountryCode;
    private String providerProfileImage;
    private String providerCarModel;
    private String providerCarNumber;
    private String carColors;
    /**
     * The rating is a String, like UserDataResponse.rate, and is empty after clear.
     */
    private String rating;

    /**
     * The constructor is private, so outside code gets the object through getInstance. Calling
     * clear here means strings start as "" and numbers as 0.
     */
    private CurrentTrip() {
        clear();
    }

    /**
     * synchronized stops two threads that arrive together from both seeing null and creating two
     * instances. The setters have no such lock.
     */
    public static synchronized CurrentTrip getInstance() {
        if (currentTrip == null) {
            currentTrip = new CurrentTrip();
        }
        return currentTrip;
    }

    /**
     * Forgets the trip and its driver (after a trip ends or when another user signs in); the
     * countries and the autocomplete session token are kept.
     */
    public void clear() {
        // clear resets every trip and driver field. A new trip field must be added here too, or
        // its value would carry over into the next trip.
        tripId = "";
        tripNumber = "";
        providerId = "";
        isProviderAccepted = 0;
        isProviderStatus = 0;
        isTripEnd = 0;
        isTripCanceled = 0;
        isProviderRated = 0;
        isPromoUsed = 0;
        fixedRate = false;
        paymentMode = 0;
        currencyCode = "";
        unit = 0;
        srcAddress = "";
        srcLatitude = 0;
        srcLongitude = 0;
        destAddress = "";
        destLatitude = 0;
        destLongitude = 0;
        totalTime = 0;
        totalDistance = 0;
        totalWaitTime = 0;
        priceForWaitingTime = 0;
        cancellationFee = 0;
        driverCarImage = "";
        // The driver fields are cleared together with the trip, so one trip's driver name and car
        // never show on the next trip.
        providerFirstName = "";
        providerLastName = "";
        providerPhone = "";
        phoneCountryCode = "";
        providerProfileImage = "";
        providerCarModel = "";
        providerCarNumber = "";
        carColors = "";
        rating = "";
    }

    /**
     * This returns the stored list itself, so a caller that changes it changes the list that every
     * screen sees.
     */
    public ArrayList<Country> getCountryCodes() {
        return countryCodes;
    }

    /**
     * The given reference is stored without a copy; passing null puts the field back to its
     * starting state.
     */
    public void setCountryCodes(ArrayList<Country> countryCodes) {
        this.countryCodes = countryCodes;
    }

    public AutocompleteSessionToken getAutocompleteSessionToken() {
        return autocompleteSessionToken;
    }

    public void setAutocompleteSessionToken(AutocompleteSessionToken autocompleteSessionToken) {
        this.autocompleteSessionToken = autocompleteSessionToken;
    }

    public String getTripId() {
        return tripId;
    }

    /**
     * Setting a new id leaves every other field as it was, so calling clear first keeps the
     * previous trip's flags and driver from mixing with the new one.
     */
    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getTripNumber() {
        return tripNumber;
    }

    public void setTripNumber(String tripNumber) {
        this.tripNumber = tripNumber;
    }

    public String getProviderId() {
        return providerId;
    }

    /**
     * Replacing the provider id does not reset the driver name, phone or car fields; they keep
     * their old values until set again or cleared.
     */
    public void setProviderId(String providerId) {
        this.providerId = providerId;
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

    public int getIsTripCanceled() {
        return isTripCanceled;
    }

    public void setIsTripCanceled(int isTripCanceled) {
        this.isTripCanceled = isTripCanceled;
    }

    public int getIsProviderRated() {
        return isProviderRated;
    }

    public void setIsProviderRated(int isProviderRated) {
        this.isProviderRated = isProviderRated;
    }

    public int getIsPromoUsed() {
        return isPromoUsed;
    }

    public void setIsPromoUsed(int isPromoUsed) {
        this.isPromoUsed = isPromoUsed;
    }

    public boolean isFixedRate() {
        return fixedRate;
    }

    public void setFixedRate(boolean fixedRate) {
        this.fixedRate = fixedRate;
    }

    public int getPaymentMode() {
        return paymentMode;
    }

    /**
     * The stored value is kept as given; interpreting the number is left to the code that reads
     * it.
     */
    public void setPaymentMode(int paymentMode) {
        this.paymentMode = paymentMode;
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

    public String getSrcAddress() {
        return srcAddress;
    }

    public void setSrcAddress(String srcAddress) {
        this.srcAddress = srcAddress;
    }

    public double getSrcLatitude() {
        return srcLatitude;
    }

    public void setSrcLatitude(double srcLatitude) {
        this.srcLatitude = srcLatitude;
    }

    public double getSrcLongitude() {
        return srcLongitude;
    }

    public void setSrcLongitude(double srcLongitude) {
        this.srcLongitude = srcLongitude;
    }

    public String getDestAddress() {
        return destAddress;
    }

    public void setDestAddress(String destAddress) {
        this.destAddress = destAddress;
    }

    public double getDestLatitude() {
        return destLatitude;
    }

    public void setDestLatitude(double destLatitude) {
        this.destLatitude = destLatitude;
    }

    public double getDestLongitude() {
        return destLongitude;
    }

    public void setDestLongitude(double destLongitude) {
        this.destLongitude = destLongitude;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public int getTotalWaitTime() {
        return totalWaitTime;
    }

    public void setTotalWaitTime(int totalWaitTime) {
        this.totalWaitTime = totalWaitTime;
    }

    public double getPriceForWaitingTime() {
        return priceForWaitingTime;
    }

    /**
     * The waiting price and totalWaitTime are stored separately; any charge built from them is
     * computed by the caller, not here.
     */
    public void setPriceForWaitingTime(double priceForWaitingTime) {
        this.priceForWaitingTime = priceForWaitingTime;
    }

    public double getCancellationFee() {
        return cancellationFee;
    }

    public void setCancellationFee(double cancellationFee) {
        this.cancellationFee = cancellationFee;
    }

    public String getDriverCarImage() {
        return driverCarImage;
    }

    public void setDriverCarImage(String driverCarImage) {
        this.driverCarImage = driverCarImage;
    }

    public String getProviderFirstName() {
        return providerFirstName;
    }

    public void setProviderFirstName(String providerFirstName) {
        this.providerFirstName = providerFirstName;
    }

    public String getProviderLastName() {
        return providerLastName;
    }

    public void setProviderLastName(String providerLastName) {
        this.providerLastName = providerLastName;
    }

    public String getProviderPhone() {
        return providerPhone;
    }

    public void setProviderPhone(String providerPhone) {
        this.providerPhone = providerPhone;
    }

    public String getPhoneCountryCode() {
        return phoneCountryCode;
    }

    public void setPhoneCountryCode(String phoneCountryCode) {
        this.phoneCountryCode = phoneCountryCode;
    }

    public String getProviderProfileImage() {
        return providerProfileImage;
    }

    public void setProviderProfileImage(String providerProfileImage) {
        this.providerProfileImage = providerProfileImage;
    }

    public String getProviderCarModel() {
        return providerCarModel;
    }

    public void setProviderCarModel(String providerCarModel) {
        this.providerCarModel = providerCarModel;
    }

    public String getProviderCarNumber() {
        return providerCarNumber;
    }

    public void setProviderCarNumber(String providerCarNumber) {
        this.providerCarNumber = providerCarNumber;
    }

    public String getCarColors() {
        return carColors;
    }

    public void setCarColors(String carColors) {
        this.carColors = carColors;
    }

    public String getRating() {
        return rating;
    }

    /**
     * The text is stored as given with no parsing, so an empty or non-numeric string passes
     * through unchanged.
     */
    public void setRating(String rating) {
        this.rating = rating;
    }
}
