package com.zendelix.sdk.api.sync.store

import com.zendelix.sdk.api.sync.store.blobs.SyncBlob
import com.zendelix.sdk.api.sync.store.images.SyncEngineMediaStore
import com.zendelix.sdk.api.sync.store.keyvalue.KeyValuePair
import com.zendelix.sdk.api.sync.store.objects.SyncEngineObjectStore
import com.zendelix.sdk.api.sync.store.queue.SyncEngineQueueStore
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.InputStream

/**
 * The sync engine's whole local store: objects, media and the queue, plus blobs, settings,
 * key-value pairs and the caches of recently updated and locally deleted ids (id to time of the
 * last change).
 */
interface SyncEngineStore : SyncEngineObjectStore, SyncEngineMediaStore, SyncEngineQueueStore {

    fun addBlob(parentId: String, key: String, metadata: ObjectNode, data: InputStream, timestamp: String): Boolean
    fun getBlob(parentId: String, key: String): SyncBlob?
    fun deleteBlob(parentId: String, key: String): Boolean

    /**
     * Removes media and blobs whose parent object no longer exists.
     */
    fun deleteUnusedMediaAndBlobs()

    fun addLocalDeletedId(id: String): Boolean
    fun addLocalDeletedIds(ids: List<String>): Boolean
    fun recentlyLocalDeletedIds(): List<String>
    fun removeRecentlyLocalDeletedId(id: String): Boolean
    fun removeRecentlyLocalDeletedIds(ids: List<String>): Boolean
    fun removeRecentlyLocalDeletedIds(maxAgeInMillis: Long): Boolean

    fun addUpdatedId(id: String): Boolean
    fun addUpdatedIds(ids: List<String>): Boolean
    fun recentlyUpdatedIds(): List<String>
    fun removeRecentlyUpdatedIds(ids: List<String>): Boolean
    fun removeRecentlyUpdatedIds(maxAgeInMillis: Long): Boolean

    fun getInt(key: String, defaultValue: Int): Int
    fun putInt(key: String, value: Int): Boolean
    fun getString(key: String): String?
    fun putString(key: String, value: String?): Boolean
    fun getTimestamp(key: String): String?
    fun putTimestamp(key: String, value: String?): Boolean
    fun removeSetting(key: String): Boolean
    fun clearSettings(): Boolean

    fun getKeyValuePairs(): List<KeyValuePair>
    fun setKeyValuePairs(keyValuePairs: List<KeyValuePair>): Boolean
    fun removeValuesForKeys(keys: List<String>): Boolean

    /**
     * Removes every document, or with [onlySynced] only the synced objects (the queue stays).
     */
    fun resetAll(onlySynced: Boolean): Boolean
}
