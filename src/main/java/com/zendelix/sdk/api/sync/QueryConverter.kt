package com.zendelix.sdk.api.sync

import com.zendelix.sdk.api.sync.query.RepositoryQuery
import com.zendelix.sdk.api.sync.query.ToursRepositoryQuery
import com.zendelix.sdk.api.sync.store.objects.SyncEngineObjectStoreQuery

/**
 * Turns a [RepositoryQuery] into the store's query: its page, the backend ids it leaves out, the
 * parent (the content an object is for, such as a comment's or a condition report's), the sync states and, for tours, the labels they must have and those they must not have.
 */
object QueryConverter {

    @JvmStatic
    fun asObjectStoreQuery(query: RepositoryQuery?): SyncEngineObjectStoreQuery {
        if (query == null) return SyncEngineObjectStoreQuery()
        return SyncEngineObjectStoreQuery(
            noneOfStringProperties = query.mExcludeIds.takeIf { it.isNotEmpty() }?.let { mapOf("backendId" to it) },
            equalStringProperties = query.mParentId?.let { mapOf("json.for.id" to it) },
            anyOfStringProperties = query.mSyncStates.takeIf { it.isNotEmpty() }?.let { states -> mapOf("state" to states.map { it.rawValue }) },
            containedInStringProperties = (query as? ToursRepositoryQuery)?.mHavingLabels?.takeIf { it.isNotEmpty() }
                ?.let { labels -> mapOf("json.labels" to Pair(null, labels.map { it.mRawValue })) },
            notContainedInStringProperties = (query as? ToursRepositoryQuery)?.mNotHavingLabels?.takeIf { it.isNotEmpty() }
                ?.let { labels -> mapOf("json.labels" to Pair(null, labels.map { it.mRawValue })) },
            count = query.mCount,
            startIndex = query.mStartIndex,
        )
    }
}
