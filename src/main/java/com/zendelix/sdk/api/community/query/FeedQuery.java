package com.zendelix.sdk.api.community.query;

import com.zendelix.sdk.api.GetQuery;
import com.zendelix.sdk.paging.IdBlockQuery;

/**
 * A query for the community feed: count items over all pages, in blocks from startIndex.
 */
public class FeedQuery extends GetQuery implements IdBlockQuery<FeedQuery> {

    private static final String COUNT = "count";
    private static final String START_INDEX = "startIndex";

    private FeedQuery(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int getCount() {
        return getIntValue(COUNT);
    }

    public int getStartIndex() {
        return getIntValue(START_INDEX);
    }

    @Override
    public FeedQuery newBlockQuery(int count, int startIndex) {
        return newBuilder().count(count).startIndex(startIndex).build();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder extends GetQueryBuilder<Builder, FeedQuery> {

        public Builder() {
        }

        public Builder(FeedQuery query) {
            super(query);
        }

        public Builder count(int count) {
            return set(COUNT, count);
        }

        public Builder startIndex(int startIndex) {
            return set(START_INDEX, startIndex);
        }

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
