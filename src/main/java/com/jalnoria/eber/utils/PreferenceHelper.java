package com.jalnoria.eber.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The app's stored settings and session, in one SharedPreferences file.
 */
public class PreferenceHelper {
    /**
     * Renaming this file leaves every stored value in the old file, which signs the user out and
     * drops all settings.
     */
    private static final String PREF_NAME = "eber_client";
    private static final String LANGUAGE = "language";
    private static final String BASE_URL = "base_url";
    private static final String DEVICE_TOKEN = "device_token";
    private static final String ANDROID_ID = "android_id";
    // Settings from getUserSettingDetail; kept by clearSession.
    private static final String STRIPE_PUBLIC_KEY = "stripe_public_key";
    private static final String ADMIN_PHONE = "admin_phone";
    private static final String GOOGLE_API_KEY = "google_api_key";
    private static final String GOOGLE_SERVER_KEY = "google_server_key";
    private static final String PLACES_API_KEY = "places_api_key";
    private static final String EMAIL_LOGIN = "is_email_login";
    private static final String PHONE_LOGIN = "is_phone_login";
    private static final String PHONE_VERIFICATION = "is_phone_verification";
    private static final String PATH_DRAW = "is_path_draw";
    private static final String TWILIO_CALL_MASK = "is_twilio_call_mask";
    private static final String SOUND_ENABLED = "is_sound_enabled";
    private static final String DRIVER_ARRIVED_SOUND = "is_driver_arrived_sound";
    private static final String TRIP_STATUS_SOUND = "is_trip_status_sound";
    // The signed-in user's data; removed by clearSession.
    private static final String USER_ID = "user_id";
    private static final String SESSION_TOKEN = "session_token";
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String EMAIL = "email";
    private static final String CONTACT = "contact";
    private static final String COUNTRY_PHONE_CODE = "country_phone_code";
    private static final String ADDRESS = "address";
    private static final String CITY = "city";
    private static final String PROFILE_PIC_URL = "profile_pic_url";
    private static final String SOCIAL_ID = "social_id";
    private static final String REFERRAL_CODE = "referral_code";
    private static final String REFERRAL_STATUS = "referral_status";
    private static final String DOCUMENT_STATUS = "document_status";
    private static final String POINTS = "points";
    private static final String RATING = "rating";
    private static final String RESTORE_ID = "restore_id";
    private static final String TRIP_ID = "trip_id";
    private static final String PENDING_LOCATION = "pending_location";
    private static final String WAITING_FOR_TRIP = "waiting_for_trip";
    private static final String PAYMENT_CARD_AVAILABLE = "payment_card_available";
    private static final String PAYMENT_CASH_AVAILABLE = "payment_cash_available";
    private static final String PROMO_APPLY_FOR_CARD = "promo_apply_for_card";
    private static final String PROMO_APPLY_FOR_CASH = "promo_apply_for_cash";
    /**
     * Keys clearSession removes; the base URL, language, device token and settings stay.
     */
    private static final String[] SESSION_KEYS = {USER_ID, SESSION_TOKEN, FIRST_NAME, LAST_NAME,
            EMAIL, CONTACT, COUNTRY_PHONE_CODE, ADDRESS, CITY, PROFILE_PIC_URL, SOCIAL_ID, REFERRAL_CODE,
            REFERRAL_STATUS, DOCUMENT_STATUS, POINTS, RATING, RESTORE_ID, TRIP_ID, PENDING_LOCATION,
            WAITING_FOR_TRIP, PAYMENT_CARD_AVAILABLE, PAYMENT_CASH_AVAILABLE, PROMO_APPLY_FOR_CARD,
            PROMO_APPLY_FOR_CASH};
    /**
     * Created once per process; every later getInstance call returns this object, whatever context
     * it is given.
     */
    private static PreferenceHelper instance;
    private final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        // Only the application context is held, so the singleton keeps no activity alive.
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceHelper(context);
        }
        return instance;
    }

    public String getLanguage() {
        return preferences.getString(LANGUAGE, "");
    }

    public void setLanguage(String language) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after a set sees the new value.
        preferences.edit().putString(LANGUAGE, language).apply();
    }

    /**
     * The stored backend base URL, or "" when none is set (never null).
     */
    public String getBaseUrl() {
        return preferences.getString(BASE_URL, "");
    }

    public void setBaseUrl(String baseUrl) {
        // A null base URL is stored as "", so the stored value is always a string.
        preferences.edit().putString(BASE_URL, baseUrl == null ? "" : baseUrl).apply();
    }

    /**
     * The push (FCM) token; "" until the token source has given one.
     */
    public String getDeviceToken() {
        return preferences.getString(DEVICE_TOKEN, "");
    }

    public void saveDeviceToken(String value) {
        // Kept across clearSession, like the language and base URL.
        preferences.edit().putString(DEVICE_TOKEN, value).apply();
    }

    public void saveAndroidId(String value) {
        preferences.edit().putString(ANDROID_ID, value).apply();
    }

    /**
     * The device serial sent to the server: the Android id stored by saveAndroidId.
     */
    public String getSerial() {
        // Reads the key written by saveAndroidId, and returns "" until that has been called.
        return preferences.getString(ANDROID_ID, "");
    }

    public String getStripePublicKey() {
        return preferences.getString(STRIPE_PUBLIC_KEY, "");
    }

    public void setStripePublicKey(String value) {
        preferences.edit().putString(STRIPE_PUBLIC_KEY, value).apply();
    }

    public String getAdminPhone() {
        return preferences.getString(ADMIN_PHONE, "");
    }

    public void setAdminPhone(String value) {
        preferences.edit().putString(ADMIN_PHONE, value).apply();
    }

    public String getGoogleApiKey() {
        return preferences.getString(GOOGLE_API_KEY, "");
    }

    public void setGoogleApiKey(String value) {
        preferences.edit().putString(GOOGLE_API_KEY, value).apply();
    }

    public String getGoogleServerKey() {
        return preferences.getString(GOOGLE_SERVER_KEY, "");
    }

    public void setGoogleServerKey(String value) {
        preferences.edit().putString(GOOGLE_SERVER_KEY, value).apply();
    }

    public String getPlacesApiKey() {
        // Unlike the other text keys this one defaults to null, so callers must handle both null
        // and "".
        return preferences.getString(PLACES_API_KEY, null);
    }

    public void setPlacesApiKey(String value) {
        preferences.edit().putString(PLACES_API_KEY, value).apply();
    }

    public boolean isEmailLoginEnabled() {
        // Both sign-in methods count as enabled until the server's settings are stored. Phone
        // verification, path drawing and call masking default to off.
        return preferences.getBoolean(EMAIL_LOGIN, true);
    }

    public void setEmailLoginEnabled(boolean value) {
        preferences.edit().putBoolean(EMAIL_LOGIN, value).apply();
    }

    public boolean isPhoneLoginEnabled() {
        return preferences.getBoolean(PHONE_LOGIN, true);
    }

    public void setPhoneLoginEnabled(boolean value) {
        preferences.edit().putBoolean(PHONE_LOGIN, value).apply();
    }

    public boolean isPhoneVerificationOn() {
        return preferences.getBoolean(PHONE_VERIFICATION, false);
    }

    public void setPhoneVerificationOn(boolean value) {
        preferences.edit().putBoolean(PHONE_VERIFICATION, value).apply();
    }

    public boolean isPathDraw() {
        return preferences.getBoolean(PATH_DRAW, false);
    }

    public void setPathDraw(boolean value) {
        preferences.edit().putBoolean(PATH_DRAW, value).apply();
    }

    public boolean isTwilioCallMaskEnable() {
        return preferences.getBoolean(TWILIO_CALL_MASK, false);
    }

    public void setTwilioCallMaskEnable(boolean value) {
        preferences.edit().putBoolean(TWILIO_CALL_MASK, value).apply();
    }

    public boolean isSoundEnabled() {
        // Sounds stay on until a setting that turns them off is stored.
        return preferences.getBoolean(SOUND_ENABLED, true);
    }

    public void setSoundEnabled(boolean value) {
        preferences.edit().putBoolean(SOUND_ENABLED, value).apply();
    }

    public boolean isDriverArrivedSoundOn() {
        return preferences.getBoolean(DRIVER_ARRIVED_SOUND, true);
    }

    public void setDriverArrivedSoundOn(boolean value) {
        preferences.edit().putBoolean(DRIVER_ARRIVED_SOUND, value).apply();
    }

    public boolean isTripStatusSoundOn() {
        return preferences.getBoolean(TRIP_STATUS_SOUND, true);
    }

    public void setTripStatusSoundOn(boolean value) {
        preferences.edit().putBoolean(TRIP_STATUS_SOUND, value).apply();
    }

    /**
     * A user counts as signed in while a session token is stored.
     */
    public boolean isLoggedIn() {
        // A missing token (null) and "" both mean signed out, so setting the token to "" also
        // signs the user out.
        return !TextUtils.isEmpty(getSessionToken());
    }

    public String getUserId() {
        // Returns null, not "", while no user is stored. The name and contact fields default to ""
        // instead.
        return preferences.getString(USER_ID, null);
    }

    public void setUserId(String value) {
        preferences.edit().putString(USER_ID, value).apply();
    }

    public String getSessionToken() {
        return preferences.getString(SESSION_TOKEN, null);
    }

    public void setSessionToken(String value) {
        preferences.edit().putString(SESSION_TOKEN, value).apply();
    }

    public String getFirstName() {
        return preferences.getString(FIRST_NAME, "");
    }

    public void setFirstName(String value) {
        preferences.edit().putString(FIRST_NAME, value).apply();
    }

    public String getLastName() {
        return preferences.getString(LAST_NAME, "");
    }

    public void setLastName(String value) {
        preferences.edit().putString(LAST_NAME, value).apply();
    }

    public String getEmail() {
        return preferences.getString(EMAIL, "");
    }

    public void setEmail(String value) {
        preferences.edit().putString(EMAIL, value).apply();
    }

    public String getContact() {
        return preferences.getString(CONTACT, "");
    }

    public void setContact(String value) {
        preferences.edit().putString(CONTACT, value).apply();
    }

    public String getCountryPhoneCode() {
        return preferences.getString(COUNTRY_PHONE_CODE, "");
    }

    public void setCountryPhoneCode(String value) {
        preferences.edit().putString(COUNTRY_PHONE_CODE, value).apply();
    }

    public String getAddress() {
        return preferences.getString(ADDRESS, "");
    }

    public void setAddress(String value) {
        preferences.edit().putString(ADDRESS, value).apply();
    }

    public String getCity() {
        return preferences.getString(CITY, "");
    }

    public void setCity(String value) {
        preferences.edit().putString(CITY, value).apply();
    }

    public String getProfilePicUrl() {
        return preferences.getString(PROFILE_PIC_URL, "");
    }

    public void setProfilePicUrl(String value) {
        preferences.edit().putString(PROFILE_PIC_URL, value).apply();
    }

    public String getSocialId() {
        return preferences.getString(SOCIAL_ID, "");
    }

    public void setSocialId(String value) {
        preferences.edit().putString(SOCIAL_ID, value).apply();
    }

    public String getReferralCode() {
        return preferences.getString(REFERRAL_CODE, "");
    }

    public void setReferralCode(String value) {
        preferences.edit().putString(REFERRAL_CODE, value).apply();
    }

    public int getReferralStatus() {
        return preferences.getInt(REFERRAL_STATUS, 0);
    }

    public void setReferralStatus(int value) {
        preferences.edit().putInt(REFERRAL_STATUS, value).apply();
    }

    public String getTripId() {
        return preferences.getString(TRIP_ID, "");
    }

    public void setTripId(String value) {
        preferences.edit().putString(TRIP_ID, value).apply();
    }

    public String getRating() {
        // The rating is kept as text and reads "0" until one is stored.
        return preferences.getString(RATING, "0");
    }

    public void setRating(String value) {
        preferences.edit().putString(RATING, value).apply();
    }

    /**
     * 1 once the required documents are uploaded, else 0.
     */
    public int getDocumentStatus() {
        return preferences.getInt(DOCUMENT_STATUS, 0);
    }

    /**
     * Writes the same key that getDocumentStatus reads.
     */
    public void putIsDocumentUploaded(int value) {
        preferences.edit().putInt(DOCUMENT_STATUS, value).apply();
    }

    /**
     * The points balance as text, as the screens show it.
     */
    public String getPoints() {
        // The balance is stored as an int: 25 is returned as "25", and a missing value as "0".
        return String.valueOf(preferences.getInt(POINTS, 0));
    }

    public void setPoints(int points) {
        preferences.edit().putInt(POINTS, points).apply();
    }

    public void setRestoreId(String value) {
        preferences.edit().putString(RESTORE_ID, value).apply();
    }

    /**
     * The user's external id in the support chat (the app's user id), or null when signed out.
     */
    public String getFreshchatExternalId() {
        // A stored "" becomes null, so the chat gets either a real id or null.
        return TextUtils.isEmpty(getUserId()) ? null : getUserId();
    }

    /**
     * The user's id in the support chat: the app's user id.
     */
    public String getChatUserId() {
        // Returns null while no user is stored. Unlike getFreshchatExternalId, a stored "" is
        // passed on as it is.
        return getUserId();
    }

    /**
     * The trip chat's room: the current trip's id.
     */
    public String getChatRoomId() {
        // Returns "" when no trip is stored, so the room id can be empty.
        return getTripId();
    }

    public void setPendingLocation(String value) {
        preferences.edit().putString(PENDING_LOCATION, value).apply();
    }

    public boolean isWaitingForTrip() {
        return preferences.getBoolean(WAITING_FOR_TRIP, false);
    }

    public void setWaitingForTrip(boolean value) {
        preferences.edit().putBoolean(WAITING_FOR_TRIP, value).apply();
    }

    public int getPaymentCardAvailable() {
        // The card, cash and both promo flags default to 1 until the server's values are stored.
        return preferences.getInt(PAYMENT_CARD_AVAILABLE, 1);
    }

    public void setPaymentCardAvailable(int value) {
        preferences.edit().putInt(PAYMENT_CARD_AVAILABLE, value).apply();
    }

    public int getPaymentCashAvailable() {
        return preferences.getInt(PAYMENT_CASH_AVAILABLE, 1);
    }

    public void setPaymentCashAvailable(int value) {
        preferences.edit().putInt(PAYMENT_CASH_AVAILABLE, value).apply();
    }

    public int getPromoApplyForCard() {
        return preferences.getInt(PROMO_APPLY_FOR_CARD, 1);
    }

    public void setPromoApplyForCard(int value) {
        preferences.edit().putInt(PROMO_APPLY_FOR_CARD, value).apply();
    }

    public int getPromoApplyForCash() {
        return preferences.getInt(PROMO_APPLY_FOR_CASH, 1);
    }

    public void setPromoApplyForCash(int value) {
        preferences.edit().putInt(PROMO_APPLY_FOR_CASH, value).apply();
    }

    /**
     * Signs the user out locally: removes the user's data and trip, keeps the base URL, language,
     * device token and app settings.
     */
    public void clearSession() {
        // One editor is used, so all removals land in a single apply and no reader sees half a
        // session.
        SharedPreferences.Editor editor = preferences.edit();
        // Only keys listed in SESSION_KEYS are removed. A new per-user key left out of the list
        // survives sign-out.
        for (String key : SESSION_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }
}
