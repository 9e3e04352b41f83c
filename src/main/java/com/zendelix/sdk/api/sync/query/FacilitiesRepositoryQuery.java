/*
 * Narrows RepositoryQuery to the facilities type and adds nothing else, so the base builder's
 * setters are all it has.
 */
package com.zendelix.sdk.api.sync.query;

/**
 * A query on the user's facilities.
 */
public class FacilitiesRepositoryQuery extends RepositoryQuery {

    private FacilitiesRepositoryQuery(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        // from() copies the base fields, which are all this type has, so the new builder describes
        // the same query.
        return new Builder().from(this);
    }

    @Override
    public FacilitiesRepositoryQuery newBlockQuery(int count, int startIndex) {
        // Returns a new query; this one keeps its own page.
        return newBuilder().startIndex(startIndex).count(count).build();
    }

    public static final class Builder extends RepositoryQuery.Builder<Builder, FacilitiesRepositoryQuery> {
        @Override
        public FacilitiesRepositoryQuery build() {
            return new FacilitiesRepositoryQuery(this);
        }
    }
}
