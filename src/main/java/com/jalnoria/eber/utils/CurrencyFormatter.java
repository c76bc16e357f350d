/*
 * Builds a NumberFormat for a currency code, in the app's chosen language and in a country whose
 * locale uses that currency. One shared instance caches the last currency, country, language and
 * Locale across calls. Because of that cache, the scan of all available locales runs only when the
 * currency changes, and the Locale is rebuilt only when the stored language changes.
 */
package com.jalnoria.eber.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.NumberFormat;
import java.util.Locale;

public class CurrencyFormatter {

    private String currencyCode = "";
    private String countryCode = "US";
    private String languageCode = "en";
    private Locale locale;
    private PreferenceHelper settings;
    private static CurrencyFormatter instance = null;
    private CurrencyFormatter (Context context) {
        settings = PreferenceHelper.getInstance(context);
    }

    public static CurrencyFormatter getInstance(Context context) {
        // The first caller's context decides which preferences are kept; contexts passed later are
        // ignored.
        if(instance == null)
            instance = new CurrencyFormatter(context);

        return instance;
    }

    public NumberFormat getCurrencyFormat(String currency) {

        if (TextUtils.isEmpty(currency)) {
            // An empty or null currency uses the cached locale, which starts as English and US, so
            // amounts show in dollars; the language check further down is skipped on this path.
            if (locale == null) {
                locale = new Locale(languageCode, countryCode);
            }
            return NumberFormat.getCurrencyInstance(locale);
        }

        if (!TextUtils.equals(currencyCode, currency)) {
            Locale foundLocale = null;
            locales:
            for (Locale availableLocale : NumberFormat.getAvailableLocales()) {
                String localeCurrencyCode = NumberFormat.getCurrencyInstance(availableLocale).getCurrency().getCurrencyCode();
                if (TextUtils.equals(currency, localeCurrencyCode)) {
                    currencyCode = currency;
                    foundLocale = availableLocale;
                    break locales;
                }
            }

            if (foundLocale != null) {
                // Takes the locale's country, e.g. "de_DE" gives "DE", whatever variant or script
                // it carries.
                countryCode = foundLocale.getCountry();
            } else {
                // If no locale matched, no country is used, so the generic currency sign is shown
                // rather than the previous country's currency.
                currencyCode = currency;
                countryCode = "";
            }
            locale = new Locale(languageCode, countryCode);
        }

        if (!TextUtils.equals(languageCode, settings.getLanguage())) {
            languageCode = settings.getLanguage();
            // For "EUR" with stored language "fr", if the first matching locale has country DE,
            // the result is fr_DE: the euro sign with French number style.
            locale = new Locale(languageCode, countryCode);
        }

        return NumberFormat.getCurrencyInstance(locale);
    }
}
