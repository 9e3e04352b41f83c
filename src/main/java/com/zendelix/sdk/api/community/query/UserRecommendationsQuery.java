/*
 * Stores the recommendation type as its raw string under the "type" key, alongside the paging of
 * BlockGetQuery. The builder writes the raw value, and getType maps it back to the enum.
 */
package com.zendelix.sdk.api.community.query;

import com.zendelix.sdk.paging.BlockGetQuery;

/**
 * A query for recommendations to the signed-in user: people to follow, groups or team activities.
 */
public class UserRecommendationsQuery extends BlockGetQuery<UserRecommendationsQuery> {

    public enum Type {
        SOCIAL("social"),
        SOCIAL_GROUPS("socialGroups"),
        TEAM_ACTIVITIES("teamActivities");

        /**
         * These strings are what the query stores and what getType compares against, so changing
         * one changes both sides.
         */
        public final String rawValue;

        Type(String rawValue) {
            this.rawValue = rawValue;
        }
    }

    private static final String TYPE = "type";

    /**
     * Compares the stored string with each raw value in turn, and a value matching none gives
     * null; e.g. "socialGroups" gives SOCIAL_GROUPS, while "groups" gives null.
     */
    public Type getType() {
        String value = getStringValue(TYPE);
        for (Type type : Type.values()) {
            if (type.rawValue.equals(value)) {
                return type;
            }
        }
        return null;
    }

    private UserRecommendationsQuery(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder extends BlockGetQuery.Builder<Builder, UserRecommendationsQuery> {

        public Builder() {
        }

        public Builder(UserRecommendationsQuery query) {
            super(query);
        }

        /**
         * For a null type, null is passed to set instead of a raw value.
         */
        public Builder type(Type type) {
            return set(TYPE, type != null ? type.rawValue : null);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public UserRecommendationsQuery build() {
            return new UserRecommendationsQuery(this);
        }
    }
}
