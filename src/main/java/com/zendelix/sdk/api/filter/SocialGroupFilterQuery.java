/*
 * Ties FilterQuery to its own type for social groups: builder() starts empty, newBuilder() starts
 * from an existing query, and the nested Builder's self() and build() fix the generic parameters
 * so each chained setter returns this Builder and build() yields a SocialGroupFilterQuery.
 */
package com.zendelix.sdk.api.filter;

/**
 * A filter query over the social groups (see {@link FilterQuery}).
 */
public class SocialGroupFilterQuery extends FilterQuery {

    private SocialGroupFilterQuery(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder extends FilterQuery.Builder<Builder, SocialGroupFilterQuery> {

        public Builder() {
        }

        public Builder(SocialGroupFilterQuery query) {
            super(query);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public SocialGroupFilterQuery build() {
            return new SocialGroupFilterQuery(this);
        }
    }
}
