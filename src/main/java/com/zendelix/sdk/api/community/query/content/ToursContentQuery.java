/*
 * Builds tour content queries: builder() starts a Builder whose constructor writes the type
 * parameter, the inherited setters add paging and owner ids, and build() passes that Builder to
 * the private constructor.
 */
package com.zendelix.sdk.api.community.query.content;

/**
 * A query for community tours (content type "tour").
 */
public class ToursContentQuery extends ContentQuery {

    private ToursContentQuery(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        // Copies this query's values into a new Builder, which newBlockQuery needs for paging.
        return new Builder(this);
    }

    public static class Builder extends ContentQuery.Builder<Builder, ToursContentQuery> {

        public Builder() {
            super("tour");
        }

        public Builder(ToursContentQuery query) {
            super(query);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public ToursContentQuery build() {
            return new ToursContentQuery(this);
        }
    }
}
