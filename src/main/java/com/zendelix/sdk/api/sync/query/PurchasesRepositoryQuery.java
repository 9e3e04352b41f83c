/*
 * Purchases query made only through its builder, with no fields beyond the base paging, filter,
 * parent, exclusion and sync state settings.
 */
package com.zendelix.sdk.api.sync.query;

/**
 * A query on the user's purchases.
 */
public class PurchasesRepositoryQuery extends RepositoryQuery {

    private PurchasesRepositoryQuery(Builder builder) {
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
    public PurchasesRepositoryQuery newBlockQuery(int count, int startIndex) {
        // Keeps all settings of this query except count and start index.
        return newBuilder().startIndex(startIndex).count(count).build();
    }

    public static final class Builder extends RepositoryQuery.Builder<Builder, PurchasesRepositoryQuery> {
        @Override
        public PurchasesRepositoryQuery build() {
            return new PurchasesRepositoryQuery(this);
        }
    }
}
