/*
 * Builds comment content queries: builder() starts a Builder whose constructor writes the type
 * parameter, the inherited setters add paging and owner ids, and build() passes that Builder to
 * the private constructor.
 */
package com.zendelix.sdk.api.community.query.content;

/**
 * A query for community comments (content type "comment").
 */
public class CommentsContentQuery extends ContentQuery {

    private CommentsContentQuery(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        // Seeds a Builder with all of this query's values, so newBlockQuery can copy it and change
        // only count and startIndex.
        return new Builder(this);
    }

    public static class Builder extends ContentQuery.Builder<Builder, CommentsContentQuery> {

        public Builder() {
            super("comment");
        }

        public Builder(CommentsContentQuery query) {
            super(query);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public CommentsContentQuery build() {
            return new CommentsContentQuery(this);
        }
    }
}
