// Part of the backend stand-in (see BackendStub): its in-memory state, seeded from seed.json.
package com.jalnoria.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

class Store {
    /** A 1x1 PNG, the picture of seeded uploads. */
    static final byte[] PIXEL_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The seed data as read; lists the handlers answer from (countries, service types, ...). */
    final JsonObject seed;
    /** Fixed rules of the stand-in (currency, speed, points tiers ...), seed.json "rules". */
    final JsonObject rules;
    /**
     * Users by _id; each holds the keys the app's user model reads, plus "password", "token",
     * "device_token", "is_use_wallet" and its own lists: "cards", "favourite_drivers",
     * "emergency_contacts", "documents", "wallet_history".
     */
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** Drivers by _id, with the Provider keys (providerLocation moves as trips run). */
    final Map<String, JsonObject> drivers = new LinkedHashMap<>();
    /** Trips by _id, in creation order: Trip keys plus "service_type_id", "is_schedule_trip", path data. */
    final Map<String, JsonObject> trips = new LinkedHashMap<>();
    /** Uploaded pictures by path ("uploads/<name>"), served back for the app's image loads. */
    final Map<String, byte[]> uploads = new HashMap<>();
    /** The last SMS code sent to each phone ("+962790000001"). */
    final Map<String, String> otps = new HashMap<>();
    /** Stripe payment intents handed out, by id: user_id, amount, trip_id, used. */
    final Map<String, JsonObject> intents = new LinkedHashMap<>();
    /** Recharge codes already spent. */
    final Set<String> usedRechargeCodes = new HashSet<>();
    /** Messages the stand-in "sent" (e-mails and SMS), newest last: to, kind, text. */
    final List<JsonObject> outbox = new ArrayList<>();
    private int nextTripNumber = 1001;

    Store() {
        seed = new JsonParser().parse(new InputStreamReader(
                Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        rules = seed.getAsJsonObject("rules");
        for (JsonElement driver : seed.getAsJsonArray("drivers")) {
            JsonObject copy = driver.getAsJsonObject().deepCopy();
            drivers.put(copy.get("_id").getAsString(), copy);
            if (!copy.get("picture").getAsString().isEmpty()) {
                uploads.put(copy.get("picture").getAsString(), PIXEL_PNG);
            }
        }
        for (JsonElement element : seed.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject().deepCopy();
            users.put(user.get("_id").getAsString(), user);
            initUser(user);
            seedTrips(user);
        }
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    /** A random string of digits. */
    static String digits(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(RANDOM.nextInt(10));
        }
        return text.toString();
    }

    static String now() {
        return isoTime(System.currentTimeMillis());
    }

    /** ISO 8601 UTC with milliseconds, the form the app's serverDateFormat reads. */
    static String isoTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    static long parseIso(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    JsonArray list(String name) {
        return seed.getAsJsonArray(name);
    }

    /** The seed entry of the list whose key has the given value, or null. */
    JsonObject find(String list, String key, String value) {
        for (JsonElement element : list(list)) {
            JsonObject item = element.getAsJsonObject();
            if (item.has(key) && item.get(key).getAsString().equalsIgnoreCase(value)) {
                return item;
            }
        }
        return null;
    }

    /** The user whose phone (with its country code) is given, or null. */
    JsonObject userByPhone(String countryPhoneCode, String phone) {
        for (JsonObject user : users.values()) {
            if (phone.equals(user.get("phone").getAsString())
                    && countryPhoneCode.equals(user.get("country_phone_code").getAsString())) {
                return user;
            }
        }
        return null;
    }

    JsonObject userByEmail(String email) {
        for (JsonObject user : users.values()) {
            if (!email.isEmpty() && email.equalsIgnoreCase(user.get("email").getAsString())) {
                return user;
            }
        }
        return null;
    }

    /** Fills in the lists and defaults a user holds; the documents come from the document types. */
    void initUser(JsonObject user) {
        for (String list : new String[]{"cards", "favourite_drivers", "emergency_contacts", "wallet_history"}) {
            if (!user.has(list)) {
                user.add(list, new JsonArray());
            }
        }
        if (!user.has("is_use_wallet")) {
            user.addProperty("is_use_wallet", 0);
        }
        if (!user.has("wallet_currency_code")) {
            user.addProperty("wallet_currency_code", rules.get("currency_code").getAsString());
        }
        JsonArray uploaded = user.has("uploaded_documents") ? user.getAsJsonArray("uploaded_documents") : new JsonArray();
        JsonArray documents = new JsonArray();
        for (JsonElement element : list("document_types")) {
            JsonObject type = element.getAsJsonObject();
            JsonObject document = new JsonObject();
            document.addProperty("_id", user.get("_id").getAsString() + "_" + type.get("_id").getAsString());
            document.addProperty("name", type.get("name").getAsString());
            document.addProperty("option", type.get("option").getAsInt());
            document.addProperty("is_expired_date", type.get("is_expired_date").getAsBoolean());
            document.addProperty("is_unique_code", type.get("is_unique_code").getAsBoolean());
            boolean isUploaded = uploaded.contains(type.get("_id"));
            document.addProperty("is_uploaded", isUploaded ? 1 : 0);
            String picture = "";
            if (isUploaded) {
                picture = "uploads/" + document.get("_id").getAsString() + ".png";
                uploads.put(picture, PIXEL_PNG);
            }
            document.addProperty("document_picture", picture);
            document.addProperty("expired_date", isUploaded && type.get("is_expired_date").getAsBoolean()
                    ? isoTime(System.currentTimeMillis() + 365L * 24 * 3600 * 1000) : "");
            document.addProperty("unique_code", isUploaded && type.get("is_unique_code").getAsBoolean() ? digits(10) : "");
            documents.add(document);
        }
        user.add("documents", documents);
        user.remove("uploaded_documents");
        user.addProperty("is_document_uploaded", documentsComplete(user) ? 1 : 0);
    }

    /** True when every required document (option 1) of the user is uploaded. */
    static boolean documentsComplete(JsonObject user) {
        for (JsonElement element : user.getAsJsonArray("documents")) {
            JsonObject document = element.getAsJsonObject();
            if (document.get("option").getAsInt() == 1 && document.get("is_uploaded").getAsInt() != 1) {
                return false;
            }
        }
        return true;
    }

    /** The user's scheduled and past trips from the seed, built between seed places. */
    private void seedTrips(JsonObject user) {
        long now = System.currentTimeMillis();
        if (user.has("past_trips")) {
            for (JsonElement element : user.getAsJsonArray("past_trips")) {
                JsonObject spec = element.getAsJsonObject();
                JsonObject from = find("places", "place_id", spec.get("source").getAsString());
                JsonObject to = find("places", "place_id", spec.get("destination").getAsString());
                JsonObject trip = newTrip(user, spec.get("service_type_id").getAsString(), from.get("latitude").getAsDouble(),
                        from.get("longitude").getAsDouble(), from.get("name").getAsString() + ", " + from.get("address").getAsString(),
                        to.get("latitude").getAsDouble(), to.get("longitude").getAsDouble(),
                        to.get("name").getAsString() + ", " + to.get("address").getAsString(), spec.get("payment_mode").getAsInt(),
                        now - spec.get("days_ago").getAsLong() * 24 * 3600 * 1000);
                trip.addProperty("provider_id", spec.get("provider_id").getAsString());
                trip.addProperty("is_provider_accepted", 1);
                if (spec.has("cancelled") && spec.get("cancelled").getAsBoolean()) {
                    trip.addProperty("is_trip_cancelled", 1);
                    trip.addProperty("is_trip_cancelled_by_user", 1);
                } else {
                    trip.addProperty("is_provider_status", 9);
                    trip.addProperty("is_trip_end", 1);
                    trip.addProperty("is_trip_completed", 1);
                    trip.addProperty("is_provider_rated", 1);
                    completeFare(trip);
                    trip.add("startTripToEndTripLocations", straightPath(trip, 5));
                }
            }
            user.remove("past_trips");
        }
        if (user.has("scheduled_trips")) {
            for (JsonElement element : user.getAsJsonArray("scheduled_trips")) {
                JsonObject spec = element.getAsJsonObject();
                JsonObject from = find("places", "place_id", spec.get("source").getAsString());
                JsonObject to = find("places", "place_id", spec.get("destination").getAsString());
                JsonObject trip = newTrip(user, spec.get("service_type_id").getAsString(), from.get("latitude").getAsDouble(),
                        from.get("longitude").getAsDouble(), from.get("name").getAsString() + ", " + from.get("address").getAsString(),
                        to.get("latitude").getAsDouble(), to.get("longitude").getAsDouble(),
                        to.get("name").getAsString() + ", " + to.get("address").getAsString(), spec.get("payment_mode").getAsInt(), now);
                trip.addProperty("is_schedule_trip", true);
                trip.addProperty("server_start_time_for_schedule",
                        isoTime(now + spec.get("hours_from_now").getAsLong() * 3600 * 1000));
            }
            user.remove("scheduled_trips");
        }
    }

    /** A new pending trip of the user, stored and returned. */
    JsonObject newTrip(JsonObject user, String serviceTypeId, double latitude, double longitude, String sourceAddress,
                       double dLatitude, double dLongitude, String destinationAddress, int paymentMode, long createdAt) {
        JsonObject trip = new JsonObject();
        String id = newId();
        int number = nextTripNumber++;
        trip.addProperty("_id", id);
        trip.addProperty("unique_id", String.valueOf(number));
        trip.addProperty("invoice_number", "INV" + number);
        trip.addProperty("user_id", user.get("_id").getAsString());
        trip.addProperty("provider_id", "");
        trip.addProperty("service_type_id", serviceTypeId);
        trip.addProperty("source_address", sourceAddress);
        trip.addProperty("destination_address", destinationAddress);
        trip.add("sourceLocation", point(latitude, longitude));
        trip.add("destinationLocation", dLatitude == 0 && dLongitude == 0 ? new JsonArray() : point(dLatitude, dLongitude));
        trip.addProperty("user_create_time", isoTime(createdAt));
        trip.addProperty("server_start_time_for_schedule", "");
        trip.addProperty("timezone", rules.get("timezone").getAsString());
        trip.addProperty("currencycode", rules.get("currency_code").getAsString());
        trip.addProperty("unit", rules.get("unit").getAsInt());
        trip.addProperty("payment_mode", paymentMode);
        trip.addProperty("trip_type", 0);
        for (String flag : new String[]{"is_provider_accepted", "is_provider_status", "is_trip_end", "is_trip_completed",
                "is_trip_cancelled", "is_trip_cancelled_by_user", "is_cancellation_fee", "is_provider_rated",
                "is_min_fare_used"}) {
            trip.addProperty(flag, 0);
        }
        trip.addProperty("is_fixed_fare", false);
        trip.addProperty("is_schedule_trip", false);
        trip.addProperty("promo_id", "");
        for (String amount : new String[]{"total", "total_distance", "total_time", "total_waiting_time", "fixed_price",
                "base_price", "distance_cost", "time_cost", "waiting_time_cost", "tax_fee", "surge_fee",
                "user_miscellaneous_fee", "tip_amount", "toll_amount", "promo_payment", "referral_payment",
                "cancellation_fee"}) {
            trip.addProperty(amount, 0);
        }
        trip.add("startTripToEndTripLocations", new JsonArray());
        trip.addProperty("googlePickUpLocationToDestinationLocation", "");
        trip.addProperty("googlePathStartLocationToPickUpLocation", "");
        trips.put(id, trip);
        return trip;
    }

    static JsonArray point(double latitude, double longitude) {
        JsonArray point = new JsonArray();
        point.add(latitude);
        point.add(longitude);
        return point;
    }

    JsonObject serviceType(String id) {
        JsonObject type = find("service_types", "_id", id);
        return type != null ? type : list("service_types").get(0).getAsJsonObject();
    }

    /** Great-circle distance in km. */
    static double haversineKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Minutes to drive the distance at the rules' speed. */
    double minutesFor(double km) {
        return km / rules.get("speed_km_per_hour").getAsDouble() * 60.0;
    }

    static double round2(double value) {
        return Math.round(value * 100.0) / 100.0;
    }

    /** The trip's destination, or its source when it has none. */
    static double[] destinationOf(JsonObject trip) {
        JsonArray destination = trip.getAsJsonArray("destinationLocation");
        if (destination.size() < 2) {
            destination = trip.getAsJsonArray("sourceLocation");
        }
        return new double[]{destination.get(0).getAsDouble(), destination.get(1).getAsDouble()};
    }

    static double[] sourceOf(JsonObject trip) {
        JsonArray source = trip.getAsJsonArray("sourceLocation");
        return new double[]{source.get(0).getAsDouble(), source.get(1).getAsDouble()};
    }

    /** Points evenly spaced on the straight line from the trip's source to its destination. */
    static JsonArray straightPath(JsonObject trip, int count) {
        double[] from = sourceOf(trip);
        double[] to = destinationOf(trip);
        JsonArray path = new JsonArray();
        for (int i = 0; i < count; i++) {
            double f = count == 1 ? 1 : (double) i / (count - 1);
            path.add(point(from[0] + (to[0] - from[0]) * f, from[1] + (to[1] - from[1]) * f));
        }
        return path;
    }

    /** Works out the fare of an ended trip from its straight-line distance, its service type and its promo. */
    void completeFare(JsonObject trip) {
        double[] from = sourceOf(trip);
        double[] to = destinationOf(trip);
        double km = round2(haversineKm(from[0], from[1], to[0], to[1]));
        double minutes = Math.max(1, Math.round(minutesFor(km)));
        JsonObject type = serviceType(trip.get("service_type_id").getAsString());
        double basePrice = type.get("base_price").getAsDouble();
        double distanceCost = Math.max(0, km - type.get("base_price_distance").getAsDouble())
                * type.get("price_per_unit_distance").getAsDouble();
        double timeCost = minutes * type.get("price_for_total_time").getAsDouble();
        double waitingCost = trip.get("total_waiting_time").getAsDouble() * type.get("price_for_waiting_time").getAsDouble();
        double surge = type.get("surge_multiplier").getAsDouble();
        double fare = (basePrice + distanceCost + timeCost + waitingCost) * surge;
        double surgeFee = fare - (basePrice + distanceCost + timeCost + waitingCost);
        double misc = type.get("user_miscellaneous_fee").getAsDouble();
        double tax = fare * type.get("tax").getAsDouble() / 100.0;
        double total = fare + misc + tax;
        boolean minFare = total < type.get("min_fare").getAsDouble();
        if (minFare) {
            total = type.get("min_fare").getAsDouble();
        }
        double promo = 0;
        String promoId = trip.get("promo_id").getAsString();
        JsonObject code = promoId.isEmpty() ? null : find("promo_codes", "_id", promoId);
        if (code != null) {
            promo = code.get("type").getAsInt() == 1 ? total * code.get("value").getAsDouble() / 100.0
                    : Math.min(total, code.get("value").getAsDouble());
        }
        trip.addProperty("total_distance", km);
        trip.addProperty("total_time", minutes);
        trip.addProperty("base_price", round2(basePrice));
        trip.addProperty("distance_cost", round2(distanceCost));
        trip.addProperty("time_cost", round2(timeCost));
        trip.addProperty("waiting_time_cost", round2(waitingCost));
        trip.addProperty("surge_fee", round2(surgeFee));
        trip.addProperty("user_miscellaneous_fee", round2(misc));
        trip.addProperty("tax_fee", round2(tax));
        trip.addProperty("is_min_fare_used", minFare ? 1 : 0);
        trip.addProperty("promo_payment", round2(promo));
        trip.addProperty("total", round2(total - promo));
    }

    /** Adds (positive) or takes (negative) wallet money and writes the wallet history line. */
    void walletChange(JsonObject user, double amount, String description) {
        double balance = round2(user.get("wallet").getAsDouble() + amount);
        user.addProperty("wallet", balance);
        JsonObject line = new JsonObject();
        line.addProperty("_id", newId());
        line.addProperty("wallet_description", description);
        line.addProperty("created_at", now());
        line.addProperty("wallet_currency_code", user.get("wallet_currency_code").getAsString());
        line.addProperty("wallet_status", amount >= 0 ? 1 : 2);
        line.addProperty("added_wallet", round2(Math.abs(amount)));
        line.addProperty("total_wallet_amount", balance);
        user.getAsJsonArray("wallet_history").add(line);
    }

    /** Records a message the stand-in "sends" (e-mail or SMS); tests read them at /stub/outbox. */
    void send(String kind, String to, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("kind", kind);
        message.addProperty("to", to);
        message.addProperty("text", text);
        message.addProperty("time", now());
        outbox.add(message);
    }
}
