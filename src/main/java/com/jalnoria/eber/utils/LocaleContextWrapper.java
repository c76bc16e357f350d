/*
 * Applies a language to a context's resources before wrapping the context, changing the process
 * default Locale and the resources' configuration in place.
 */
package com.jalnoria.eber.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.zaincar.client.R;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrapWithLanguage(Context context, String language) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;
        // Nothing changes when the configuration already has the requested language, and the
        // wrapper is returned either way.
        if (!locale.getLanguage().equals(language)) {
            // An empty language falls back to the device's language if R.array.language_code lists
            // it, and that choice is saved; otherwise English is used.
            if (TextUtils.isEmpty(language)) {
                TypedArray typedArray = context.getResources().obtainTypedArray(R.array.language_code);
                language = "en";
                for (int i = 0; i < typedArray.length(); i++) {
                    if (TextUtils.equals(typedArray.getString(i), locale.getLanguage())) {
                        language = locale.getLanguage();
                        PreferenceHelper.getInstance(context).setLanguage(language);
                    }
                }
                typedArray.recycle();
            }
            Locale newLocale = new Locale(language);
            Locale.setDefault(newLocale);

            configuration.locale = newLocale;
            // The layout direction is set as well, so right-to-left languages mirror the layout.
            configuration.setLayoutDirection(newLocale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return new LocaleContextWrapper(context);
    }
}
