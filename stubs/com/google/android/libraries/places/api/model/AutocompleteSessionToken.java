// Stand-in for Google Places (a service): groups the autocomplete queries of one search.
package com.google.android.libraries.places.api.model;

import androidx.annotation.NonNull;

import java.util.UUID;

/** A random token; sent with each autocomplete query. */
public final class AutocompleteSessionToken {
    private final String token;

    private AutocompleteSessionToken(String token) {
        this.token = token;
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken(UUID.randomUUID().toString());
    }

    @NonNull
    @Override
    public String toString() {
        return token;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AutocompleteSessionToken && token.equals(((AutocompleteSessionToken) o).token);
    }

    @Override
    public int hashCode() {
        return token.hashCode();
    }
}
