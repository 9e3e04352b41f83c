package com.zendelix.sdk.api.community.query;

import com.zendelix.sdk.api.GetQuery;

/**
 * A query for the signed-in user's social feed: its type names the feed, count the number of items
 * over all pages; blocks continue after the item with the id startingId.
 */
public class SocialFeedQuery extends GetQuery {

    public enum Type {
        ACTIVITY("activity"),
        NOTIFICATIONS("notifications"),
        COMBINED("combined");

        public final String rawValue;

        Type(String rawValue) {
            this.rawValue = rawValue;
        }

        public String getRawValue() {
            return rawValue;
        }
    }

    private static final String COUNT = "count";
    private static final String STARTING_ID = "startingId";

    private final Type mType;

    private SocialFeedQuery(Builder builder) {
        super(builder);
        mType = builder.mType;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Type getType() {
        return mType;
    }

    public int getCount() {
        return getIntValue(COUNT);
    }

    /**
     * The same query for one block of limit items after the item startingId (null: from the start).
     */
    public SocialFeedQuery newBlockQuery(int limit, String startingId) {
        return newBuilder().set(COUNT, limit).set(STARTING_ID, startingId).build();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder extends GetQueryBuilder<Builder, SocialFeedQuery> {
        private Type mType = Type.ACTIVITY;

        public Builder() {
        }

        public Builder(SocialFeedQuery query) {
            super(query);
            mType = query.mType;
        }

        public Builder type(Type type) {
            mType = type;
            return this;
        }

        public Builder count(int count) {
            return set(COUNT, count);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public SocialFeedQuery build() {
            return new SocialFeedQuery(this);
        }
    }
}
