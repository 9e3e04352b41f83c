/*
 * Team activities query with no settings beyond those of RepositoryQuery. Overriding newBuilder()
 * and newBlockQuery() makes copies and pages keep this type.
 */
package com.zendelix.sdk.api.sync.query;

/**
 * A query on the team activities.
 */
public class TeamActivitiesRepositoryQuery extends RepositoryQuery {

    private TeamActivitiesRepositoryQuery(Builder builder) {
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
    public TeamActivitiesRepositoryQuery newBlockQuery(int count, int startIndex) {
        // Returns a new query with this one's filter, parent and exclusions, and a different page.
        return newBuilder().startIndex(startIndex).count(count).build();
    }

    public static final class Builder extends RepositoryQuery.Builder<Builder, TeamActivitiesRepositoryQuery> {
        @Override
        public TeamActivitiesRepositoryQuery build() {
            return new TeamActivitiesRepositoryQuery(this);
        }
    }
}
