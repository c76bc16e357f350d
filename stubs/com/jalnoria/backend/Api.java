// Part of the backend stand-in (see BackendStub): one method per ApiInterface endpoint, named as the
// endpoint (its path), each answering from the Store with the keys the app's models read.
package com.jalnoria.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

class Api {
    /** Not signed in: no such user, or its token is not the one sent (e.g. after logout). */
    static final int ERROR_TOKEN = 401;
    static final int ERROR_MISSING_FIELD = 402;
    static final int ERROR_WRONG_PASSWORD = 403;
    static final int ERROR_USER_NOT_FOUND = 404;
    static final int ERROR_PHONE_TAKEN = 405;
    static final int ERROR_EMAIL_TAKEN = 406;
    static final int ERROR_WRONG_OTP = 407;
    static final int ERROR_TRIP_NOT_FOUND = 408;
    static final int ERROR_TRIP_STATE = 409;
    static final int ERROR_PROMO_INVALID = 410;
    static final int ERROR_REFERRAL_INVALID = 411;
    static final int ERROR_RECHARGE_CODE_INVALID = 412;
    static final int ERROR_POINTS_TOO_LOW = 45923;
    static final int ERROR_NO_CARD = 414;
    static final int ERROR_DOCUMENT_NOT_FOUND = 415;
    static final int ERROR_DRIVER_NOT_FOUND = 416;
    static final int ERROR_TRIP_RUNNING = 417;
    static final int ERROR_NO_PASSWORD = 418;
    static final int ERROR_REFERRAL_USED = 420;
    static final int ERROR_PAYMENT_INTENT = 421;
    static final int ERROR_PLACE_NOT_FOUND = 422;
    static final int ERROR_CONTACT_NOT_FOUND = 423;

    static final String[] USER_KEYS = {"first_name", "last_name", "email", "phone", "country_phone_code", "country",
            "picture", "address", "city", "referral_code", "is_referral", "is_document_uploaded", "wallet",
            "wallet_currency_code", "rate", "points"};
    static final String[] TRIP_KEYS = {"_id", "unique_id", "invoice_number", "user_id", "provider_id",
            "source_address", "destination_address", "sourceLocation", "destinationLocation", "user_create_time",
            "server_start_time_for_schedule", "timezone", "currencycode", "unit", "payment_mode", "trip_type",
            "is_provider_accepted", "is_provider_status", "is_trip_end", "is_trip_completed", "is_trip_cancelled",
            "is_trip_cancelled_by_user", "is_cancellation_fee", "is_provider_rated", "is_min_fare_used",
            "is_fixed_fare", "promo_id", "total", "total_distance", "total_time", "total_waiting_time",
            "fixed_price", "base_price", "distance_cost", "time_cost", "waiting_time_cost", "tax_fee", "surge_fee",
            "user_miscellaneous_fee", "tip_amount", "toll_amount", "promo_payment", "referral_payment",
            "cancellation_fee"};
    static final String[] TRIP_HISTORY_KEYS = {"_id", "unique_id", "invoice_number", "user_create_time",
            "source_address", "destination_address", "total", "currencycode", "unit", "payment_mode",
            "total_distance", "total_time", "is_trip_completed", "is_trip_cancelled", "is_trip_cancelled_by_user"};
    static final String[] PROVIDER_KEYS = {"_id", "first_name", "last_name", "picture", "phone", "country_phone_code",
            "car_model", "car_number", "car_color", "rate", "providerLocation", "bearing"};
    static final String[] CITY_TYPE_KEYS = {"_id", "typename", "min_fare", "base_price", "base_price_distance",
            "price_per_unit_distance", "price_for_total_time", "price_for_waiting_time", "tax", "user_miscellaneous_fee",
            "surge_multiplier", "is_card_payment_available", "is_cash_payment_available", "is_promo_apply_for_card",
            "is_promo_apply_for_cash"};
    static final String[] DOCUMENT_KEYS = {"_id", "name", "document_picture", "expired_date", "unique_code", "option",
            "is_uploaded", "is_expired_date", "is_unique_code"};
    static final String[] FAVOURITE_KEYS = {"_id", "first_name", "last_name", "picture"};

    private final Store store;
    private final BackendStub server;

    Api(Store store, BackendStub server) {
        this.store = store;
        this.server = server;
    }

    /**
     * Dispatches to the method named as the path ("stub/x" -> stub_x); null for an unknown path. A
     * method that also takes a user is given the signed-in user, and answers only a matching token.
     */
    JsonObject call(BackendStub.Request request) {
        String name = request.path.replace('/', '_');
        Method method;
        Object[] arguments;
        try {
            method = Api.class.getDeclaredMethod(name, BackendStub.Request.class);
            arguments = new Object[]{request};
        } catch (NoSuchMethodException e) {
            try {
                method = Api.class.getDeclaredMethod(name, BackendStub.Request.class, JsonObject.class);
            } catch (NoSuchMethodException unknown) {
                return null;
            }
            JsonObject user = session(request, "user_id");
            if (user == null) {
                return error(ERROR_TOKEN);
            }
            arguments = new Object[]{request, user};
        }
        try {
            return (JsonObject) method.invoke(this, arguments);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("message", "");
        return answer;
    }

    static JsonObject ok(String message) {
        JsonObject answer = ok();
        answer.addProperty("message", message);
        return answer;
    }

    static JsonObject error(int code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("message", "");
        answer.addProperty("error_code", code);
        return answer;
    }

    /** The signed-in user named by idKey whose token matches, or null. */
    private JsonObject session(BackendStub.Request request, String idKey) {
        JsonObject user = store.users.get(request.str(idKey));
        String token = request.str("token");
        if (user == null || token.isEmpty() || !user.has("token") || !user.get("token").getAsString().equals(token)) {
            return null;
        }
        return user;
    }

    // ---- small helpers ----

    private static double num(BackendStub.Request request, String key, double fallback) {
        try {
            String text = request.str(key);
            return text.isEmpty() ? fallback : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static int integer(BackendStub.Request request, String key, int fallback) {
        String text = request.str(key);
        if ("true".equalsIgnoreCase(text)) {
            return 1;
        } else if ("false".equalsIgnoreCase(text)) {
            return 0;
        }
        return (int) num(request, key, fallback);
    }

    /** A copy of the given keys of src (the keys it has). */
    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject copy = new JsonObject();
        for (String key : keys) {
            if (src.has(key)) {
                copy.add(key, src.get(key).deepCopy());
            }
        }
        return copy;
    }

    static JsonArray pickAll(Iterable<JsonElement> items, String... keys) {
        JsonArray list = new JsonArray();
        for (JsonElement item : items) {
            list.add(pick(item.getAsJsonObject(), keys));
        }
        return list;
    }

    /** The UserDataResponse answer of a user: its keys, user_id and token. */
    private JsonObject userAnswer(JsonObject user) {
        JsonObject answer = ok();
        for (Map.Entry<String, JsonElement> e : pick(user, USER_KEYS).entrySet()) {
            answer.add(e.getKey(), e.getValue());
        }
        answer.addProperty("user_id", user.get("_id").getAsString());
        answer.addProperty("token", user.has("token") ? user.get("token").getAsString() : "");
        answer.add("social_ids", new JsonArray());
        answer.addProperty("rate", user.get("rate").getAsString());
        return answer;
    }

    /** The user's trip by id, or null (also for another user's trip). */
    private JsonObject tripOf(JsonObject user, String tripId) {
        JsonObject trip = store.trips.get(tripId);
        return trip != null && trip.get("user_id").getAsString().equals(user.get("_id").getAsString()) ? trip : null;
    }

    /** A running trip: not cancelled, not rejected by its driver, and not completed. */
    static boolean isActive(JsonObject trip) {
        return !trip.get("is_schedule_trip").getAsBoolean()
                && trip.get("is_trip_cancelled").getAsInt() == 0
                && trip.get("is_provider_accepted").getAsInt() != 2
                && trip.get("is_trip_completed").getAsInt() == 0;
    }

    /** The user's trips (not scheduled), newest first. */
    private List<JsonObject> tripsOf(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject trip : store.trips.values()) {
            if (trip.get("user_id").getAsString().equals(user.get("_id").getAsString())
                    && !trip.get("is_schedule_trip").getAsBoolean()) {
                list.add(trip);
            }
        }
        Collections.reverse(list);
        list.sort((a, b) -> b.get("user_create_time").getAsString().compareTo(a.get("user_create_time").getAsString()));
        return list;
    }

    private JsonObject activeTrip(JsonObject user) {
        for (JsonObject trip : tripsOf(user)) {
            if (isActive(trip)) {
                return trip;
            }
        }
        return null;
    }

    private JsonObject defaultCard(JsonObject user) {
        JsonArray cards = user.getAsJsonArray("cards");
        for (JsonElement card : cards) {
            if (card.getAsJsonObject().get("is_default").getAsInt() == 1) {
                return card.getAsJsonObject();
            }
        }
        return cards.size() > 0 ? cards.get(0).getAsJsonObject() : null;
    }

    private String otpFor(String countryPhoneCode, String phone) {
        String code = Store.digits(6);
        store.otps.put(countryPhoneCode + phone, code);
        store.send("sms", countryPhoneCode + phone, "Your Zain Car code is " + code);
        return code;
    }

    private boolean userSms() {
        return store.seed.getAsJsonObject("admin_settings").get("user_sms").getAsBoolean();
    }

    // ---- start ----

    JsonObject getUserSettingDetail(BackendStub.Request request) {
        JsonObject answer = ok();
        answer.add("admin_settings", store.seed.getAsJsonObject("admin_settings").deepCopy());
        return answer;
    }

    JsonObject getCountries(BackendStub.Request request) {
        JsonObject answer = ok();
        answer.add("country", store.list("countries").deepCopy());
        return answer;
    }

    // ---- sign in, registration, passwords ----

    /**
     * message "102": registered with a password (enter it); "962": registered without one (set one with
     * the SMS code in otp_for_sms); "" : a new number, with the code when SMS verification is on.
     */
    JsonObject checkUserRegistered(BackendStub.Request request) {
        String phone = request.str("phone");
        String code = request.str("country_phone_code");
        if (phone.isEmpty() || code.isEmpty()) {
            return error(ERROR_MISSING_FIELD);
        }
        JsonObject user = store.userByPhone(code, phone);
        JsonObject answer = ok();
        answer.addProperty("user_sms", userSms());
        if (user != null && !user.get("password").getAsString().isEmpty()) {
            answer.addProperty("message", "102");
            answer.addProperty("otp_for_sms", "");
        } else if (user != null) {
            answer.addProperty("message", "962");
            answer.addProperty("otp_for_sms", otpFor(code, phone));
        } else {
            answer.addProperty("otp_for_sms", userSms() ? otpFor(code, phone) : "");
        }
        return answer;
    }

    JsonObject login(BackendStub.Request request) {
        String login = request.str("email");
        JsonObject user = login.contains("@") ? store.userByEmail(login)
                : store.userByPhone(request.str("country_phone_code"), login);
        if (user == null) {
            return error(ERROR_USER_NOT_FOUND);
        }
        String password = user.get("password").getAsString();
        if (password.isEmpty()) {
            return error(ERROR_NO_PASSWORD);
        }
        if (!password.equals(request.str("password"))) {
            return error(ERROR_WRONG_PASSWORD);
        }
        user.addProperty("token", Store.newId() + Store.newId());
        user.addProperty("device_token", request.str("device_token"));
        return userAnswer(user);
    }

    JsonObject logout(BackendStub.Request request, JsonObject user) {
        user.remove("token");
        return ok("You are logged out.");
    }

    JsonObject register(BackendStub.Request request) {
        String phone = request.str("phone");
        String code = request.str("country_phone_code");
        String email = request.str("email");
        if (phone.isEmpty() || code.isEmpty() || request.str("first_name").isEmpty()) {
            return error(ERROR_MISSING_FIELD);
        }
        if ("manual".equals(request.str("login_by")) && request.str("password").length() < 6) {
            return error(ERROR_MISSING_FIELD);
        }
        if (store.userByPhone(code, phone) != null) {
            return error(ERROR_PHONE_TAKEN);
        }
        if (store.userByEmail(email) != null) {
            return error(ERROR_EMAIL_TAKEN);
        }
        JsonObject user = new JsonObject();
        String id = Store.newId();
        user.addProperty("_id", id);
        user.addProperty("first_name", request.str("first_name"));
        user.addProperty("last_name", request.str("last_name"));
        user.addProperty("email", email);
        user.addProperty("phone", phone);
        user.addProperty("country_phone_code", code);
        user.addProperty("country", request.str("country"));
        user.addProperty("password", request.str("password"));
        user.addProperty("referral_code", Store.digits(6));
        user.addProperty("is_referral", 0);
        user.addProperty("picture", "");
        user.addProperty("address", "");
        user.addProperty("city", "");
        user.addProperty("wallet", 0);
        user.addProperty("points", 0);
        user.addProperty("rate", "0");
        user.addProperty("device_token", request.str("device_token"));
        user.addProperty("token", Store.newId() + Store.newId());
        store.initUser(user);
        store.users.put(id, user);
        return userAnswer(user);
    }

    /** By e-mail: a new password is made and "mailed" (see /stub/outbox). */
    JsonObject forgotPassword(BackendStub.Request request) {
        JsonObject user = store.userByEmail(request.str("email"));
        if (user == null) {
            return error(ERROR_USER_NOT_FOUND);
        }
        String password = Store.digits(8);
        user.addProperty("password", password);
        user.remove("token");
        store.send("email", user.get("email").getAsString(), "Your new Zain Car password is " + password);
        return ok("A new password has been sent to your e-mail.");
    }

    JsonObject get_otp_for_password(BackendStub.Request request) {
        String phone = request.str("phone");
        String code = request.str("country_phone_code");
        if (store.userByPhone(code, phone) == null) {
            return error(ERROR_USER_NOT_FOUND);
        }
        JsonObject answer = ok();
        answer.addProperty("otp_for_sms", otpFor(code, phone));
        answer.addProperty("user_sms", true);
        return answer;
    }

    JsonObject forgotPasswordWithOtp(BackendStub.Request request) {
        String phone = request.str("phone");
        String code = request.str("country_phone_code");
        JsonObject user = store.userByPhone(code, phone);
        if (user == null) {
            return error(ERROR_USER_NOT_FOUND);
        }
        String otp = store.otps.get(code + phone);
        if (otp == null || !otp.equals(request.str("otp"))) {
            return error(ERROR_WRONG_OTP);
        }
        if (request.str("password").length() < 6) {
            return error(ERROR_MISSING_FIELD);
        }
        store.otps.remove(code + phone);
        user.addProperty("password", request.str("password"));
        user.remove("token");
        return ok("Your password has been changed.");
    }

    /** An SMS code for a phone number that is to become the user's (profile change); another user's number is refused. */
    JsonObject verification(BackendStub.Request request) {
        String phone = request.str("phone");
        String code = request.str("country_phone_code");
        if (phone.isEmpty() || code.isEmpty()) {
            return error(ERROR_MISSING_FIELD);
        }
        if (store.userByPhone(code, phone) != null) {
            return error(ERROR_PHONE_TAKEN);
        }
        JsonObject answer = ok();
        answer.addProperty("otp_for_sms", otpFor(code, phone));
        answer.addProperty("user_sms", userSms());
        return answer;
    }

    JsonObject updateDeviceToken(BackendStub.Request request, JsonObject user) {
        user.addProperty("device_token", request.str("device_token"));
        return ok("Your device token has been updated.");
    }

    JsonObject updateProfile(BackendStub.Request request, JsonObject user) {
        String password = user.get("password").getAsString();
        if (!password.isEmpty() && !password.equals(request.str("old_password"))) {
            return error(ERROR_WRONG_PASSWORD);
        }
        String phone = request.str("phone");
        String code = request.str("country_phone_code");
        if (!phone.isEmpty() && !code.isEmpty()) {
            JsonObject other = store.userByPhone(code, phone);
            if (other != null && other != user) {
                return error(ERROR_PHONE_TAKEN);
            }
            user.addProperty("phone", phone);
            user.addProperty("country_phone_code", code);
        }
        String email = request.str("email");
        JsonObject other = store.userByEmail(email);
        if (other != null && other != user) {
            return error(ERROR_EMAIL_TAKEN);
        }
        user.addProperty("email", email);
        if (!request.str("first_name").isEmpty()) {
            user.addProperty("first_name", request.str("first_name"));
        }
        user.addProperty("last_name", request.str("last_name"));
        user.addProperty("city", request.str("city"));
        if (!request.str("new_password").isEmpty()) {
            user.addProperty("password", request.str("new_password"));
        }
        byte[] picture = request.files.get("pictureData");
        if (picture != null) {
            String path = "uploads/" + user.get("_id").getAsString() + "_" + System.currentTimeMillis() + ".png";
            store.uploads.put(path, picture);
            user.addProperty("picture", path);
        }
        JsonObject answer = userAnswer(user);
        answer.addProperty("message", "Your profile has been updated.");
        return answer;
    }

    JsonObject applyReferralCode(BackendStub.Request request, JsonObject user) {
        if (integer(request, "is_skip", 0) == 1) {
            user.addProperty("is_referral", 1);
            return ok();
        }
        if (user.get("is_referral").getAsInt() == 1 && user.has("referred_by")) {
            return error(ERROR_REFERRAL_USED);
        }
        String code = request.str("referral_code");
        JsonObject referrer = null;
        for (JsonObject other : store.users.values()) {
            if (other != user && !code.isEmpty() && code.equalsIgnoreCase(other.get("referral_code").getAsString())) {
                referrer = other;
            }
        }
        if (referrer == null) {
            return error(ERROR_REFERRAL_INVALID);
        }
        double bonus = store.rules.get("referral_bonus").getAsDouble();
        store.walletChange(user, bonus, "Referral bonus");
        store.walletChange(referrer, bonus, "Referral bonus: " + user.get("first_name").getAsString() + " joined");
        user.addProperty("is_referral", 1);
        user.addProperty("referred_by", referrer.get("_id").getAsString());
        return ok("Referral code applied. " + bonus + " " + user.get("wallet_currency_code").getAsString()
                + " added to your wallet.");
    }

    /** Points, rating and the current app version. */
    JsonObject get_infos(BackendStub.Request request, JsonObject user) {
        user.addProperty("device_token", request.str("device_token"));
        JsonObject answer = ok();
        answer.addProperty("user_ponit", user.get("points").getAsInt());
        answer.addProperty("user_rating", user.get("rate").getAsString());
        answer.addProperty("app_version", store.rules.get("app_version").getAsString());
        answer.addProperty("blocked", false);
        return answer;
    }

    JsonObject get_newsa(BackendStub.Request request, JsonObject user) {
        JsonObject answer = ok();
        answer.add("trips", store.list("news").deepCopy());
        return answer;
    }

    // ---- documents ----

    JsonObject getDocuments(BackendStub.Request request, JsonObject user) {
        JsonObject answer = ok();
        answer.add("userdocument", pickAll(user.getAsJsonArray("documents"), DOCUMENT_KEYS));
        return answer;
    }

    JsonObject uploadDocument(BackendStub.Request request, JsonObject user) {
        JsonObject document = null;
        for (JsonElement element : user.getAsJsonArray("documents")) {
            if (element.getAsJsonObject().get("_id").getAsString().equals(request.str("document_id"))) {
                document = element.getAsJsonObject();
            }
        }
        if (document == null) {
            return error(ERROR_DOCUMENT_NOT_FOUND);
        }
        byte[] picture = request.files.get("pictureData");
        if (picture == null && document.get("document_picture").getAsString().isEmpty()) {
            return error(ERROR_MISSING_FIELD);
        }
        if (document.get("is_unique_code").getAsBoolean() && request.str("unique_code").isEmpty()) {
            return error(ERROR_MISSING_FIELD);
        }
        if (document.get("is_expired_date").getAsBoolean() && request.str("expired_date").isEmpty()) {
            return error(ERROR_MISSING_FIELD);
        }
        if (picture != null) {
            String path = "uploads/" + document.get("_id").getAsString() + "_" + System.currentTimeMillis() + ".png";
            store.uploads.put(path, picture);
            document.addProperty("document_picture", path);
        }
        document.addProperty("unique_code", request.str("unique_code"));
        document.addProperty("expired_date", request.str("expired_date"));
        document.addProperty("is_uploaded", 1);
        user.addProperty("is_document_uploaded", Store.documentsComplete(user) ? 1 : 0);
        JsonObject answer = ok("Document uploaded.");
        for (Map.Entry<String, JsonElement> e : pick(document, DOCUMENT_KEYS).entrySet()) {
            answer.add(e.getKey(), e.getValue());
        }
        answer.addProperty("is_document_uploaded", user.get("is_document_uploaded").getAsInt());
        return answer;
    }

    // ---- services and trips ----

    JsonObject getTypes(BackendStub.Request request, JsonObject user) {
        JsonObject answer = ok();
        answer.add("city_types", pickAll(store.list("service_types"), CITY_TYPE_KEYS));
        return answer;
    }

    JsonObject createTrip(BackendStub.Request request, JsonObject user) {
        if (activeTrip(user) != null) {
            return error(ERROR_TRIP_RUNNING);
        }
        if (store.find("service_types", "_id", request.str("service_type_id")) == null
                || request.str("latitude").isEmpty() || request.str("longitude").isEmpty()) {
            return error(ERROR_MISSING_FIELD);
        }
        int paymentMode = integer(request, "payment_mode", 1);
        if (paymentMode == 0 && defaultCard(user) == null) {
            return error(ERROR_NO_CARD);
        }
        JsonObject trip = store.newTrip(user, request.str("service_type_id"), num(request, "latitude", 0),
                num(request, "longitude", 0), request.str("source_address"), num(request, "d_latitude", 0),
                num(request, "d_longitude", 0), request.str("destination_address"), paymentMode,
                System.currentTimeMillis());
        JsonObject answer = ok("Your trip has been created.");
        answer.addProperty("trip_id", trip.get("_id").getAsString());
        answer.addProperty("user_id", user.get("_id").getAsString());
        for (String key : new String[]{"provider_id", "first_name", "last_name", "phone", "picture", "bio",
                "car_model", "car_number"}) {
            answer.addProperty(key, "");
        }
        answer.addProperty("service_type", store.serviceType(request.str("service_type_id")).get("typename").getAsString());
        answer.add("sourceLocation", trip.get("sourceLocation").deepCopy());
        return answer;
    }

    /** The user's running trip; success false when there is none (or it was cancelled / found no driver). */
    JsonObject getTripStatus(BackendStub.Request request, JsonObject user) {
        JsonObject trip = null;
        for (JsonObject candidate : tripsOf(user)) {
            // A trip its driver cancelled is reported once, so the app can tell the user; a completed
            // trip is reported until rated, so the app can show its invoice and rating.
            if (isActive(candidate) || (candidate.get("is_provider_accepted").getAsInt() == 2
                    && !candidate.has("rejection_reported")) || (candidate.get("is_trip_completed").getAsInt() == 1
                    && candidate.get("is_provider_rated").getAsInt() == 0)) {
                trip = candidate;
                break;
            }
        }
        if (trip == null) {
            return error(ERROR_TRIP_NOT_FOUND);
        }
        if (trip.get("is_provider_accepted").getAsInt() == 2) {
            trip.addProperty("rejection_reported", true);
        }
        return tripAnswer(trip);
    }

    private JsonObject tripAnswer(JsonObject trip) {
        JsonObject answer = ok();
        answer.add("trip", pick(trip, TRIP_KEYS));
        answer.add("payment_gateway", store.rules.getAsJsonArray("payment_gateways").deepCopy());
        answer.add("city_detail", pick(store.serviceType(trip.get("service_type_id").getAsString()), CITY_TYPE_KEYS));
        answer.addProperty("map_pin_image_url", "");
        return answer;
    }

    JsonObject getProviderDetail(BackendStub.Request request) {
        JsonObject driver = store.drivers.get(request.str("provider_id"));
        if (driver == null) {
            return error(ERROR_DRIVER_NOT_FOUND);
        }
        JsonObject answer = ok();
        answer.add("provider", pick(driver, PROVIDER_KEYS));
        return answer;
    }

    /** Cancels a running trip before it starts, or a scheduled trip. No fee is charged before the driver arrives. */
    JsonObject cancelTrip(BackendStub.Request request, JsonObject user) {
        JsonObject trip = tripOf(user, request.str("trip_id"));
        if (trip == null) {
            return error(ERROR_TRIP_NOT_FOUND);
        }
        if (trip.get("is_trip_cancelled").getAsInt() == 1 || trip.get("is_provider_status").getAsInt() >= 6) {
            return error(ERROR_TRIP_STATE);
        }
        trip.addProperty("is_trip_cancelled", 1);
        trip.addProperty("is_trip_cancelled_by_user", 1);
        trip.addProperty("cancel_reason", request.str("cancel_reason"));
        if (trip.get("is_provider_status").getAsInt() == 4) {
            // The driver was waiting at the pickup: the fee reported since the arrival is charged,
            // from the wallet when it holds enough, otherwise it is owed in cash.
            double fee = trip.get("cancellation_fee").getAsDouble();
            trip.addProperty("is_cancellation_fee", 1);
            trip.addProperty("total", fee);
            if (user.get("wallet").getAsDouble() >= fee) {
                store.walletChange(user, -fee, "Cancellation fee, trip " + trip.get("unique_id").getAsString());
            } else if (trip.get("payment_mode").getAsInt() == 0 && defaultCard(user) != null) {
                // A card trip owes the fee by card: the app confirms the intent with Stripe.
                JsonObject intent = getStripPaymentIntent(request, user);
                JsonObject answer = ok("Your trip has been cancelled.");
                answer.addProperty("payment_status", 0);
                answer.addProperty("payment_method", intent.get("payment_method").getAsString());
                answer.addProperty("client_secret", intent.get("client_secret").getAsString());
                answer.addProperty("error", "");
                emitUpdate(trip, true);
                return answer;
            }
        }
        JsonObject answer = ok("Your trip has been cancelled.");
        answer.addProperty("payment_status", 1);
        answer.addProperty("payment_method", "");
        answer.addProperty("client_secret", "");
        answer.addProperty("error", "");
        if (!trip.get("is_schedule_trip").getAsBoolean()) {
            emitUpdate(trip, true);
        }
        return answer;
    }

    JsonObject changePaymentType(BackendStub.Request request, JsonObject user) {
        JsonObject trip = tripOf(user, request.str("trip_id"));
        if (trip == null) {
            return error(ERROR_TRIP_NOT_FOUND);
        }
        if (trip.get("is_trip_end").getAsInt() == 1 || trip.get("is_trip_cancelled").getAsInt() == 1) {
            return error(ERROR_TRIP_STATE);
        }
        int mode = integer(request, "payment_type", 1);
        if (mode == 0 && defaultCard(user) == null) {
            return error(ERROR_NO_CARD);
        }
        trip.addProperty("payment_mode", mode);
        return ok(mode == 0 ? "You will pay by card." : "You will pay in cash.");
    }

    JsonObject applyPromoCode(BackendStub.Request request, JsonObject user) {
        JsonObject trip = tripOf(user, request.str("trip_id"));
        if (trip == null) {
            return error(ERROR_TRIP_NOT_FOUND);
        }
        if (trip.get("is_trip_end").getAsInt() == 1 || !trip.get("promo_id").getAsString().isEmpty()) {
            return error(ERROR_TRIP_STATE);
        }
        JsonObject code = store.find("promo_codes", "code", request.str("promocode").trim());
        JsonObject type = store.serviceType(trip.get("service_type_id").getAsString());
        boolean allowed = trip.get("payment_mode").getAsInt() == 0 ? type.get("is_promo_apply_for_card").getAsInt() == 1
                : type.get("is_promo_apply_for_cash").getAsInt() == 1;
        if (code == null || !allowed) {
            return error(ERROR_PROMO_INVALID);
        }
        trip.addProperty("promo_id", code.get("_id").getAsString());
        JsonObject answer = ok("Promo code applied.");
        answer.addProperty("promo_id", code.get("_id").getAsString());
        return answer;
    }

    JsonObject removePromoCode(BackendStub.Request request, JsonObject user) {
        JsonObject trip = tripOf(user, request.str("trip_id"));
        if (trip == null) {
            return error(ERROR_TRIP_NOT_FOUND);
        }
        if (trip.get("is_trip_end").getAsInt() == 1 || trip.get("promo_id").getAsString().isEmpty()) {
            return error(ERROR_TRIP_STATE);
        }
        trip.addProperty("promo_id", "");
        return ok("Promo code removed.");
    }

    JsonObject updateDestination(BackendStub.Request request, JsonObject user) {
        JsonObject trip = tripOf(user, request.str("trip_id"));
        if (trip == null) {
            return error(ERROR_TRIP_NOT_FOUND);
        }
        if (trip.get("is_trip_end").getAsInt() == 1 || trip.get("is_trip_cancelled").getAsInt() == 1) {
            return error(ERROR_TRIP_STATE);
        }
        trip.add("destinationLocation", Store.point(num(request, "d_latitude", 0), num(request, "d_longitude", 0)));
        trip.addProperty("destination_address", request.str("destination_address"));
        trip.addProperty("googlePickUpLocationToDestinationLocation", "");
        JsonObject answer = ok("Destination updated.");
        answer.add("destinationLocation", trip.get("destinationLocation").deepCopy());
        emitUpdate(trip, true);
        return answer;
    }

    JsonObject getTripPath(BackendStub.Request request, JsonObject user) {
        JsonObject trip = tripOf(user, request.str("trip_id"));
        if (trip == null) {
            return error(ERROR_TRIP_NOT_FOUND);
        }
        JsonObject answer = ok();
        answer.add("triplocation", pick(trip, "startTripToEndTripLocations", "googlePickUpLocationToDestinationLocation"));
        return answer;
    }

    JsonObject setTripPath(BackendStub.Request request, JsonObject user) {
        JsonObject trip = tripOf(user, request.str("trip_id"));
        if (trip == null) {
            return error(ERROR_TRIP_NOT_FOUND);
        }
        trip.addProperty("googlePickUpLocationToDestinationLocation", request.str("googlePickUpLocationToDestinationLocation"));
        trip.addProperty("googlePathStartLocationToPickUpLocation", request.str("googlePathStartLocationToPickUpLocation"));
        return ok();
    }

    JsonObject giveRating(BackendStub.Request request, JsonObject user) {
        JsonObject trip = tripOf(user, request.str("trip_id"));
        if (trip == null) {
            return error(ERROR_TRIP_NOT_FOUND);
        }
        double rating = num(request, "rating", 0);
        if (trip.get("is_trip_completed").getAsInt() != 1 || trip.get("is_provider_rated").getAsInt() == 1
                || rating < 1 || rating > 5) {
            return error(ERROR_TRIP_STATE);
        }
        trip.addProperty("is_provider_rated", 1);
        trip.addProperty("user_rating", rating);
        trip.addProperty("user_review", request.str("review"));
        JsonObject driver = store.drivers.get(trip.get("provider_id").getAsString());
        if (driver != null) {
            int count = driver.get("rate_count").getAsInt();
            double rate = (Double.parseDouble(driver.get("rate").getAsString()) * count + rating) / (count + 1);
            driver.addProperty("rate_count", count + 1);
            driver.addProperty("rate", String.valueOf(Math.round(rate * 10) / 10.0));
        }
        return ok("Thank you for your rating.");
    }

    JsonObject getTripHistory(BackendStub.Request request, JsonObject user) {
        long from = dayStart(request.str("start_date"), 0);
        long to = dayStart(request.str("end_date"), Long.MAX_VALUE - 86400000L) + 86400000L;
        int pageSize = store.rules.get("history_page_size").getAsInt();
        int page = Math.max(1, integer(request, "page", 1));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject trip : tripsOf(user)) {
            long created = Store.parseIso(trip.get("user_create_time").getAsString());
            if (!isActive(trip) && created >= from && created < to) {
                found.add(trip);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(found.size(), page * pageSize); i++) {
            JsonObject trip = found.get(i);
            JsonObject item = pick(trip, TRIP_HISTORY_KEYS);
            item.addProperty("currency", trip.get("currencycode").getAsString());
            JsonObject driver = store.drivers.get(trip.get("provider_id").getAsString());
            item.addProperty("first_name", driver == null ? "" : driver.get("first_name").getAsString());
            item.addProperty("last_name", driver == null ? "" : driver.get("last_name").getAsString());
            item.addProperty("picture", driver == null ? "" : driver.get("picture").getAsString());
            list.add(item);
        }
        JsonObject answer = ok();
        answer.add("trips", list);
        return answer;
    }

    /** Midnight (UTC) of a "yyyy-M-d" date; the fallback when empty or unreadable. */
    private static long dayStart(String date, long fallback) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return date.isEmpty() ? fallback : format.parse(date).getTime();
        } catch (ParseException e) {
            return fallback;
        }
    }

    JsonObject getTripHistoryDetail(BackendStub.Request request, JsonObject user) {
        JsonObject trip = tripOf(user, request.str("trip_id"));
        if (trip == null) {
            return error(ERROR_TRIP_NOT_FOUND);
        }
        JsonObject answer = ok();
        answer.add("trip", pick(trip, TRIP_KEYS));
        answer.add("tripservice", pick(store.serviceType(trip.get("service_type_id").getAsString()), CITY_TYPE_KEYS));
        JsonObject driver = store.drivers.get(trip.get("provider_id").getAsString());
        if (driver == null) {
            // a trip no driver took: the provider's fields are empty
            driver = new JsonObject();
            for (String key : new String[]{"first_name", "last_name", "picture"}) {
                driver.addProperty(key, "");
            }
        }
        answer.add("provider", pick(driver, PROVIDER_KEYS));
        answer.add("startTripToEndTripLocations", trip.get("startTripToEndTripLocations").deepCopy());
        return answer;
    }

    JsonObject getSchedulesTrip(BackendStub.Request request, JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonObject trip : store.trips.values()) {
            if (trip.get("user_id").getAsString().equals(user.get("_id").getAsString())
                    && trip.get("is_schedule_trip").getAsBoolean() && trip.get("is_trip_cancelled").getAsInt() == 0) {
                list.add(pick(trip, TRIP_KEYS));
            }
        }
        JsonObject answer = ok();
        answer.add("scheduled_trips", list);
        return answer;
    }

    /** Not-success when the user has no contact. */
    JsonObject getEmergencyContacts(BackendStub.Request request, JsonObject user) {
        if (user.getAsJsonArray("emergency_contacts").size() == 0) {
            return error(ERROR_CONTACT_NOT_FOUND);
        }
        JsonObject answer = ok();
        answer.add("emergency_contact_data", user.getAsJsonArray("emergency_contacts").deepCopy());
        return answer;
    }

    JsonObject addEmergencyContact(BackendStub.Request request, JsonObject user) {
        if (request.str("name").isEmpty() || request.str("phone").isEmpty()) {
            return error(ERROR_MISSING_FIELD);
        }
        JsonObject contact = new JsonObject();
        contact.addProperty("_id", Store.newId());
        contact.addProperty("name", request.str("name"));
        contact.addProperty("phone", request.str("phone"));
        contact.addProperty("is_always_share_ride_detail", 0);
        user.getAsJsonArray("emergency_contacts").add(contact);
        return ok("Emergency contact added.");
    }

    /** The user's contact named by emergency_contact_detail_id, or null. */
    private static JsonObject contactOf(BackendStub.Request request, JsonObject user) {
        for (JsonElement contact : user.getAsJsonArray("emergency_contacts")) {
            if (contact.getAsJsonObject().get("_id").getAsString().equals(request.str("emergency_contact_detail_id"))) {
                return contact.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject updateEmergencyContact(BackendStub.Request request, JsonObject user) {
        JsonObject contact = contactOf(request, user);
        if (contact == null) {
            return error(ERROR_CONTACT_NOT_FOUND);
        }
        contact.addProperty("is_always_share_ride_detail", integer(request, "is_always_share_ride_detail", 0));
        return ok("Emergency contact updated.");
    }

    JsonObject deleteEmergencyContact(BackendStub.Request request, JsonObject user) {
        JsonObject contact = contactOf(request, user);
        if (contact == null) {
            return error(ERROR_CONTACT_NOT_FOUND);
        }
        user.getAsJsonArray("emergency_contacts").remove(contact);
        return ok("Emergency contact deleted.");
    }

    JsonObject sendEmergencySMS(BackendStub.Request request, JsonObject user) {
        JsonArray contacts = user.getAsJsonArray("emergency_contacts");
        if (contacts.size() == 0) {
            return error(ERROR_MISSING_FIELD);
        }
        for (JsonElement contact : contacts) {
            store.send("sms", contact.getAsJsonObject().get("phone").getAsString(), user.get("first_name").getAsString()
                    + " needs help. Location: " + request.str("map"));
        }
        return ok("Your emergency contacts have been told.");
    }

    /** Connects the user and the trip's driver by phone (the call itself is not placed here). */
    JsonObject twilioCall(BackendStub.Request request) {
        JsonObject trip = store.trips.get(request.str("trip_id"));
        if (trip == null) {
            return error(ERROR_TRIP_NOT_FOUND);
        }
        if (store.drivers.get(trip.get("provider_id").getAsString()) == null) {
            return error(ERROR_DRIVER_NOT_FOUND);
        }
        return ok("You will get a call shortly.");
    }

    // ---- favourite drivers ----

    JsonObject getFavouriteDriver(BackendStub.Request request, JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("favourite_drivers")) {
            JsonObject driver = store.drivers.get(id.getAsString());
            if (driver != null) {
                list.add(pick(driver, FAVOURITE_KEYS));
            }
        }
        JsonObject answer = ok();
        answer.add("provider_list", list);
        return answer;
    }

    /** Drivers whose name, phone or car number holds the text (all for an empty text), favourites left out. */
    JsonObject getDrivers(BackendStub.Request request, JsonObject user) {
        String text = request.str("search_value").trim().toLowerCase(Locale.US);
        JsonArray list = new JsonArray();
        for (JsonObject driver : store.drivers.values()) {
            String haystack = (driver.get("first_name").getAsString() + " " + driver.get("last_name").getAsString()
                    + " " + driver.get("phone").getAsString() + " " + driver.get("car_number").getAsString())
                    .toLowerCase(Locale.US);
            if (haystack.contains(text) && !user.getAsJsonArray("favourite_drivers").contains(driver.get("_id"))) {
                list.add(pick(driver, FAVOURITE_KEYS));
            }
        }
        JsonObject answer = ok();
        answer.add("provider_list", list);
        return answer;
    }

    JsonObject addFavouriteDriver(BackendStub.Request request, JsonObject user) {
        JsonObject driver = store.drivers.get(request.str("provider_id"));
        if (driver == null) {
            return error(ERROR_DRIVER_NOT_FOUND);
        }
        if (!user.getAsJsonArray("favourite_drivers").contains(driver.get("_id"))) {
            user.getAsJsonArray("favourite_drivers").add(driver.get("_id").getAsString());
        }
        return ok("Driver added to your favourites.");
    }

    JsonObject removeFavouriteDriver(BackendStub.Request request, JsonObject user) {
        JsonArray favourites = user.getAsJsonArray("favourite_drivers");
        for (int i = 0; i < favourites.size(); i++) {
            if (favourites.get(i).getAsString().equals(request.str("provider_id"))) {
                favourites.remove(i);
                return ok("Driver removed from your favourites.");
            }
        }
        return error(ERROR_DRIVER_NOT_FOUND);
    }

    // ---- cards, wallet, points ----

    JsonObject addCard(BackendStub.Request request, JsonObject user) {
        if (request.str("payment_method").isEmpty()) {
            return error(ERROR_MISSING_FIELD);
        }
        JsonObject card = new JsonObject();
        card.addProperty("_id", Store.newId());
        card.addProperty("payment_method", request.str("payment_method"));
        card.addProperty("is_default", user.getAsJsonArray("cards").size() == 0 ? 1 : 0);
        user.getAsJsonArray("cards").add(card);
        return ok("Card added.");
    }

    JsonObject getCards(BackendStub.Request request, JsonObject user) {
        JsonObject answer = walletAnswer(user);
        answer.add("card", user.getAsJsonArray("cards").deepCopy());
        answer.add("payment_gateway", store.rules.getAsJsonArray("payment_gateways").deepCopy());
        answer.addProperty("is_use_wallet", user.get("is_use_wallet").getAsInt());
        return answer;
    }

    private static JsonObject walletAnswer(JsonObject user) {
        JsonObject answer = ok();
        answer.addProperty("wallet", user.get("wallet").getAsDouble());
        answer.addProperty("wallet_currency_code", user.get("wallet_currency_code").getAsString());
        return answer;
    }

    JsonObject setUsedWallet(BackendStub.Request request, JsonObject user) {
        user.addProperty("is_use_wallet", integer(request, "is_use_wallet", 0) == 1 ? 1 : 0);
        return ok();
    }

    JsonObject getWalletHistory(BackendStub.Request request, JsonObject user) {
        JsonArray list = new JsonArray();
        JsonArray history = user.getAsJsonArray("wallet_history");
        for (int i = history.size() - 1; i >= 0; i--) {
            list.add(history.get(i).deepCopy());
        }
        JsonObject answer = ok();
        answer.add("wallet_history", list);
        return answer;
    }

    /**
     * A Stripe payment intent for a wallet top-up (amount) or a trip's fare (trip_id), paid with the
     * default card; the client secret is "pi_<id>_secret_<x>".
     */
    JsonObject getStripPaymentIntent(BackendStub.Request request, JsonObject user) {
        JsonObject card = defaultCard(user);
        double amount;
        String tripId = request.str("trip_id");
        if (!tripId.isEmpty()) {
            JsonObject trip = tripOf(user, tripId);
            if (trip == null) {
                return error(ERROR_TRIP_NOT_FOUND);
            }
            amount = Math.max(trip.get("total").getAsDouble(), trip.get("cancellation_fee").getAsDouble());
        } else {
            amount = num(request, "amount", 0);
            if (amount <= 0) {
                return error(ERROR_MISSING_FIELD);
            }
        }
        if (card == null) {
            JsonObject answer = error(ERROR_NO_CARD);
            answer.addProperty("error", "Please add a card first.");
            return answer;
        }
        String id = "pi_" + Store.newId();
        JsonObject intent = new JsonObject();
        intent.addProperty("user_id", user.get("_id").getAsString());
        intent.addProperty("amount", amount);
        intent.addProperty("trip_id", tripId);
        intent.addProperty("used", false);
        // Stripe's side: an intent is paid only when /stub/payIntent says so (the app's Stripe stand-in
        // answers unpaid unless a test sets it otherwise).
        intent.addProperty("status", "requires_confirmation");
        store.intents.put(id, intent);
        JsonObject answer = ok();
        answer.addProperty("payment_method", card.get("payment_method").getAsString());
        answer.addProperty("client_secret", id + "_secret_" + Store.newId());
        answer.addProperty("error", "");
        return answer;
    }

    /** A Stripe setup intent for adding a card (the app sends no user). */
    JsonObject getStripSetupIntent(BackendStub.Request request) {
        JsonObject answer = ok();
        answer.addProperty("client_secret", "seti_" + Store.newId() + "_secret_" + Store.newId());
        answer.addProperty("error", "");
        return answer;
    }

    /** Credits the wallet with a payment intent this stand-in handed to the user, once. */
    JsonObject addWalletAmount(BackendStub.Request request, JsonObject user) {
        JsonObject intent = store.intents.get(request.str("payment_intent_id"));
        if (intent == null || intent.get("used").getAsBoolean() || !"succeeded".equals(intent.get("status").getAsString())
                || !intent.get("user_id").getAsString().equals(user.get("_id").getAsString())
                || !intent.get("trip_id").getAsString().isEmpty()) {
            return error(ERROR_PAYMENT_INTENT);
        }
        intent.addProperty("used", true);
        store.walletChange(user, intent.get("amount").getAsDouble(), "Added by card");
        JsonObject answer = walletAnswer(user);
        answer.addProperty("message", "Wallet topped up.");
        return answer;
    }

    /** A 12-digit recharge code (seed.json recharge_codes) credits the wallet once; value = the new balance. */
    JsonObject CardCode(BackendStub.Request request) {
        JsonObject user = session(request, "id");
        if (user == null) {
            return error(ERROR_TOKEN);
        }
        String code = request.str("numberca").replaceAll("[^0-9]", "");
        JsonObject recharge = store.find("recharge_codes", "code", code);
        if (code.length() != 12 || recharge == null || store.usedRechargeCodes.contains(code)) {
            return error(ERROR_RECHARGE_CODE_INVALID);
        }
        store.usedRechargeCodes.add(code);
        store.walletChange(user, recharge.get("amount").getAsDouble(), "Recharge card " + code.substring(8));
        JsonObject answer = ok("Recharge card accepted.");
        answer.addProperty("value", String.valueOf(user.get("wallet").getAsDouble()));
        return answer;
    }

    /** Redeems points for wallet money (method = tier 1, 2 or 3); value = the new points balance. */
    JsonObject pon(BackendStub.Request request, JsonObject user) {
        JsonObject tiers = store.rules.getAsJsonObject("points_tiers");
        JsonObject tier = tiers.getAsJsonObject(request.str("method"));
        if (tier == null) {
            return error(ERROR_MISSING_FIELD);
        }
        int cost = tier.get("points").getAsInt();
        int points = user.get("points").getAsInt();
        if (points < cost) {
            return error(ERROR_POINTS_TOO_LOW);
        }
        user.addProperty("points", points - cost);
        store.walletChange(user, tier.get("wallet").getAsDouble(), cost + " points redeemed");
        JsonObject answer = ok(cost + " points redeemed.");
        answer.addProperty("value", String.valueOf(points - cost));
        return answer;
    }

    // ---- Google directions and distance matrix (on ApiUrls.googleMapsUrl = <stand-in>/maps/) ----

    JsonObject maps_api_directions_json(BackendStub.Request request) {
        return Geo.directions(store, request.str("origin"), request.str("destination"));
    }

    JsonObject maps_api_distancematrix_json(BackendStub.Request request) {
        return Geo.distanceMatrix(store, request.str("origins"), request.str("destinations"));
    }

    JsonObject api_directions_json(BackendStub.Request request) {
        return maps_api_directions_json(request);
    }

    JsonObject api_distancematrix_json(BackendStub.Request request) {
        return maps_api_distancematrix_json(request);
    }

    // ---- Places (the Places stand-in asks these) ----

    /** Seed places whose name or address holds the query; an empty query lists nothing. */
    JsonObject places_autocomplete(BackendStub.Request request) {
        String query = request.str("query").trim().toLowerCase(Locale.US);
        JsonArray predictions = new JsonArray();
        if (!query.isEmpty()) {
            for (JsonElement element : store.list("places")) {
                JsonObject place = element.getAsJsonObject();
                String name = place.get("name").getAsString();
                String address = place.get("address").getAsString();
                if (name.toLowerCase(Locale.US).contains(query) || address.toLowerCase(Locale.US).contains(query)) {
                    JsonObject prediction = new JsonObject();
                    prediction.addProperty("place_id", place.get("place_id").getAsString());
                    prediction.addProperty("primary_text", name);
                    prediction.addProperty("secondary_text", address);
                    prediction.addProperty("full_text", name + ", " + address);
                    predictions.add(prediction);
                }
            }
        }
        JsonObject answer = ok();
        answer.add("predictions", predictions);
        return answer;
    }

    JsonObject places_details(BackendStub.Request request) {
        JsonObject place = store.find("places", "place_id", request.str("place_id"));
        if (place == null) {
            JsonObject answer = error(ERROR_PLACE_NOT_FOUND);
            answer.addProperty("error", "unknown place");
            return answer;
        }
        JsonObject answer = ok();
        answer.add("place", place.deepCopy());
        return answer;
    }

    // ---- the dispatch / driver side (no app plays it): control endpoints for tests and runs ----

    /** The trip named by trip_id, or the newest running trip of anyone when none is named. */
    private JsonObject controlledTrip(BackendStub.Request request) {
        if (!request.str("trip_id").isEmpty()) {
            return store.trips.get(request.str("trip_id"));
        }
        List<JsonObject> all = new ArrayList<>(store.trips.values());
        Collections.reverse(all);
        for (JsonObject trip : all) {
            if (isActive(trip)) {
                return trip;
            }
        }
        return null;
    }

    /**
     * Moves the trip one step, as its driver would: pending -> accepted (1, a driver is assigned) ->
     * coming (2) -> arrived (4) -> started (6) -> completed (9, fare worked out and paid). Each step is
     * emitted on the trip's room with is_trip_updated true.
     */
    JsonObject stub_advanceTrip(BackendStub.Request request) {
        JsonObject trip = controlledTrip(request);
        if (trip == null) {
            return error(ERROR_TRIP_NOT_FOUND);
        }
        if (!isActive(trip) || trip.get("is_trip_end").getAsInt() == 1) {
            return error(ERROR_TRIP_STATE);
        }
        double[] pickup = Store.sourceOf(trip);
        double[] destination = Store.destinationOf(trip);
        int status = trip.get("is_provider_status").getAsInt();
        if (trip.get("is_provider_accepted").getAsInt() == 0) {
            JsonObject driver = pickDriver(trip);
            trip.addProperty("provider_id", driver.get("_id").getAsString());
            trip.addProperty("is_provider_accepted", 1);
            trip.addProperty("is_provider_status", 1);
            moveDriver(trip, driver, pickup[0] + 0.012, pickup[1] + 0.008);
        } else if (status == 1) {
            trip.addProperty("is_provider_status", 2);
            moveDriver(trip, driver(trip), pickup[0] + 0.006, pickup[1] + 0.004);
        } else if (status == 2) {
            trip.addProperty("is_provider_status", 4);
            trip.addProperty("provider_arrived_time", System.currentTimeMillis());
            // Cancelling now costs the service type's minimum fare; the trip reports it.
            trip.addProperty("cancellation_fee",
                    store.serviceType(trip.get("service_type_id").getAsString()).get("min_fare").getAsDouble());
            moveDriver(trip, driver(trip), pickup[0], pickup[1]);
        } else if (status == 4) {
            trip.addProperty("is_provider_status", 6);
            trip.addProperty("cancellation_fee", 0);
            trip.addProperty("provider_trip_start_time", System.currentTimeMillis());
            JsonArray path = new JsonArray();
            path.add(Store.point(pickup[0], pickup[1]));
            trip.add("startTripToEndTripLocations", path);
            moveDriver(trip, driver(trip), pickup[0], pickup[1]);
        } else if (status == 6) {
            JsonObject driver = driver(trip);
            moveDriver(trip, driver, destination[0], destination[1]);
            trip.add("startTripToEndTripLocations", Store.straightPath(trip, 6));
            trip.addProperty("is_provider_status", 9);
            trip.addProperty("is_trip_end", 1);
            trip.addProperty("is_trip_completed", 1);
            store.completeFare(trip);
            payTrip(trip);
        }
        emitUpdate(trip, true);
        JsonObject answer = ok("is_provider_status " + trip.get("is_provider_status").getAsInt());
        answer.add("trip", pick(trip, TRIP_KEYS));
        return answer;
    }

    /** The user's wallet pays first when the user chose so; the rest is cash or the default card. */
    private void payTrip(JsonObject trip) {
        JsonObject user = store.users.get(trip.get("user_id").getAsString());
        double total = trip.get("total").getAsDouble();
        if (user.get("is_use_wallet").getAsInt() == 1 && user.get("wallet").getAsDouble() > 0 && total > 0) {
            double paid = Math.min(total, user.get("wallet").getAsDouble());
            store.walletChange(user, -paid, "Trip " + trip.get("unique_id").getAsString());
            trip.addProperty("wallet_payment", paid);
        }
        user.addProperty("points", user.get("points").getAsInt() + store.rules.get("points_per_trip").getAsInt());
    }

    /** No driver took the trip: it ends (cancelled), and the waiting app is told. */
    JsonObject stub_noProvider(BackendStub.Request request) {
        JsonObject trip = controlledTrip(request);
        if (trip == null) {
            return error(ERROR_TRIP_NOT_FOUND);
        }
        if (!isActive(trip) || trip.get("is_provider_accepted").getAsInt() != 0) {
            return error(ERROR_TRIP_STATE);
        }
        trip.addProperty("is_trip_cancelled", 1);
        trip.addProperty("no_provider", true);
        emitUpdate(trip, true);
        return ok("no provider");
    }

    /**
     * The driver cancels: before accepting this is the same as no driver found; after, the trip is
     * marked rejected (is_provider_accepted 2), which the app reports and leaves.
     */
    JsonObject stub_driverCancel(BackendStub.Request request) {
        JsonObject trip = controlledTrip(request);
        if (trip == null) {
            return error(ERROR_TRIP_NOT_FOUND);
        }
        if (!isActive(trip) || trip.get("is_provider_status").getAsInt() >= 6) {
            return error(ERROR_TRIP_STATE);
        }
        if (trip.get("is_provider_accepted").getAsInt() == 0) {
            return stub_noProvider(request);
        }
        trip.addProperty("is_provider_accepted", 2);
        trip.addProperty("is_trip_cancelled", 1);
        emitUpdate(trip, true);
        return ok("driver cancelled");
    }

    /**
     * The driver's position {trip_id, latitude, longitude}: emitted with is_trip_updated false; during
     * the ride (status 6) it is added to the travelled path and the distance and time grow.
     */
    JsonObject stub_driverLocation(BackendStub.Request request) {
        JsonObject trip = controlledTrip(request);
        if (trip == null) {
            return error(ERROR_TRIP_NOT_FOUND);
        }
        JsonObject driver = driver(trip);
        if (driver == null) {
            return error(ERROR_DRIVER_NOT_FOUND);
        }
        double latitude = num(request, "latitude", 0);
        double longitude = num(request, "longitude", 0);
        moveDriver(trip, driver, latitude, longitude);
        if (trip.get("is_provider_status").getAsInt() == 6) {
            JsonArray path = trip.getAsJsonArray("startTripToEndTripLocations");
            JsonArray last = path.get(path.size() - 1).getAsJsonArray();
            double km = Store.haversineKm(last.get(0).getAsDouble(), last.get(1).getAsDouble(), latitude, longitude);
            path.add(Store.point(latitude, longitude));
            trip.addProperty("total_distance", Store.round2(trip.get("total_distance").getAsDouble() + km));
            long started = trip.get("provider_trip_start_time").getAsLong();
            trip.addProperty("total_time", Math.max(0, (System.currentTimeMillis() - started) / 60000));
        }
        emitUpdate(trip, false);
        return ok();
    }

    /**
     * Stripe's side of a payment: marks {payment_intent_id} (the client secret's part before "_secret_") paid;
     * without an id, the newest intent handed out.
     */
    JsonObject stub_payIntent(BackendStub.Request request) {
        String id = request.str("payment_intent_id");
        for (String key : store.intents.keySet()) {
            id = request.str("payment_intent_id").isEmpty() ? key : id;
        }
        JsonObject intent = store.intents.get(id);
        if (intent == null) {
            return error(ERROR_PAYMENT_INTENT);
        }
        intent.addProperty("status", "succeeded");
        return ok();
    }

    /** The SMS codes and e-mails "sent", newest last (a run or test reads codes here). */
    JsonObject stub_outbox(BackendStub.Request request) {
        JsonObject answer = ok();
        JsonArray list = new JsonArray();
        for (JsonObject message : store.outbox) {
            list.add(message.deepCopy());
        }
        answer.add("messages", list);
        return answer;
    }

    /** A trip as stored, for checks: {trip_id}. */
    JsonObject stub_trip(BackendStub.Request request) {
        JsonObject trip = controlledTrip(request);
        if (trip == null) {
            return error(ERROR_TRIP_NOT_FOUND);
        }
        JsonObject answer = ok();
        answer.add("trip", trip.deepCopy());
        return answer;
    }

    /** A user as stored, for checks: {user_id}. */
    JsonObject stub_user(BackendStub.Request request) {
        JsonObject user = store.users.get(request.str("user_id"));
        if (user == null) {
            return error(ERROR_USER_NOT_FOUND);
        }
        JsonObject answer = ok();
        answer.add("user", user.deepCopy());
        return answer;
    }

    private JsonObject driver(JsonObject trip) {
        return store.drivers.get(trip.get("provider_id").getAsString());
    }

    /** A favourite driver of the user not on another running trip, else any free driver, else the first. */
    private JsonObject pickDriver(JsonObject trip) {
        JsonObject user = store.users.get(trip.get("user_id").getAsString());
        List<JsonObject> candidates = new ArrayList<>();
        for (JsonElement id : user.getAsJsonArray("favourite_drivers")) {
            JsonObject driver = store.drivers.get(id.getAsString());
            if (driver != null) {
                candidates.add(driver);
            }
        }
        candidates.addAll(store.drivers.values());
        for (JsonObject driver : candidates) {
            boolean busy = false;
            for (JsonObject other : store.trips.values()) {
                busy |= other != trip && isActive(other) && other.get("provider_id").getAsString()
                        .equals(driver.get("_id").getAsString());
            }
            if (!busy) {
                return driver;
            }
        }
        return candidates.get(0);
    }

    private void moveDriver(JsonObject trip, JsonObject driver, double latitude, double longitude) {
        JsonArray from = driver.getAsJsonArray("providerLocation");
        double lat1 = from.get(0).getAsDouble();
        double lng1 = from.get(1).getAsDouble();
        if (lat1 != latitude || lng1 != longitude) {
            driver.addProperty("bearing", Math.round(Geo.bearing(lat1, lng1, latitude, longitude)));
        }
        driver.add("providerLocation", Store.point(latitude, longitude));
    }

    /** Emits the trip's TripDetailOnSocket on its room. */
    private void emitUpdate(JsonObject trip, boolean tripUpdated) {
        Map<String, Object> detail = new HashMap<>();
        detail.put("is_trip_updated", tripUpdated);
        detail.put("trip_id", trip.get("_id").getAsString());
        detail.put("total_distance", trip.get("total_distance").getAsDouble());
        detail.put("total_time", trip.get("total_time").getAsDouble());
        JsonObject driver = driver(trip);
        if (driver != null) {
            JsonArray location = driver.getAsJsonArray("providerLocation");
            List<Double> point = new ArrayList<>();
            point.add(location.get(0).getAsDouble());
            point.add(location.get(1).getAsDouble());
            detail.put("location", point);
            detail.put("bearing", driver.get("bearing").getAsDouble());
        }
        if (server != null) {
            server.emitTrip(trip.get("_id").getAsString(), detail);
        }
    }
}
