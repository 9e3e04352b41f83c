/*
 * Images query that only fixes the type of RepositoryQuery. Its static builder() hides the base
 * one, so ImagesRepositoryQuery.builder() yields a builder of this type.
 */
package com.zendelix.sdk.api.sync.query;

/**
 * A query on the user's images.
 */
public class ImagesRepositoryQuery extends RepositoryQuery {

    private ImagesRepositoryQuery(Builder builder) {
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
    public ImagesRepositoryQuery newBlockQuery(int count, int startIndex) {
        // Returns a new query and leaves this one unchanged.
        return newBuilder().startIndex(startIndex).count(count).build();
    }

    public static final class Builder extends RepositoryQuery.Builder<Builder, ImagesRepositoryQuery> {
        @Override
        public ImagesRepositoryQuery build() {
            return new ImagesRepositoryQuery(this);
        }
    }
}
