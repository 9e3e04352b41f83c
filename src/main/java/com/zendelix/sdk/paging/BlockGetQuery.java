/*
 * Adds paging values to a GetQuery: count and startIndex are kept as named query values under the
 * keys below, read with getIntValue and written with the builder's set. newBlockQuery makes the
 * query for one block by turning this query into a builder and replacing both values, leaving the
 * other query values as they were.
 */
package com.zendelix.sdk.paging;

import com.zendelix.sdk.api.GetQuery;

/**
 * A GET query that is asked for its ids in blocks: count results over all blocks, from startIndex.
 */
public abstract class BlockGetQuery<Q extends BlockGetQuery<Q>> extends GetQuery implements IdBlockQuery<Q> {

    private static final String COUNT = "count";
    private static final String START_INDEX = "startIndex";

    protected BlockGetQuery(Builder<?, Q> builder) {
        super(builder);
    }

    @Override
    public int getCount() {
        return getIntValue(COUNT);
    }

    public int getStartIndex() {
        return getIntValue(START_INDEX);
    }

    @Override
    public Q newBlockQuery(int count, int startIndex) {
        // Example: newBlockQuery(20, 40) gives a query like this one, but with count 20 and
        // startIndex 40.
        return newBuilder().count(count).startIndex(startIndex).build();
    }

    @Override
    public abstract Builder<?, Q> newBuilder();

    public abstract static class Builder<B extends Builder<B, Q>, Q extends BlockGetQuery<Q>> extends GetQuery.GetQueryBuilder<B, Q> {

        public Builder() {
        }

        public Builder(Q query) {
            super(query);
        }

        public B count(int count) {
            return set(COUNT, count);
        }

        public B startIndex(int startIndex) {
            return set(START_INDEX, startIndex);
        }
    }
}
