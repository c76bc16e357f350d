/*
 * Gson maps this reply for the user: identity and contact fields, a session token, referral data,
 * wallet amount and currency, rating text and points, with the success, message and error_code
 * envelope. Gson fills the private fields by reflection from the annotated keys. A key the server
 * omits leaves a String null, an int 0, a double 0.0 and the list null.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The signed-in user (answer of login, register and profile update); ResponseParser.saveUserData
 * stores it in PreferenceHelper.
 */
public class UserDataResponse {

    /**
     * This is null when user_id is missing, so code that stores the user should check success
     * first.
     */
    @SerializedName("user_id")
    private String userId;

    /**
     * This is null when the token key is missing; the class keeps only the string, with no expiry
     * data.
     */
    @SerializedName("token")
    private String token;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("email")
    private String email;

    @SerializedName("phone")
    private String phone;

    /**
     * The dialing code comes in its own key, separate from phone, so showing a full number means
     * joining the two.
     */
    @SerializedName("country_phone_code")
    private String countryPhoneCode;

    @SerializedName("country")
    private String country;

    @SerializedName("picture")
    private String picture;

    @SerializedName("address")
    private String address;

    @SerializedName("city")
    private String city;

    /**
     * This is null if social_ids is absent and empty if the server sends [].
     */
    @SerializedName("social_ids")
    private List<String> socialIds;

    @SerializedName("referral_code")
    private String referralCode;

    /**
     * This is an int, not a boolean. A JSON number such as 0 or 1 parses, but a JSON true here
     * would make Gson throw while parsing the whole reply.
     */
    @SerializedName("is_referral")
    private int isReferral;

    /**
     * This follows the same int convention as is_referral, and a missing key reads as 0.
     */
    @SerializedName("is_document_uploaded")
    private int isDocumentUploaded;

    /**
     * The wallet is a double, so sums can show binary rounding: for example, 0.1 plus 0.2 gives
     * 0.30000000000000004. Format the value before display.
     */
    @SerializedName("wallet")
    private double wallet;

    @SerializedName("wallet_currency_code")
    private String walletCurrencyCode;

    /**
     * The rate arrives as text, so it must be parsed before any math. Gson also accepts a JSON
     * number here and stores its digits as the string.
     */
    @SerializedName("rate")
    private String rate;

    /**
     * Points are a whole count. A fractional JSON value such as 2.5 makes Gson throw for the whole
     * reply.
     */
    @SerializedName("points")
    private int points;

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("error_code")
    private int errorCode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public void setCountryPhoneCode(String countryPhoneCode) {
        this.countryPhoneCode = countryPhoneCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public List<String> getSocialIds() {
        return socialIds;
    }

    public void setSocialIds(List<String> socialIds) {
        this.socialIds = socialIds;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public int getIsReferral() {
        return isReferral;
    }

    public void setIsReferral(int isReferral) {
        this.isReferral = isReferral;
    }

    public int getIsDocumentUploaded() {
        return isDocumentUploaded;
    }

    public void setIsDocumentUploaded(int isDocumentUploaded) {
        this.isDocumentUploaded = isDocumentUploaded;
    }

    public double getWallet() {
        return wallet;
    }

    public void setWallet(double wallet) {
        this.wallet = wallet;
    }

    public String getWalletCurrencyCode() {
        return walletCurrencyCode;
    }

    public void setWalletCurrencyCode(String walletCurrencyCode) {
        this.walletCurrencyCode = walletCurrencyCode;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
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
