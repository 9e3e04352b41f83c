/*
 * Builds point-of-interest content queries: builder() starts a Builder whose constructor writes
 * the type parameter, the inherited setters add paging and owner ids, and build() passes that
 * Builder to the private constructor.
 */
package com.zendelix.sdk.api.community.query.content;

/**
 * A query for community points of interest (content type "poi").
 */
public class PoisContentQuery extends ContentQuery {

    private PoisContentQuery(Builder builder) {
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

    public static class Builder extends ContentQuery.Builder<Builder, PoisContentQuery> {

        public Builder() {
            super("poi");
        }

        public Builder(PoisContentQuery query) {
            super(query);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public PoisContentQuery build() {
            return new PoisContentQuery(this);
        }
    }
}
