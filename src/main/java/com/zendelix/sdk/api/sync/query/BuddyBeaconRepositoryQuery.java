/*
 * Buddy beacon query with no fields beyond those of RepositoryQuery; it gives repositories a
 * distinct query type. Instances are built only by its nested builder. Through the base's
 * self-typed generics, that builder's chained setters return this builder type.
 */
package com.zendelix.sdk.api.sync.query;

/**
 * A query on the buddy beacons; [mExcludeIds] leaves out the buddies whose beacon is paused.
 */
public class BuddyBeaconRepositoryQuery extends RepositoryQuery {

    private BuddyBeaconRepositoryQuery(Builder builder) {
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
    public BuddyBeaconRepositoryQuery newBlockQuery(int count, int startIndex) {
        // Same filter, parent and excluded ids as this query, with a new page.
        return newBuilder().startIndex(startIndex).count(count).build();
    }

    public static final class Builder extends RepositoryQuery.Builder<Builder, BuddyBeaconRepositoryQuery> {
        @Override
        public BuddyBeaconRepositoryQuery build() {
            return new BuddyBeaconRepositoryQuery(this);
        }
    }
}
