/*
 * Adds no parameters to the block paging of BlockGetQuery; the builder exists so that build and
 * newBuilder return this query type.
 */
package com.zendelix.sdk.api.community.query;

import com.zendelix.sdk.paging.BlockGetQuery;

/**
 * A query for the contents the signed-in user looked at recently.
 */
public class UserRecentlyQuery extends BlockGetQuery<UserRecentlyQuery> {

    private UserRecentlyQuery(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder extends BlockGetQuery.Builder<Builder, UserRecentlyQuery> {

        public Builder() {
        }

        public Builder(UserRecentlyQuery query) {
            super(query);
        }

        /**
         * Returning this builder keeps inherited setters typed to UserRecentlyQuery.Builder when
         * calls are chained.
         */
        @Override
        public Builder self() {
            return this;
        }

        @Override
        public UserRecentlyQuery build() {
            return new UserRecentlyQuery(this);
        }
    }
}
