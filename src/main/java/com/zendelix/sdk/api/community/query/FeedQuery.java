/*
 * Adds no parameters of its own: paging values come from BlockGetQuery, and the subclass exists so
 * that build and newBuilder work with FeedQuery.
 */
package com.zendelix.sdk.api.community.query;

import com.zendelix.sdk.paging.BlockGetQuery;

/**
 * A query for the community feed: count items over all pages, in blocks from startIndex.
 */
public class FeedQuery extends BlockGetQuery<FeedQuery> {

    private FeedQuery(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder extends BlockGetQuery.Builder<Builder, FeedQuery> {

        public Builder() {
        }

        public Builder(FeedQuery query) {
            super(query);
        }

        /**
         * Returning this builder lets inherited setters keep the FeedQuery builder type in a chain
         * of calls.
         */
        @Override
        public Builder self() {
            return this;
        }

        @Override
        public FeedQuery build() {
            return new FeedQuery(this);
        }
    }
}
