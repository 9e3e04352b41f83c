package com.zendelix.sdk.api.sync

import com.zendelix.sdk.api.sync.query.RepositoryQuery
import com.zendelix.sdk.api.sync.store.objects.SyncEngineObjectStoreQuery

/**
 * Turns a [RepositoryQuery] into the store's query: its page and the backend ids it leaves out.
 */
object QueryConverter {

    @JvmStatic
    fun asObjectStoreQuery(query: RepositoryQuery?): SyncEngineObjectStoreQuery {
        if (query == null) return SyncEngineObjectStoreQuery()
        return SyncEngineObjectStoreQuery(
            noneOfStringProperties = query.mExcludeIds.takeIf { it.isNotEmpty() }?.let { mapOf("backendId" to it) },
            count = query.mCount,
            startIndex = query.mStartIndex,
        )
    }
}
