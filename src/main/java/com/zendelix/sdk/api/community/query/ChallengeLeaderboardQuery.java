package com.zendelix.sdk.api.community.query;

import com.zendelix.sdk.api.GetQuery;
import com.zendelix.sdk.paging.IdBlockQuery;

/**
 * A query for the participants of a challenge by rank; showUsersPosition also places the signed-in user.
 */
public class ChallengeLeaderboardQuery extends GetQuery implements IdBlockQuery<ChallengeLeaderboardQuery> {

    private static final String CHALLENGE_ID = "challengeId";
    private static final String SHOW_USERS_POSITION = "showUsersPosition";

    public String getChallengeId() {
        return getStringValue(CHALLENGE_ID);
    }

    private static final String COUNT = "count";
    private static final String START_INDEX = "startIndex";

    private ChallengeLeaderboardQuery(Builder builder) {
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
    public ChallengeLeaderboardQuery newBlockQuery(int count, int startIndex) {
        return newBuilder().count(count).startIndex(startIndex).build();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder extends GetQueryBuilder<Builder, ChallengeLeaderboardQuery> {

        public Builder() {
        }

        public Builder(ChallengeLeaderboardQuery query) {
            super(query);
        }

        public Builder count(int count) {
            return set(COUNT, count);
        }

        public Builder startIndex(int startIndex) {
            return set(START_INDEX, startIndex);
        }

        public Builder challengeId(String challengeId) {
            return set(CHALLENGE_ID, challengeId);
        }

        public Builder showUsersPosition(boolean show) {
            return set(SHOW_USERS_POSITION, String.valueOf(show));
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public ChallengeLeaderboardQuery build() {
            return new ChallengeLeaderboardQuery(this);
        }
    }
}
