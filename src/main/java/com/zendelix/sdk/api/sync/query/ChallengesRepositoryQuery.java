/*
 * Typed query for challenges, identical in content to RepositoryQuery. Its builder's build()
 * returns this subclass, so chained setters end in a ChallengesRepositoryQuery.
 */
package com.zendelix.sdk.api.sync.query;

/**
 * A query on the user's challenges.
 */
public class ChallengesRepositoryQuery extends RepositoryQuery {

    private ChallengesRepositoryQuery(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        // Starts from copies of this query's id and state collections, so editing the new builder
        // leaves this query as it is.
        return new Builder().from(this);
    }

    @Override
    public ChallengesRepositoryQuery newBlockQuery(int count, int startIndex) {
        return newBuilder().startIndex(startIndex).count(count).build();
    }

    public static final class Builder extends RepositoryQuery.Builder<Builder, ChallengesRepositoryQuery> {
        @Override
        public ChallengesRepositoryQuery build() {
            return new ChallengesRepositoryQuery(this);
        }
    }
}
