/*
 * Query on comments carrying only the base query's settings. newBuilder() and newBlockQuery() are
 * overridden to return this subclass, so paging a comments query yields another comments query.
 */
package com.zendelix.sdk.api.sync.query;

/**
 * A query on the user's comments.
 */
public class CommentsRepositoryQuery extends RepositoryQuery {

    private CommentsRepositoryQuery(Builder builder) {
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
    public CommentsRepositoryQuery newBlockQuery(int count, int startIndex) {
        // Only start index and count differ from this query.
        return newBuilder().startIndex(startIndex).count(count).build();
    }

    public static final class Builder extends RepositoryQuery.Builder<Builder, CommentsRepositoryQuery> {
        @Override
        public CommentsRepositoryQuery build() {
            return new CommentsRepositoryQuery(this);
        }
    }
}
