/*
 * Typed query on POIs holding only the settings of RepositoryQuery. Overriding newBuilder() and
 * newBlockQuery() keeps the POI type when a query is copied or paged.
 */
package com.zendelix.sdk.api.sync.query;

/**
 * A query on the user's POIs.
 */
public class PoisRepositoryQuery extends RepositoryQuery {

    private PoisRepositoryQuery(Builder builder) {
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
    public PoisRepositoryQuery newBlockQuery(int count, int startIndex) {
        // The filter query object is passed on as is; only paging is new.
        return newBuilder().startIndex(startIndex).count(count).build();
    }

    public static final class Builder extends RepositoryQuery.Builder<Builder, PoisRepositoryQuery> {
        @Override
        public PoisRepositoryQuery build() {
            return new PoisRepositoryQuery(this);
        }
    }
}
