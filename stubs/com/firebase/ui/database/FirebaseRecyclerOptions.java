// Stand-in for FirebaseUI Database: what a FirebaseRecyclerAdapter lists (a location) and how it parses items.
package com.firebase.ui.database;

import com.google.firebase.database.DatabaseReference;

public final class FirebaseRecyclerOptions<T> {
    final DatabaseReference query;
    final SnapshotParser<T> parser;

    private FirebaseRecyclerOptions(DatabaseReference query, SnapshotParser<T> parser) {
        this.query = query;
        this.parser = parser;
    }

    public static final class Builder<T> {
        private DatabaseReference query;
        private SnapshotParser<T> parser;

        /**
         * Accepts only a DatabaseReference here, where FirebaseUI takes any Query.
         */
        public Builder<T> setQuery(DatabaseReference query, SnapshotParser<T> parser) {
            this.query = query;
            this.parser = parser;
            return this;
        }

        public FirebaseRecyclerOptions<T> build() {
            return new FirebaseRecyclerOptions<>(query, parser);
        }
    }
}
