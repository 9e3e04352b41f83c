/*
 * Social groups query that adds nothing to RepositoryQuery. Its builder returns itself from every
 * base setter, so building always gives this type.
 */
package com.zendelix.sdk.api.sync.query;

/**
 * A query on the social groups.
 */
public class SocialGroupsRepositoryQuery extends RepositoryQuery {

    private SocialGroupsRepositoryQuery(Builder builder) {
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
    public SocialGroupsRepositoryQuery newBlockQuery(int count, int startIndex) {
        // Same query settings as this one, with only the page replaced.
        return newBuilder().startIndex(startIndex).count(count).build();
    }

    public static final class Builder extends RepositoryQuery.Builder<Builder, SocialGroupsRepositoryQuery> {
        @Override
        public SocialGroupsRepositoryQuery build() {
            return new SocialGroupsRepositoryQuery(this);
        }
    }
}
