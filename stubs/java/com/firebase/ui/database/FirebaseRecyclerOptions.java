package com.firebase.ui.database;

import com.google.firebase.database.DatabaseReference;

/** Stand-in for FirebaseUI's list support (stubs/): what a FirebaseRecyclerAdapter lists. */
public class FirebaseRecyclerOptions<T> {
    final DatabaseReference query;
    final SnapshotParser<T> parser;

    private FirebaseRecyclerOptions(DatabaseReference query, SnapshotParser<T> parser) {
        this.query = query;
        this.parser = parser;
    }

    public static class Builder<T> {
        private DatabaseReference query;
        private SnapshotParser<T> parser;

        /**
         * Takes only a DatabaseReference here, where FirebaseUI's builder accepts any Query.
         */
        public Builder<T> setQuery(DatabaseReference query, SnapshotParser<T> parser) {
            this.query = query;
            this.parser = parser;
            return this;
        }

        public FirebaseRecyclerOptions<T> build() {
            if (query == null || parser == null) throw new IllegalStateException("setQuery must be called");
            return new FirebaseRecyclerOptions<>(query, parser);
        }
    }
}
