/*
 * Conditions query with the base paging and filter fields only; since the constructor is private,
 * construction goes through Builder. A block query for count 20 at start index 40 carries this
 * query's filter and states, with just those two values replaced.
 */
package com.zendelix.sdk.api.sync.query;

/**
 * A query on the user's conditions.
 */
public class ConditionsRepositoryQuery extends RepositoryQuery {

    private ConditionsRepositoryQuery(Builder builder) {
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
    public ConditionsRepositoryQuery newBlockQuery(int count, int startIndex) {
        return newBuilder().startIndex(startIndex).count(count).build();
    }

    public static final class Builder extends RepositoryQuery.Builder<Builder, ConditionsRepositoryQuery> {
        @Override
        public ConditionsRepositoryQuery build() {
            return new ConditionsRepositoryQuery(this);
        }
    }
}
