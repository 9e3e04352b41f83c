/*
 * Holds the parameters shared by the community content queries and copies a query for each block
 * when paging. Each subclass's no-argument builder fixes the type parameter. Count, startIndex,
 * userId and organizationId are set through the generic builder, whose setters return the subclass
 * builder type B. newBlockQuery goes through the subclass's newBuilder, so the copy keeps its
 * concrete class.
 */
package com.zendelix.sdk.api.community.query.content;

import com.zendelix.sdk.api.GetQuery;
import com.zendelix.sdk.paging.IdBlockQuery;

/**
 * A query for community contents of one type, of one user or one organization: count results over
 * all pages, in blocks from startIndex.
 */
public abstract class ContentQuery extends GetQuery implements IdBlockQuery<ContentQuery> {

    static final String TYPE = "type";
    private static final String COUNT = "count";
    private static final String START_INDEX = "startIndex";
    private static final String USER_ID = "userId";
    private static final String ORGANIZATION_ID = "organizationId";

    protected ContentQuery(Builder<?, ?> builder) {
        super(builder);
    }

    /** The content type, e.g. "tour". */
    public String getType() {
        return getStringValue(TYPE);
    }

    @Override
    public int getCount() {
        return getIntValue(COUNT);
    }

    public String getUserId() {
        return getStringValue(USER_ID);
    }

    public String getOrganizationId() {
        return getStringValue(ORGANIZATION_ID);
    }

    @Override
    public ContentQuery newBlockQuery(int count, int startIndex) {
        // The copy keeps every other parameter. For example, newBlockQuery(20, 40) on a tour query
        // for one user keeps type "tour" and that userId, and sets only count 20 and startIndex
        // 40.
        return newBuilder().count(count).startIndex(startIndex).build();
    }

    @Override
    public abstract Builder<?, ? extends ContentQuery> newBuilder();

    public abstract static class Builder<B extends Builder<B, Q>, Q extends ContentQuery> extends GetQueryBuilder<B, Q> {

        /**
         * The type is written once here by each subclass's no-argument builder. The copying
         * constructor below takes it over from the query instead.
         */
        protected Builder(String type) {
            set(TYPE, type);
        }

        protected Builder(Q query) {
            super(query);
        }

        public B count(int count) {
            return set(COUNT, count);
        }

        public B startIndex(int startIndex) {
            return set(START_INDEX, startIndex);
        }

        public B userId(String userId) {
            return set(USER_ID, userId);
        }

        public B organizationId(String organizationId) {
            return set(ORGANIZATION_ID, organizationId);
        }
    }
}
