/*
 * Holds the parameters of a paged challenge leaderboard request on top of the block paging of
 * BlockGetQuery. Values are stored as strings under the keys below through the inherited set, and
 * newBuilder starts a builder from an existing query, so a changed query can be made from one
 * already built.
 */
package com.zendelix.sdk.api.community.query;

import com.zendelix.sdk.paging.BlockGetQuery;

/**
 * A query for the participants of a challenge by rank; showUsersPosition also places the signed-in user.
 */
public class ChallengeLeaderboardQuery extends BlockGetQuery<ChallengeLeaderboardQuery> {

    /**
     * Parameter keys; only the challenge id is read back, since the position flag has no getter.
     */
    private static final String CHALLENGE_ID = "challengeId";
    private static final String SHOW_USERS_POSITION = "showUsersPosition";

    public String getChallengeId() {
        return getStringValue(CHALLENGE_ID);
    }

    private ChallengeLeaderboardQuery(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder extends BlockGetQuery.Builder<Builder, ChallengeLeaderboardQuery> {

        public Builder() {
        }

        public Builder(ChallengeLeaderboardQuery query) {
            super(query);
        }

        public Builder challengeId(String challengeId) {
            return set(CHALLENGE_ID, challengeId);
        }

        /**
         * Stored as the text "true" or "false", e.g. showUsersPosition(true) puts "true" under
         * showUsersPosition.
         */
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
