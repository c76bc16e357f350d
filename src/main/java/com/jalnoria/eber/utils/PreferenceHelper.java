package com.jalnoria.eber.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and session, in one SharedPreferences file.
 */
public class PreferenceHelper {
    private static final String PREF_NAME = "eber_client";
    private static final String LANGUAGE = "language";
    private static PreferenceHelper instance;
    private final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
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
        preferences.edit().putString(LANGUAGE, language).apply();
    }
}
