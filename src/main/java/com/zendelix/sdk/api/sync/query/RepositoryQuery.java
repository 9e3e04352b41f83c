/*
 * Holds the settings a repository reads when it lists its local objects; the query cannot be
 * changed once built, and it is the base of the per-type queries in this package. Queries are made
 * by a self-typed generic builder. Each subclass binds it to its own builder and query type, so
 * setters chain without casts and build() returns the subclass. newBuilder() copies a query back
 * into a builder, and newBlockQuery() uses that to cut the same query into pages.
 */
package com.zendelix.sdk.api.sync.query;

import com.zendelix.sdk.api.filter.FilterQueryX;
import com.zendelix.sdk.api.sync.store.objects.SyncObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A query on a repository's local objects: a page (count -1 = all, start index -1 = from the
 * first), whether the ids are backend ids, whether filter suggestions are made, a filter (its
 * "sortedBy" may ask for geo sorting), the backend ids to leave out, the parent object and the
 * sync states the objects must be in (none: any).
 */
public class RepositoryQuery {

    public final int mCount;
    public final int mStartIndex;
    public final boolean mUseBackendIds;
    public final boolean mGenerateSuggestions;
    public final FilterQueryX mFilterQuery;
    /**
     * These two collections are the builder's own objects, not copies. The builder only ever
     * replaces them with new ones and never adds to them, so setting ids or states again after
     * build() does not alter a query already built.
     */
    public final Set<String> mExcludeIds;
    public final String mParentId;
    public final List<SyncObject.State> mSyncStates;

    protected RepositoryQuery(Builder<?, ?> builder) {
        mCount = builder.mCount;
        mStartIndex = builder.mStartIndex;
        mUseBackendIds = builder.mUseBackendIds;
        mGenerateSuggestions = builder.mGenerateSuggestions;
        mFilterQuery = builder.mFilterQuery;
        mExcludeIds = builder.mExcludeIds;
        mParentId = builder.mParentId;
        mSyncStates = builder.mSyncStates;
    }

    public static Builder<?, ? extends RepositoryQuery> builder() {
        return new Plain();
    }

    public Builder<?, ? extends RepositoryQuery> newBuilder() {
        return new Plain().from(this);
    }

    /**
     * This query for one block of ids: from [startIndex], at most [count].
     */
    public RepositoryQuery newBlockQuery(int count, int startIndex) {
        // For count 50 and start index 100, the result keeps this query's filter, parent and
        // exclusions and changes only the page.
        return newBuilder().startIndex(startIndex).count(count).build();
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B, Q>, Q extends RepositoryQuery> {
        int mCount = -1;
        int mStartIndex = -1;
        boolean mUseBackendIds;
        boolean mGenerateSuggestions;
        FilterQueryX mFilterQuery;
        Set<String> mExcludeIds = new LinkedHashSet<>();
        String mParentId;
        List<SyncObject.State> mSyncStates = new ArrayList<>();

        protected B from(RepositoryQuery query) {
            mCount = query.mCount;
            mStartIndex = query.mStartIndex;
            mUseBackendIds = query.mUseBackendIds;
            mGenerateSuggestions = query.mGenerateSuggestions;
            mFilterQuery = query.mFilterQuery;
            // The collections are copied so the new builder and the source query share none; the
            // filter query is passed on as the same object.
            mExcludeIds = new LinkedHashSet<>(query.mExcludeIds);
            mParentId = query.mParentId;
            mSyncStates = new ArrayList<>(query.mSyncStates);
            return (B) this;
        }

        public B count(int count) {
            mCount = count;
            return (B) this;
        }

        public B startIndex(int startIndex) {
            mStartIndex = startIndex;
            return (B) this;
        }

        public B useBackendIds(boolean useBackendIds) {
            mUseBackendIds = useBackendIds;
            return (B) this;
        }

        public B generateSuggestions(boolean generateSuggestions) {
            mGenerateSuggestions = generateSuggestions;
            return (B) this;
        }

        public B filterQuery(FilterQueryX filterQuery) {
            mFilterQuery = filterQuery;
            return (B) this;
        }

        public B excludeIds(Collection<String> ids) {
            // Duplicate ids collapse into one entry, and the order in which ids first appear is
            // kept.
            mExcludeIds = new LinkedHashSet<>(ids);
            return (B) this;
        }

        public B parentId(String parentId) {
            mParentId = parentId;
            return (B) this;
        }

        public B syncStates(Collection<SyncObject.State> syncStates) {
            mSyncStates = new ArrayList<>(syncStates);
            return (B) this;
        }

        public abstract Q build();
    }

    /**
     * Builds plain RepositoryQuery instances for builder() and newBuilder() of the base type.
     */
    private static final class Plain extends Builder<Plain, RepositoryQuery> {
        @Override
        public RepositoryQuery build() {
            return new RepositoryQuery(this);
        }
    }
}
