/*
 * Builds track content queries: builder() starts a Builder whose constructor writes the type
 * parameter, the inherited setters add paging and owner ids, and build() passes that Builder to
 * the private constructor.
 */
package com.zendelix.sdk.api.community.query.content;

/**
 * A query for community tracks (content type "track").
 */
public class TracksContentQuery extends ContentQuery {

    private TracksContentQuery(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        // Seeds a Builder with this query's values, so newBlockQuery can copy it and change only
        // the block.
        return new Builder(this);
    }

    public static class Builder extends ContentQuery.Builder<Builder, TracksContentQuery> {

        public Builder() {
            super("track");
        }

        public Builder(TracksContentQuery query) {
            super(query);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public TracksContentQuery build() {
            return new TracksContentQuery(this);
        }
    }
}
