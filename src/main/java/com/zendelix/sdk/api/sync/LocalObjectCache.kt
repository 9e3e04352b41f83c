/*
 * Keeps object snippets and detailed objects in a Couchbase-backed store, keyed by display option
 * plus backend id. cache writes each object in one batch, updating an existing entry or adding a
 * new one, then trims the store and compacts it at most every five days. load rebuilds the same
 * keys and returns only entries whose stored timestamp equals the one expected in
 * timestampMapping. It deserializes each entry as OoiDetailed or OoiSnippet by display option. If
 * the store cannot be created, every operation does nothing or returns an empty list.
 */
package com.zendelix.sdk.api.sync

import android.content.Context
import com.zendelix.sdk.TimestampObjectCache
import com.zendelix.sdk.api.contents.DisplayOption
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.sync.store.CouchbaseStore
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.utils.TimestampUtils
import java.util.concurrent.TimeUnit

/**
 * Caches object snippets and detailed objects locally
 */
internal class LocalObjectCache(context: Context) : TimestampObjectCache() {

    /**
     * A failed store construction is swallowed here, so cache and remove do nothing and load
     * returns an empty list.
     */
    private val couchbaseStore: CouchbaseStore? = try {
        CouchbaseStore(context, DB_LOCAL_OBJECT_CACHE_DATA_SOURCE)
    } catch (ignore: Exception) {
        null
    }

    private val dbJson = DbJson()

    @Synchronized
    override fun <T : OoiSnippet> cache(objects: List<T>?, displayOption: DisplayOption, cachingOptions: CachingOptions?) {
        // Only the DONT_CACHE policy blocks writing; a null cachingOptions still caches.
        if (couchbaseStore == null || objects == null || cachingOptions?.policy == CachingOptions.Policy.DONT_CACHE) {
            return
        }

        couchbaseStore.inBatch {
            objects.forEach { snippet ->
                val backendId = SyncUtils.getBackendId(snippet)

                // The key is "<option rawValue>-<backendId>", so one object can be stored once per
                // display option without collision.
                val cacheId = cacheId(backendId, displayOption)
                val snippetJson = dbJson.asJson(snippet)
                val objectJson = dbJson.asJson(snippet)
                // The timestamp comes from timestampMapping first, then the object's
                // lastModifiedAt, then the current time.
                val timestamp = timestampMapping[backendId]
                    ?: snippet.meta?.timestamp?.lastModifiedAt
                    ?: TimestampUtils.iso8601Timestamp()

                // Update
                val updated = couchbaseStore.updateObject(
                    localId = cacheId,
                    json = objectJson,
                    snippetJson = snippetJson,
                    timestamp = timestamp
                )

                if (!updated) {
                    // if not exists, we have to create a new one
                    couchbaseStore.addObject(
                        localId = cacheId,
                        backendId = backendId,
                        parentId = null,
                        json = objectJson,
                        snippetJson = snippetJson,
                        timestamp = timestamp
                    )
                }
            }

            // The store is capped at CACHE_MAX_OBJECT_COUNT after every batch.
            couchbaseStore.trimToObjectCount(maxObjectCount = CACHE_MAX_OBJECT_COUNT, softDeleteObjects = false)

            // Only compact every couple of days
            val epochMillis = couchbaseStore.getTimestamp(KEY_LAST_COMPACT_DB)?.let { lastCompacted ->
                TimestampUtils.millisFromIso8601Timestamp(lastCompacted)
            }
            // Example: a last compaction six days ago gives more than 5 days, so the store is
            // compacted and the timestamp rewritten. If no valid timestamp is stored, nothing is
            // compacted but the timestamp is written, so the first compaction waits five days.
            val compactDue = epochMillis != null && epochMillis > 0L && (System.currentTimeMillis() - epochMillis) > TimeUnit.DAYS.toMillis(5)
            if (compactDue) {
                couchbaseStore.compactDb()
            }

            // Update the timestamp for last compact database call
            if (compactDue || epochMillis == null || epochMillis <= 0L) {
                couchbaseStore.putTimestamp(KEY_LAST_COMPACT_DB, TimestampUtils.iso8601Timestamp())
            }
        }
    }

    override fun <T : OoiSnippet> load(ids: MutableList<String>, displayOption: DisplayOption, cachingOptions: CachingOptions?): List<T> {
        if (couchbaseStore == null || cachingOptions?.policy == CachingOptions.Policy.DONT_CACHE) {
            return emptyList()
        }

        // Maps each cache key to the timestamp expected for its backend id, so the results can be
        // checked by localId.
        val idToTimestampMap = mutableMapOf<String, String?>()
        val preparedIds = mutableListOf<String>()

        ids.forEach { id ->
            preparedIds.add(cacheId(id, displayOption))
            idToTimestampMap[cacheId(id, displayOption)] = timestampMapping[id]
        }

        // Deleted entries are excluded, and an empty store result skips the loop.
        val objects = couchbaseStore.getObjectsByLocalIds(localIds = preparedIds, allowDeletedObjects = false)
        if (objects.isEmpty()) {
            return emptyList()
        }

        val result = mutableListOf<OoiSnippet>()

        // An entry is dropped when its stored timestamp differs from the expected one, which
        // includes ids with no mapping unless the stored timestamp is also null.
        objects.forEach { object_ ->
            val item: OoiSnippet? = if (object_.timestamp != idToTimestampMap[object_.localId]) {
                // If timestamp is not equal, we drop it
                null
            } else {
                // The target class follows the display option, so VERBOSE entries come back as
                // OoiDetailed.
                when (displayOption) {
                    DisplayOption.VERBOSE -> OoiDetailed::class.java
                    DisplayOption.SNIPPET -> OoiSnippet::class.java
                }.let { clazz ->
                    dbJson.fromJson(object_.json, clazz, true).castOrNull()
                }
            }

            if (item != null) {
                result.add(item)
            }
        }

        // The cast holds only if the caller's T matches the class chosen for the display option.
        @Suppress("UNCHECKED_CAST")
        return result as List<T>
    }

    /** Drops the cached entries of these ids, in every display option. */
    fun remove(ids: List<String>) {
        // Builds one key per id and per DisplayOption value, so two ids with two options delete
        // four entries.
        couchbaseStore?.deleteObjectsAndRelatedMediaByLocalIds(ids.flatMap { id -> DisplayOption.values().map { cacheId(id, it) } })
    }

    private fun <T> Any.castOrNull(): T? {
        return try {
            this as? T
        } catch (ignore: ClassCastException) {
            null
        }
    }

    private fun cacheId(id: String, option: DisplayOption): String {
        return "${option.rawValue}-${id}"
    }

    companion object {
        private const val DB_LOCAL_OBJECT_CACHE_DATA_SOURCE = "local_object_cache_data_source"
        private const val KEY_LAST_COMPACT_DB = "last_compact_db"

        // Max object count, these objects will stay in the local cache
        private const val CACHE_MAX_OBJECT_COUNT = 1000
    }
}
