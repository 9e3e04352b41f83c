/*
 * A concrete FilterQuery with its own builder: builder() starts an empty one, newBuilder() starts
 * one from this query, and Builder fixes the generic FilterQuery.Builder parameters so chained
 * setters return Builder and build() yields a FilterQueryX.
 */
package com.zendelix.sdk.api.filter;

/**
 * The filter query the app builds and keeps (see {@link FilterQuery}).
 */
public class FilterQueryX extends FilterQuery {

    /**
     * Private, so Builder.build() is the only way to make one.
     */
    private FilterQueryX(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder extends FilterQuery.Builder<Builder, FilterQueryX> {

        public Builder() {
        }

        public Builder(FilterQueryX query) {
            super(query);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public FilterQueryX build() {
            return new FilterQueryX(this);
        }
    }
}
