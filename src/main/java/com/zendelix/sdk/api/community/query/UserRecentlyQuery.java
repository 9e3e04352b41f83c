package com.zendelix.sdk.api.community.query;

import com.zendelix.sdk.api.GetQuery;
import com.zendelix.sdk.paging.IdBlockQuery;

/**
 * A query for the contents the signed-in user looked at recently.
 */
public class UserRecentlyQuery extends GetQuery implements IdBlockQuery<UserRecentlyQuery> {

    private static final String COUNT = "count";
    private static final String START_INDEX = "startIndex";

    private UserRecentlyQuery(Builder builder) {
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
    public UserRecentlyQuery newBlockQuery(int count, int startIndex) {
        return newBuilder().count(count).startIndex(startIndex).build();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder extends GetQueryBuilder<Builder, UserRecentlyQuery> {

        public Builder() {
        }

        public Builder(UserRecentlyQuery query) {
            super(query);
        }

        public Builder count(int count) {
            return set(COUNT, count);
        }

        public Builder startIndex(int startIndex) {
            return set(START_INDEX, startIndex);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public UserRecentlyQuery build() {
            return new UserRecentlyQuery(this);
        }
    }
}
