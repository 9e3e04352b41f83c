/*
 * Builds basket content queries: builder() starts a Builder whose constructor writes the type
 * parameter, the inherited setters add paging and owner ids, and build() hands that Builder to the
 * private constructor.
 */
package com.zendelix.sdk.api.community.query.content;

/**
 * A query for community lists (content type "basket").
 */
public class BasketsContentQuery extends ContentQuery {

    private BasketsContentQuery(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        // Copies every value of this query into a new Builder, which newBlockQuery needs to change
        // only the block.
        return new Builder(this);
    }

    public static class Builder extends ContentQuery.Builder<Builder, BasketsContentQuery> {

        public Builder() {
            super("basket");
        }

        public Builder(BasketsContentQuery query) {
            super(query);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public BasketsContentQuery build() {
            return new BasketsContentQuery(this);
        }
    }
}
