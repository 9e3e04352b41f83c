/*
 * Query type for My Map objects with the base fields alone, created only through its builder.
 */
package com.zendelix.sdk.api.sync.query;

/**
 * A query on the objects on My Map.
 */
public class MyMapRepositoryQuery extends RepositoryQuery {

    private MyMapRepositoryQuery(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        // The copied builder gets a fresh exclude-id set and sync-state list, so changing it does
        // not reach this query.
        return new Builder().from(this);
    }

    @Override
    public MyMapRepositoryQuery newBlockQuery(int count, int startIndex) {
        // Pages this same query by replacing only count and start index.
        return newBuilder().startIndex(startIndex).count(count).build();
    }

    public static final class Builder extends RepositoryQuery.Builder<Builder, MyMapRepositoryQuery> {
        @Override
        public MyMapRepositoryQuery build() {
            return new MyMapRepositoryQuery(this);
        }
    }
}
