/*
 * Query type for baskets that adds no fields of its own; all paging, filtering and exclusion
 * settings live in RepositoryQuery. The constructor is private, so instances come only from this
 * class's builder.
 */
package com.zendelix.sdk.api.sync.query;

/**
 * A query on the user's lists (baskets).
 */
public class BasketsRepositoryQuery extends RepositoryQuery {

    private BasketsRepositoryQuery(Builder builder) {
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
    public BasketsRepositoryQuery newBlockQuery(int count, int startIndex) {
        // Keeps every other setting and replaces only the paging.
        return newBuilder().startIndex(startIndex).count(count).build();
    }

    public static final class Builder extends RepositoryQuery.Builder<Builder, BasketsRepositoryQuery> {
        @Override
        public BasketsRepositoryQuery build() {
            return new BasketsRepositoryQuery(this);
        }
    }
}
