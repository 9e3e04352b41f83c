package com.zendelix.sdk.api.contents.related;

import com.zendelix.sdk.paging.BlockGetQuery;

import java.util.Locale;

/**
 * A query for the contents related to one object: its comments, reviews, questions, community
 * images, conditions, tasks, all contents, or a user's followers and followed users.
 */
public class RelatedQuery extends BlockGetQuery<RelatedQuery> {

    private static final String ID = "id";
    private static final String TYPE = "type";
    private static final String SORT_BY = "sortBy";

    public enum Type {
        ALL_CONTENTS, COMMENTS, REVIEWS, QUESTIONS, COMMUNITY_IMAGES, CONDITIONS, TASKS, FOLLOWERS, FOLLOWING;

        /** The value of the request's "type" parameter, e.g. "community_images". */
        public String getValue() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public enum SortBy {
        CREATED_AT;

        public String getValue() {
            return "createdAt";
        }
    }

    private RelatedQuery(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder extends BlockGetQuery.Builder<Builder, RelatedQuery> {

        public Builder() {
        }

        public Builder(RelatedQuery query) {
            super(query);
        }

        public Builder id(String id) {
            return set(ID, id);
        }

        public Builder type(Type type) {
            return set(TYPE, type.getValue());
        }

        public Builder sortBy(SortBy sortBy) {
            return set(SORT_BY, sortBy.getValue());
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public RelatedQuery build() {
            return new RelatedQuery(this);
        }
    }
}
