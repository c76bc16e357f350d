// Part of the backend stand-in (see BackendStub): one method per ApiInterface endpoint, named as the
// endpoint (its path), each answering from the Store with the keys the app's models read.
package com.jalnoria.backend;

import com.google.gson.JsonObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class Api {
    static final int ERROR_TOKEN = 401;
    private final Store store;
    private final BackendStub server;

    Api(Store store, BackendStub server) {
        this.store = store;
        this.server = server;
    }

    /** Dispatches to the method named as the path ("stub/x" -> stub_x); null for an unknown path. */
    JsonObject call(BackendStub.Request request) {
        Method method;
        try {
            method = Api.class.getDeclaredMethod(request.path.replace('/', '_'), BackendStub.Request.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
        try {
            return (JsonObject) method.invoke(this, request);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    static JsonObject error(int code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("error_code", code);
        return answer;
    }

    /** The signed-in user named by user_id whose token matches, or null. */
    private JsonObject session(BackendStub.Request request) {
        JsonObject user = store.users.get(request.str("user_id"));
        if (user == null || !user.has("token") || !user.get("token").getAsString().equals(request.str("token"))) {
            return null;
        }
        return user;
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
}
