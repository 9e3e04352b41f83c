/*
 * Tracks query carrying only the base settings, made through its own builder so that build()
 * returns this type.
 */
package com.zendelix.sdk.api.sync.query;

/**
 * A query on the user's tracks.
 */
public class TracksRepositoryQuery extends RepositoryQuery {

    private TracksRepositoryQuery(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder().from(this);
    }

    @Override
    public TracksRepositoryQuery newBlockQuery(int count, int startIndex) {
        // Keeps this query's settings and replaces only count and start index.
        return newBuilder().startIndex(startIndex).count(count).build();
    }

    public static final class Builder extends RepositoryQuery.Builder<Builder, TracksRepositoryQuery> {
        @Override
        public TracksRepositoryQuery build() {
            return new TracksRepositoryQuery(this);
        }
    }
}
