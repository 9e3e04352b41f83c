/*
 * Query on tasks with only the base fields; the private constructor leaves the nested builder as
 * the single way to make one.
 */
package com.zendelix.sdk.api.sync.query;

/**
 * A query on the user's tasks.
 */
public class TasksRepositoryQuery extends RepositoryQuery {

    private TasksRepositoryQuery(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        // Copies the base settings, which are all this type carries, into a new builder.
        return new Builder().from(this);
    }

    @Override
    public TasksRepositoryQuery newBlockQuery(int count, int startIndex) {
        // Only paging differs from this query.
        return newBuilder().startIndex(startIndex).count(count).build();
    }

    public static final class Builder extends RepositoryQuery.Builder<Builder, TasksRepositoryQuery> {
        @Override
        public TasksRepositoryQuery build() {
            return new TasksRepositoryQuery(this);
        }
    }
}
