package com.zendelix.sdk.api.community.query;

import com.zendelix.sdk.api.GetQuery;
import com.zendelix.sdk.paging.IdBlockQuery;

/**
 * A query for recommendations to the signed-in user: people to follow, groups or team activities.
 */
public class UserRecommendationsQuery extends GetQuery implements IdBlockQuery<UserRecommendationsQuery> {

    public enum Type {
        SOCIAL("social"),
        SOCIAL_GROUPS("socialGroups"),
        TEAM_ACTIVITIES("teamActivities");

        public final String rawValue;

        Type(String rawValue) {
            this.rawValue = rawValue;
        }
    }

    private static final String TYPE = "type";

    public Type getType() {
        String value = getStringValue(TYPE);
        for (Type type : Type.values()) {
            if (type.rawValue.equals(value)) {
                return type;
            }
        }
        return null;
    }

    private static final String COUNT = "count";
    private static final String START_INDEX = "startIndex";

    private UserRecommendationsQuery(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int getCount() {
        return getIntValue(COUNT);
    }

    public int getStartIndex() {
        return getIntValue(START_INDEX);
    }

    @Override
    public UserRecommendationsQuery newBlockQuery(int count, int startIndex) {
        return newBuilder().count(count).startIndex(startIndex).build();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder extends GetQueryBuilder<Builder, UserRecommendationsQuery> {

        public Builder() {
        }

        public Builder(UserRecommendationsQuery query) {
            super(query);
        }

        public Builder count(int count) {
            return set(COUNT, count);
        }

        public Builder startIndex(int startIndex) {
            return set(START_INDEX, startIndex);
        }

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
