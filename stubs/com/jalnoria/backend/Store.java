// Part of the backend stand-in (see BackendStub): its in-memory state, seeded from seed.json.
package com.jalnoria.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

class Store {
    /** The seed data as read; lists the handlers answer from (countries, service types, ...). */
    final JsonObject seed;
    /** Users by _id; each holds the keys the app's user model reads, plus "password". */
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** Trips by _id. */
    final Map<String, JsonObject> trips = new LinkedHashMap<>();
    /** Uploaded pictures by path ("uploads/<name>"), served back for the app's image loads. */
    final Map<String, byte[]> uploads = new HashMap<>();

    Store() {
        seed = new JsonParser().parse(new InputStreamReader(
                Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement user : seed.getAsJsonArray("users")) {
            JsonObject copy = user.getAsJsonObject().deepCopy();
            users.put(copy.get("_id").getAsString(), copy);
        }
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    JsonArray list(String name) {
        return seed.getAsJsonArray(name);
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
}
