/*
 * A content query fixed to the "author" content type and adding no parameters; build and
 * newBuilder keep the AuthorsContentQuery type.
 */
package com.zendelix.sdk.api.community.query.content;

/**
 * A query for community authors (content type "author").
 */
public class AuthorsContentQuery extends ContentQuery {

    private AuthorsContentQuery(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder extends ContentQuery.Builder<Builder, AuthorsContentQuery> {

        /**
         * A new builder passes "author" to the base builder, whereas the builder made from a query
         * does not pass it again.
         */
        public Builder() {
            super("author");
        }

        public Builder(AuthorsContentQuery query) {
            super(query);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public AuthorsContentQuery build() {
            return new AuthorsContentQuery(this);
        }
    }
}
