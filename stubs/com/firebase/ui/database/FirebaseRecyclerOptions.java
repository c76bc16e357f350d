// Stand-in for FirebaseUI Database: what a FirebaseRecyclerAdapter lists and how it parses the items.
package com.firebase.ui.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.google.firebase.database.Query;

/** The query, the parser and an optional lifecycle owner that starts/stops listening. */
public final class FirebaseRecyclerOptions<T> {
    private final Query query;
    private final SnapshotParser<T> parser;
    private final LifecycleOwner owner;

    private FirebaseRecyclerOptions(Query query, SnapshotParser<T> parser, LifecycleOwner owner) {
        this.query = query;
        this.parser = parser;
        this.owner = owner;
    }

    @NonNull
    public Query getQuery() {
        return query;
    }

    @NonNull
    public SnapshotParser<T> getParser() {
        return parser;
    }

    @Nullable
    public LifecycleOwner getOwner() {
        return owner;
    }

    /** Builds options; a query is required. */
    public static final class Builder<T> {
        private Query query;
        private SnapshotParser<T> parser;
        private LifecycleOwner owner;

        @NonNull
        public Builder<T> setQuery(@NonNull Query query, @NonNull SnapshotParser<T> parser) {
            this.query = query;
            this.parser = parser;
            return this;
        }

        @NonNull
        public Builder<T> setQuery(@NonNull Query query, @NonNull Class<T> modelClass) {
            return setQuery(query, new ClassSnapshotParser<>(modelClass));
        }

        @NonNull
        public Builder<T> setLifecycleOwner(@Nullable LifecycleOwner owner) {
            this.owner = owner;
            return this;
        }

        @NonNull
        public FirebaseRecyclerOptions<T> build() {
            if (query == null || parser == null) {
                throw new IllegalStateException("Query must be set using setQuery()");
            }
            return new FirebaseRecyclerOptions<>(query, parser, owner);
        }
    }
}
