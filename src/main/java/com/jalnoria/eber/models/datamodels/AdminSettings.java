/*
 * Gson model of the admin settings. Each field is bound to its JSON key by @SerializedName, so a
 * Java field can be renamed but the annotation string must match the server key. When a key is
 * absent, the string fields stay null and the flags stay false. success, message and error_code
 * carry the status of the answer itself.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * Admin settings sent with the user settings; ResponseParser.saveSettings stores them in
 * PreferenceHelper.
 */
public class AdminSettings {

    /**
     * Stored as sent by the server; nothing in this class checks or formats it.
     */
    @SerializedName("stripe_publishable_key")
    private String stripePublishableKey;

    @SerializedName("admin_phone")
    private String adminPhone;

    /**
     * The Android app key and the server key are separate JSON fields and must stay separate here.
     */
    @SerializedName("android_user_app_google_key")
    private String googleApiKey;

    @SerializedName("google_server_key")
    private String googleServerKey;

    @SerializedName("android_places_autocomplete_key")
    private String placesApiKey;

    /**
     * Email login and phone login are read independently; nothing here stops both, or neither,
     * from being true.
     */
    @SerializedName("is_user_login_using_email")
    private boolean userEmailLogin;

    @SerializedName("is_user_login_using_phone")
    private boolean userPhoneLogin;

    /**
     * Plain on/off switches read from JSON; each is false when the server omits its key.
     */
    @SerializedName("user_sms")
    private boolean userSms;

    @SerializedName("user_path_draw")
    private boolean userPathDraw;

    @SerializedName("twilio_call_masking")
    private boolean twilioCallMasking;

    @SerializedName("android_user_app_force_update")
    private boolean androidUserAppForceUpdate;

    /**
     * false both for an explicit failure and for a missing success key, so callers cannot tell the
     * two apart from this field alone.
     */
    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    /**
     * An int that stays 0 when the key is missing.
     */
    @SerializedName("error_code")
    private int errorCode;

    /**
     * Each getter returns exactly what Gson read, or null for a key the server left out.
     */
    public String getStripePublishableKey() {
        return stripePublishableKey;
    }

    public void setStripePublishableKey(String stripePublishableKey) {
        this.stripePublishableKey = stripePublishableKey;
    }

    public String getAdminPhone() {
        return adminPhone;
    }

    public void setAdminPhone(String adminPhone) {
        this.adminPhone = adminPhone;
    }

    public String getGoogleApiKey() {
        return googleApiKey;
    }

    public void setGoogleApiKey(String googleApiKey) {
        this.googleApiKey = googleApiKey;
    }

    public String getGoogleServerKey() {
        return googleServerKey;
    }

    public void setGoogleServerKey(String googleServerKey) {
        this.googleServerKey = googleServerKey;
    }

    public String getPlacesApiKey() {
        return placesApiKey;
    }

    public void setPlacesApiKey(String placesApiKey) {
        this.placesApiKey = placesApiKey;
    }

    public boolean isUserEmailLogin() {
        return userEmailLogin;
    }

    public void setUserEmailLogin(boolean userEmailLogin) {
        this.userEmailLogin = userEmailLogin;
    }

    public boolean isUserPhoneLogin() {
        return userPhoneLogin;
    }

    public void setUserPhoneLogin(boolean userPhoneLogin) {
        this.userPhoneLogin = userPhoneLogin;
    }

    public boolean isUserSms() {
        return userSms;
    }

    public void setUserSms(boolean userSms) {
        this.userSms = userSms;
    }

    public boolean isUserPathDraw() {
        return userPathDraw;
    }

    public void setUserPathDraw(boolean userPathDraw) {
        this.userPathDraw = userPathDraw;
    }

    public boolean isTwilioCallMasking() {
        return twilioCallMasking;
    }

    public void setTwilioCallMasking(boolean twilioCallMasking) {
        this.twilioCallMasking = twilioCallMasking;
    }

    public boolean isAndroidUserAppForceUpdate() {
        return androidUserAppForceUpdate;
    }

    public void setAndroidUserAppForceUpdate(boolean androidUserAppForceUpdate) {
        this.androidUserAppForceUpdate = androidUserAppForceUpdate;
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
