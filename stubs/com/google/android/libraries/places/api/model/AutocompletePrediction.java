// Stand-in for Google Places (a service): one autocomplete answer.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import androidx.annotation.Nullable;

import java.util.Locale;

/** A place id with its texts; the given style marks where the query matched the text. */
public final class AutocompletePrediction {
    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    private final String fullText;
    private final String query;

    private AutocompletePrediction(String placeId, String primaryText, String secondaryText,
                                   String fullText, String query) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.fullText = fullText;
        this.query = query;
    }

    /** Made by the PlacesClient from the backend's answer. */
    public static AutocompletePrediction newInstance(String placeId, String primaryText,
                                                     String secondaryText, String fullText,
                                                     String query) {
        return new AutocompletePrediction(placeId, primaryText, secondaryText, fullText, query);
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getFullText(@Nullable CharacterStyle matchStyle) {
        return styled(fullText, matchStyle);
    }

    public SpannableString getPrimaryText(@Nullable CharacterStyle matchStyle) {
        return styled(primaryText, matchStyle);
    }

    public SpannableString getSecondaryText(@Nullable CharacterStyle matchStyle) {
        return styled(secondaryText, matchStyle);
    }

    private SpannableString styled(String text, CharacterStyle style) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (style != null && text != null && query != null && !query.trim().isEmpty()) {
            String needle = query.trim().toLowerCase(Locale.ROOT);
            int start = text.toLowerCase(Locale.ROOT).indexOf(needle);
            if (start >= 0) {
                spannable.setSpan(CharacterStyle.wrap(style), start, start + needle.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    @Override
    public String toString() {
        return "AutocompletePrediction{" + placeId + ", " + fullText + "}";
    }
}
