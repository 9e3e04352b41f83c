package com.zendelix.sdk.api.sync

import android.content.Context
import android.net.Uri
import android.os.Process
import androidx.core.util.Pair
import com.couchbase.lite.UnitOfWork
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.filter.FilterQuery
import com.zendelix.sdk.api.sync.diff.JsonDiffTool
import com.zendelix.sdk.api.sync.diff.JsonWithTimestamp
import com.zendelix.sdk.api.sync.diff.MergeResult
import com.zendelix.sdk.api.sync.diff.MergeStrategy
import com.zendelix.sdk.api.sync.engine.ResultObject
import com.zendelix.sdk.api.sync.engine.SyncData
import com.zendelix.sdk.api.sync.engine.SyncError
import com.zendelix.sdk.api.sync.query.RepositoryQuery
import com.zendelix.sdk.api.sync.store.CouchbaseStore
import com.zendelix.sdk.api.sync.store.SyncEngineStore
import com.zendelix.sdk.api.sync.store.blobs.SyncBlob
import com.zendelix.sdk.api.sync.store.images.SyncMedia
import com.zendelix.sdk.api.sync.store.keyvalue.KeyValuePair
import com.zendelix.sdk.api.sync.store.objects.ResultIdObject
import com.zendelix.sdk.api.sync.store.objects.SyncDatabaseObject
import com.zendelix.sdk.api.sync.store.objects.SyncEngineObjectStoreQuery
import com.zendelix.sdk.api.sync.store.objects.SyncEngineObjectStoreQueryResult
import com.zendelix.sdk.api.sync.store.objects.SyncObject
import com.zendelix.sdk.api.sync.store.queue.FifoQueueObject
import com.zendelix.sdk.api.sync.store.queue.SyncEngineQueueStore
import com.zendelix.sdk.api.util.StreamUtils
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.search.SearchIdListAnswer
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.sdk.utils.TimestampUtils
import java.io.InputStream
import java.util.LinkedHashSet
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Common methods to handle local data and synchronize with backend. Most functionality is delegated to the store object.
 */
@Suppress("TooManyFunctions")
public class SyncEngine(
    public val context: Context,
    private val repository: Repository<*>
) {

    private var syncEngineStore: SyncEngineStore? = null

    private val syncCancelled = AtomicBoolean(false)

    private var objectListener: ObjectListener? = null

    public interface ObjectListener {
        public fun onCreateObject(type: Repository.Type, json: ObjectNode)
        public fun onUpdateObject(type: Repository.Type, json: ObjectNode)
        public fun onUpdateObjectState(type: Repository.Type, state: SyncObject.State)
    }

    public companion object {

        /**
         * Logged once when an empty server id list first follows a non-empty one.
         */
        public const val LOG_TAG_SYNC_SERVERSTATE_IDS_VANISHED: String = "sync_serverstate_ids_vanished"

        @JvmOverloads
        @JvmStatic
        public fun generateId(type: Repository.Type, uuid: String = UUID.randomUUID().toString()): String {
            // Format: the type identifier, a colon, then the uuid.
            return type.mIdentifier + ":" + uuid
        }

        private const val SOLR_INDEX_TIMEOUT_MILLIS: Int = 30000

    }

    /**
     * Initializes the backing store for the repository type.
     */
    public fun lazyInit() {
        // Until this runs, every other method returns its fallback: null, false, an empty result
        // or UNKNOWN_ERROR. A second call replaces the store.
        syncEngineStore = CouchbaseStore(context, repository.type.mIdentifier)
    }

    /**
     * Sets a listener for local updates.
     *
     * @param objectListener An implementation of the Listener interface, or null to remove it.
     */
    public fun setObjectListener(objectListener: ObjectListener?) {
        this.objectListener = objectListener
    }

    /**
     * Create a media item with json-data.
     *
     * @param type The [SyncMedia.Type] of the media.
     * @param localParentId The local parent id under which the media will be stored.
     * @param json The json description of the image.
     * @param data The media data.
     *
     * @return The updated json passed, with the backendId and localId set.
     */
    public fun createMedia(
        type: SyncMedia.Type,
        localParentId: String?,
        json: ObjectNode,
        data: InputStream,
    ): ObjectNode? {

        val engineStore = syncEngineStore ?: return null

        // Same id rules as create(): a missing localId is generated, and the backend id defaults
        // to the local id.
        val localId = json.path("localId").textValue() ?: generateId(repository.type)
        val backendId = json.path("id").textValue() ?: localId

        json.put("id", backendId)
        json.put("localId", localId)

        return if (engineStore.addMedia(
                type,
                backendId,
                localId,
                localParentId,
                json,
                data,
                TimestampUtils.iso8601Timestamp()
            )
        ) json
        else null
    }

    /**
     * Create a new object in the local store.
     *
     * @param json The new object.
     * @param snippetJson The snippet of the new object.
     * @param timestamp The timestamp of the object.
     * @return The updated object stored in the store.
     */
    public fun create(remoteSnippet: String?, json: ObjectNode, snippetJson: ObjectNode, timestamp: String): ObjectNode? {
        val syncEngineStore = syncEngineStore ?: return null

        val objectStore = syncEngineStore
        val localId: String = json.path("localId").textValue() ?: generateId(repository.type)

        // Until synced, an object's backend id is its local id.
        val backendId = json.path("id").textValue() ?: localId

        json.put("id", backendId)
        json.put("localId", localId)
        snippetJson.put("localId", localId)

        val success = objectStore
            .addObject(backendId, localId, remoteSnippet, json, snippetJson, timestamp)
        if (success) {
            // Drops any local delete record for this id, so it no longer counts among recent local
            // deletes.
            objectStore.removeRecentlyLocalDeletedId(backendId)
            objectListener?.onCreateObject(repository.type, json)
        } else {
            return null
        }

        return json
    }

    /**
     * Check if a local (backend) id is already in the database.
     *
     * @param localId The backendId or localId.
     * @return true if the object is in the database, false otherwise
     */
    public fun doesObjectExist(localId: String): Boolean {
        var _id: String? = localId
        // A backend id is mapped first, and an unmapped one yields false. Every call loads all
        // local ids.
        if (!SyncUtils.isLocalId(localId)) {
            // id is a backend id
            _id = mapBackendIdToLocalId(localId)
        }

        if (_id != null && loadLocalIds().contains(_id)) {
            return true
        }

        return false
    }

    /**
     * Deletes object and images stored in the SyncStore.
     *
     * @param localIds The local ids of the objects to be deleted.
     * @return `true` if the objects were deleted successfully, `false` otherwise.
     */
    public fun deleteObjectsAndRelatedMedia(localIds: List<String>): Boolean {
        val syncEngineStore = syncEngineStore ?: return false
        // Mappings are read before the delete removes them. The backend ids are recorded as local
        // deletes, which syncObjects keeps for 90 days and deletes on the server. Local ids
        // without a mapping are not recorded.
        val mappedBackendIds = mapLocalIdsToBackendIds(localIds)
        syncEngineStore.addLocalDeletedIds(mappedBackendIds.values.toList())
        return syncEngineStore.deleteObjectsAndRelatedMediaByLocalIds(localIds)
    }

    /**
     * Query the database for object ids.
     * @param query A [RepositoryQuery] instance to query the database with.
     * @return An [com.zendelix.sdk.api.IdListResponse].
     */
    public fun queryLocalIds(query: RepositoryQuery?): IdListResponse {
        // Geo sorting is tried first; it returns null whenever the query does not ask for it.
        var localIdListResponse: IdListResponse = queryLocalIdsWithGeoSpatialSorting(query)
            ?: queryLocalIds(QueryConverter.asObjectStoreQuery(query))

        if (localIdListResponse.ids != null) {

            // Generate search suggestions if the query asks for them
            if (query != null && query.mGenerateSuggestions) {
                val generatedFilterSuggestions = repository.generateSuggestions(localIdListResponse, query)
                if (generatedFilterSuggestions != null && !generatedFilterSuggestions.isEmpty()) {
                    // Suggestions are ordered by relevance descending, then count descending, then
                    // class name and value ascending, so ties get a fixed order.
                    val orderedSuggestions = generatedFilterSuggestions.sortedWith { o1, o2 ->

                        val sortRelevance = java.lang.Float.compare(o2.relevance, o1.relevance)
                        if (sortRelevance != 0) return@sortedWith sortRelevance

                        val sortCount = java.lang.Long.compare(o2.count, o1.count)
                        if (sortCount != 0) return@sortedWith sortCount

                        val sortType = o1.javaClass.simpleName.compareTo(o2.javaClass.simpleName)
                        if (sortType != 0) return@sortedWith sortType

                        return@sortedWith o1.value.compareTo(o2.value)
                    }

                    val oldIdListResponse: IdListResponse = localIdListResponse
                    // Rebuilt only when suggestions exist, to carry them. Ids, total and start
                    // index are kept.
                    localIdListResponse = SearchIdListAnswer.builder()
                        .contents(CollectionUtils.asIdObjectList(oldIdListResponse.ids))
                        .numFound(oldIdListResponse.totalCount)
                        .startIndex(oldIdListResponse.startIndex)
                        .filterSuggestions(orderedSuggestions)
                        .build()
                }
            }
        }

        return localIdListResponse
    }

    private fun queryLocalIds(query: SyncEngineObjectStoreQuery?): IdListResponse {
        return syncEngineStore?.queryLocalIds(query) ?: IdListResponse.Simple(emptyList(), 0, 0, 0)
    }

    /**
     * Runs a query against the object store.
     * @return The query results, or an empty list if the store is not available.
     */
    public fun query(query: SyncEngineObjectStoreQuery?): List<SyncEngineObjectStoreQueryResult> {
        return syncEngineStore?.query(query) ?: emptyList()
    }

    /**
     * Load ALL local ids in database. This can be a resource heavy call, use with care!
     * @return A List of local ids.
     */
    public fun loadLocalIds(): List<String> {
        return syncEngineStore?.getLocalIds() ?: emptyList()
    }

    /**
     * Load ALL backend ids in database. This can be a resource heavy call, use with care!
     * @return A List of backend ids.
     */
    public fun loadBackendIds(): List<String> {
        return syncEngineStore?.getBackendIds() ?: emptyList()
    }

    /**
     * Load all full object JSONs for the provided backend ids.
     * No ids load nothing (the store would read an empty list as no filter).
     * @return A List of [SyncDatabaseObject]s.
     */
    public fun loadJsonsByBackendIds(backendIds: List<String>, skipDeleted: Boolean): List<SyncDatabaseObject> {
        if (backendIds.isEmpty()) return emptyList()
        return syncEngineStore?.getObjectsByBackendIds(backendIds, !skipDeleted) ?: emptyList()
    }

    /**
     * Load all object snippet JSONs for the provided backend ids.
     * No ids load nothing (the store would read an empty list as no filter).
     * @return A List of [SyncDatabaseObject]s.
     */
    public fun loadSnippetsJsonsByBackendIds(backendIds: List<String>, skipDeleted: Boolean): List<SyncDatabaseObject> {
        if (backendIds.isEmpty()) return emptyList()
        return syncEngineStore?.getSnippetObjectsByBackendIds(backendIds, !skipDeleted) ?: emptyList()
    }

    /**
     * Load all full object JSONs for the provided local ids.
     * No ids load nothing (the store would read an empty list as no filter).
     * @return A List of [SyncDatabaseObject]s.
     */
    public fun loadJsonsByLocalIds(localIds: List<String>, skipDeleted: Boolean): List<SyncDatabaseObject> {
        if (localIds.isEmpty()) return emptyList()
        return syncEngineStore?.getObjectsByLocalIds(localIds, !skipDeleted) ?: ArrayList()
    }

    /**
     * Load all object snippet JSONs for the provided local ids.
     * No ids load nothing (the store would read an empty list as no filter).
     * @return A List of [SyncDatabaseObject]s.
     */
    public fun loadSnippetsJsonsByLocalIds(localIds: List<String>, skipDeleted: Boolean): List<SyncDatabaseObject> {
        if (localIds.isEmpty()) return emptyList()
        return syncEngineStore?.getSnippetObjectsByLocalIds(localIds, !skipDeleted) ?: emptyList()
    }

    /**
     * Checks if a back end id is present in the database.
     * @param backendId A backend id.
     * @return `true` if the id is present in the database, `false` otherwise.
     */
    public fun containsBackendId(backendId: String): Boolean {
        return syncEngineStore?.hasBackendId(backendId) ?: false
    }

    /**
     * Maps a list of backend ids to their local ids.
     * @param backendIds The list of backend ids.
     * @return A Map with the backend ids as keys and the local ids as values.
     */
    public fun mapBackendIdsToLocalIds(backendIds: List<String>): Map<String, String> {
        return syncEngineStore?.getMappedLocalIds(backendIds)?.mapNotNull { (id, mapped) -> mapped?.let { id to it } }?.toMap() ?: emptyMap()
    }

    /**
     * Maps a backend id to its local id.
     * @param backendId A backend id.
     * @return The local id for the backend id or null.
     */
    public fun mapBackendIdToLocalId(backendId: String): String? {
        return mapBackendIdsToLocalIds(listOf(backendId))[backendId]
    }

    /**
     * Maps a list of local ids to their backend ids.
     * @param localIds The list of local ids.
     * @return A Map with the local ids as keys and the backend ids as values.
     */
    public fun mapLocalIdsToBackendIds(localIds: List<String>): Map<String, String> {
        return syncEngineStore?.getMappedBackendIds(localIds)?.mapNotNull { (id, mapped) -> mapped?.let { id to it } }?.toMap() ?: emptyMap()
    }

    /**
     * Load all unsynchronized object ids.
     * @return A List of object ids with unsynchronized data.
     */
    public fun loadUnsyncedObjectIds(): List<String> {
        return syncEngineStore?.getUnsyncedObjectIds() ?: emptyList()
    }

    /**
     * This method will update the back end id of an object
     * @param id The old id
     * @param newId The new id which will be set
     * @return `true` if an object with the old id was found and updated, `false` otherwise.
     */
    public fun updateSyncObjectId(id: String, newId: String): Boolean {
        return syncEngineStore?.updateSyncObjectBackendId(id, newId) ?: false
    }

    /**
     * Method to load the local ids of media of a type, optionally for a parent.
     * @return A List of media local ids.
     */
    public fun loadMediaLocalIds(type: SyncMedia.Type, parentId: String?): List<String> {
        return syncEngineStore?.getMediaLocalIds(type, parentId) ?: emptyList()
    }

    public fun loadMediaBackendIds(type: SyncMedia.Type): List<String> {
        return syncEngineStore?.getMediaBackendIds(type, null) ?: emptyList()
    }

    public fun getMedia(id: String): SyncMedia? {
        return syncEngineStore?.getMedia(id)
    }

    public fun getMediaByBackendId(imageId: String): List<SyncMedia> {
        return syncEngineStore?.getMediaByBackendId(imageId) ?: emptyList()
    }

    /**
     * Updates the sync state of a single object in the database.
     *
     * @param localId The local id of the object.
     * @param newState The new state of the object.
     *
     * @return `true` upon success, `false` otherwise
     */
    public fun updateSyncObjectState(localId: String, newState: SyncObject.State): Boolean {
        val syncEngineStore = syncEngineStore ?: return false
        val success = syncEngineStore.updateSyncObjectState(localId, newState)
        if (success) {
            objectListener?.onUpdateObjectState(repository.type, newState)
        }
        return success
    }

    /**
     * Method to restore (un-delete) objects.
     * @param localIds The objects to restore.
     * @return `true` if the delete flag for the objects could be removed and the object state
     * was resetted successfully, `false` otherwise.
     */
    public fun restoreObjects(localIds: List<String>): Boolean {
        return syncEngineStore?.restoreObjects(localIds) ?: false
    }

    /**
     * Update an object in the local database using the provided local id.
     *
     * @param localId The local id of the object to update.
     * @param json The new object json.
     * @param snippetJson The new snippet json.
     * @return The updated json or `null` if storing failed.
     * @throws RuntimeException if one of the jsons has no localId.
     */
    public fun update(localId: String, json: ObjectNode, snippetJson: ObjectNode): ObjectNode? {
        val syncEngineStore = syncEngineStore ?: return null

        // Both jsons must carry a localId. This is checked before any store write and throws.
        if (json.path("localId").textValue() == null || snippetJson.path("localId").textValue() == null) {
            repository.syncLogger.e(SyncEngine::class.java.simpleName, "localId must not be null")
            throw RuntimeException("localId must not be null")
        }

        val success = syncEngineStore.updateObject(localId, json, snippetJson, TimestampUtils.iso8601Timestamp())
        if (success) {
            objectListener?.onUpdateObject(repository.type, json)
            return json
        }

        return null
    }

    /**
     * Updates the json for a media id.
     *
     * @param id The media id.
     * @param json The new json.
     *
     * @return The json on success, null if anything goes wrong
     */
    public fun updateMedia(id: String, json: ObjectNode): ObjectNode? {
        val syncEngineStore = syncEngineStore ?: return null
        // Puts the media back to State.NEW, the state the media sync uploads.
        return if (syncEngineStore.updateMedia(id, null, json, SyncMedia.State.NEW, TimestampUtils.iso8601Timestamp())) json else null
    }

    /**
     * Delete media with the provided id.
     *
     * @param id The local or backend id of the image to delete.
     *
     * @return `true` on success, `false` otherwise.
     */
    public fun deleteMedia(id: String, parentId: String?): Boolean {
        val syncEngineStore = syncEngineStore ?: return false
        return syncEngineStore.deleteMedia(id, parentId)
    }

    /**
     * Checks if there are unused media and blobs in the database and removes them.
     */
    public fun deleteUnusedMediaAndBlobs() {
        syncEngineStore?.deleteUnusedMediaAndBlobs()
    }

    /**
     * Create a binary blob and associate it with the specified parent object.
     *
     * @param parentId The parent id for the blob. This has to be the backendId if the parent object has been synchronized, or the localId for unsynced parents.
     * @param key A String identifying the blob. This string is under full control of the caller.
     * @param metadata A custom json object associated with the blob.
     * @param data A stream to the byte data to be stored in the database.
     *
     * @return `true` on success, `false` otherwise.
     */
    public fun createBlob(parentId: String, key: String, metadata: ObjectNode, data: InputStream): Boolean {
        return syncEngineStore?.addBlob(parentId, key, metadata, data, TimestampUtils.iso8601Timestamp()) ?: false
    }

    /**
     * Delete a binary blob by its parentId and key.
     *
     * @param parentId The parent id for the blob. This has to be the backendId if the parent object has been synchronized, or the localId for unsynced parents.
     * @param key A String identifying the blob.
     *
     * @return `true` on success, `false` otherwise.
     */
    public fun deleteBlob(parentId: String, key: String): Boolean {
        return syncEngineStore?.deleteBlob(parentId, key) ?: false
    }

    /**
     * Get a binary blob by its parentId and key.
     *
     * @param parentId The parent id for the blob. This has to be the backendId if the parent object has been synchronized, or the localId for unsynced parents.
     * @param key A String identifying the blob.
     *
     * @return The [SyncBlob] matching the provided params, or null if none was found.
     */
    public fun getBlob(parentId: String, key: String): SyncBlob? {
        return syncEngineStore?.getBlob(parentId, key)
    }

    /**
     * Get a Timestamp from the settings store.
     *
     * @param key The [SyncTimestamp] to get.
     * @return The timestamp as a String or null if not found.
     */
    public fun getTimestamp(key: SyncTimestamp): String? {
        return syncEngineStore?.getTimestamp(key.rawValue)
    }

    /**
     * Put a Timestamp into the settings store.
     *
     * @param key The [SyncTimestamp] to store.
     * @param time The timestamp value to store as String.
     *
     * @return `true` on success, `false` otherwise.
     */
    public fun putTimestamp(key: SyncTimestamp, time: String?): Boolean {
        return syncEngineStore?.putTimestamp(key.rawValue, time) ?: false
    }

    /**
     * Get an integer value stored in the database.
     *
     * @param setting The key to read.
     * @param def The default value to return if anything goes wrong.
     *
     * @return The stored integer value, or `def` if anything went wrong.
     */
    private fun getInt(setting: SyncSettingsKey, def: Int): Int {
        return syncEngineStore?.getInt(setting.rawValue, def) ?: def
    }

    /**
     * Get a string value stored in the database.
     *
     * @param setting The key to read.
     *
     * @return The stored string value, or `null` if anything went wrong.
     */
    private fun getString(setting: SyncSettingsKey): String? {
        return syncEngineStore?.getString(setting.rawValue)
    }

    /**
     * Put an integer value stored in the database.
     *
     * @param setting The key to store.
     * @param value The integer value to store.
     *
     * @return `true` on success, `false` otherwise.
     */
    private fun putInt(setting: SyncSettingsKey, value: Int): Boolean {
        return syncEngineStore?.putInt(setting.rawValue, value) ?: false
    }

    /**
     * Put a string value stored in the database.
     *
     * @param setting The key to store.
     * @param value The string value to store.
     *
     * @return `true` on success, `false` otherwise.
     */
    private fun putString(setting: SyncSettingsKey, value: String?): Boolean {
        return syncEngineStore?.putString(setting.rawValue, value) ?: false
    }

    /**
     * Remove any value stored for the provided key.
     *
     * @param setting The key to delete all associated values from.
     *
     * @return `true` on success, `false` otherwise.
     */
    private fun remove(setting: SyncSettingsKey): Boolean {
        return syncEngineStore?.removeSetting(setting.rawValue) ?: false
    }

    /**
     * Methods to add objects to the queue.
     *
     * @param objects The objects to add.
     *
     * @return `true` on success, `false` otherwise.
     */
    public fun addObjectsToQueue(objects: List<FifoQueueObject>): Boolean {
        return syncEngineStore?.addObjectsToQueue(objects) ?: false
    }

    /**
     * Method to handle the queue for a specified [SyncEngineQueueStore.Tag].
     *
     * @param tag The tag to identify the queue objects.
     */
    private fun handleSyncQueue(tag: SyncEngineQueueStore.Tag): SyncError? {
        // A missing store counts as an error here, unlike the read methods, which return empty
        // values.
        val queueStore = syncEngineStore ?: return SyncError.UNKNOWN_ERROR
        val engineQueueObjects = queueStore.getObjectsFromQueue(tag)

        // An empty queue returns before the cancel check.
        if (engineQueueObjects.isEmpty()) {
            return null
        }

        if (syncCancelled.get()) {
            return SyncError.SYNC_CANCELLED
        }

        // Insertion order keeps keys in the order their first entry came out of the queue, and
        // each key's objects in queue order.
        val keyHandlersMap: MutableMap<String, MutableList<ObjectNode>> = LinkedHashMap()

        // remapping to a structure where we can call the handler once per key with all
        // associated objects
        for (obj in engineQueueObjects) {

            val nodes: MutableList<ObjectNode> = keyHandlersMap[obj.key] ?: ArrayList()

            // A null json becomes an empty object, so the handler still gets one node per queued
            // entry.
            val arg: ObjectNode = obj.json ?: ObjectMappers.getSharedMapper().createObjectNode()

            nodes.add(arg)

            keyHandlersMap[obj.key] = nodes
        }

        val iterator: MutableIterator<Map.Entry<String, MutableList<ObjectNode>>> = keyHandlersMap.iterator()

        while (iterator.hasNext()) {
            val entry: Map.Entry<String, List<ObjectNode>> = iterator.next()
            val key: String = entry.key
            val objects: List<ObjectNode> = entry.value

            val error = repository.handleQueue(tag, key, objects)

            if (error != null) {

                // Entries for this key stay queued and are handed over again on a later run.
                if (error == SyncError.QUEUE_FAILED_CONTINUE_SYNC) {
                    continue
                }

                // QUEUE_FAILED_CONTINUE_SYNC_CLEAR_KEY falls through and drops the key's entries.
                // Any other error leaves them and all remaining keys queued.
                if (error != SyncError.QUEUE_FAILED_CONTINUE_SYNC_CLEAR_KEY) {
                    return error
                }
            }

            // Checked before removal, so a cancelled run leaves the just-handled entries queued,
            // and they are handled again later.
            if (syncCancelled.get()) {
                return SyncError.SYNC_CANCELLED
            }

            queueStore.removeObjectsFromQueue(key, tag)
        }

        return null
    }

    /**
     * Processes all deleted objects: clears id mappings, deletes objects removed on the server locally
     * and deletes objects removed locally on the server.
     *
     * @param deletedLocallyAndRemotely The ids whose id mapping is cleared.
     * @param deletedRemoteObjectIds The ids which were deleted on the server and are deleted locally.
     * @param deletedLocalObjectIds The ids which were deleted locally and are deleted on the server.
     *
     * @return An error code representing the error that occurred, or null.
     */
    private fun processDeletedObjects(
        deletedLocallyAndRemotely: Set<String>,
        deletedRemoteObjectIds: Set<String>,
        deletedLocalObjectIds: Set<String>
    ): SyncError? {
        val objectStore = syncEngineStore ?: return SyncError.UNKNOWN_ERROR

        if (deletedLocallyAndRemotely.isEmpty() && deletedRemoteObjectIds.isEmpty() && deletedLocalObjectIds.isEmpty()) {
            return null
        }

        if (syncCancelled.get()) {
            return SyncError.SYNC_CANCELLED
        }

        repository.syncLogger.d(
            SyncEngine::class.java.simpleName,
            "${repository.type}: Deleting ${deletedLocalObjectIds.size} (localIdsRemoved) objects on the server. "
                    + "Deleting ${deletedRemoteObjectIds.size} (serverIdsRemoved) object locally, and clearing "
                    + "${deletedLocallyAndRemotely.size} (deletedLocallyAndRemotelyIds) ids which were already removed locally and remotely"
        )

        // remove id mappings
        if (deletedLocallyAndRemotely.isNotEmpty()) {
            // Mappings of ids removed on both sides are cleared first.
            objectStore.removeValuesForKeys(deletedLocallyAndRemotely.toList())
        }

        if (deletedRemoteObjectIds.isNotEmpty()) {
            val backendIds = deletedRemoteObjectIds.toList()
            // Local objects and media are only deleted when clearing the mapping reports success.
            // Their delete records are dropped too, so these ids are not sent to the server later.
            if (objectStore.removeValuesForKeys(backendIds)) {
                objectStore.deleteObjectsAndRelatedMediaByBackendIds(backendIds)
                objectStore.removeRecentlyLocalDeletedIds(backendIds)
            }
        }

        deletedLocalObjectIds.forEach { localIdRemoved ->
            val deleteObject = objectStore.getDeletedSyncObject(localIdRemoved)
            // The stored json of the deleted object, when still present, goes along with the
            // server delete.
            val data = repository.deleteObjectOnServer(localIdRemoved, deleteObject?.localJson)
            if (data.error != null) {
                // With CONTINUE_WITH_OBJECT_ERROR the delete record and mapping stay, so the id
                // counts as a local delete again next run. Any other error aborts the remaining
                // deletes.
                if (data.error != SyncError.CONTINUE_WITH_OBJECT_ERROR) {
                    return data.error
                }
            } else {
                objectStore.removeRecentlyLocalDeletedId(localIdRemoved)
                // Clears the mapping under the id returned by the server, or under the passed id
                // when the response carries none.
                objectStore.removeValuesForKeys(listOf(data.data?.id ?: localIdRemoved))

                if (syncCancelled.get()) {
                    return SyncError.SYNC_CANCELLED
                }
            }
        }

        return null
    }

    public fun sync(trigger: SyncTrigger, syncMedia: Boolean): SyncError? {
        // Reset here, so a cancelSync() call made before sync() starts has no effect. Cancellation
        // is only checked between steps; a server call already running completes.
        syncCancelled.set(false)

        if (!repository.syncShouldStart(trigger)) {
            repository.syncLogger.d(SyncEngine::class.java.simpleName, "${repository.type}: Sync start aborted")
            return SyncError.START_ABORTED
        }

        repository.syncLogger.d(SyncEngine::class.java.simpleName, "${repository.type}: Sync started")

        val timeStampNow = System.currentTimeMillis()
        // The process id, so every run in the same process passes the same value.
        val runId = Process.myPid()

        // From here on every exit path reports syncDidFinish with the same runId and trigger.
        repository.syncDidStart(runId, trigger)

        // make sure at least 5 seconds have passed since the last sync
        val lastSyncTimestamp = getTimestamp(SyncTimestamp.LAST_SYNC_WITH_SERVER)
        // On the first run the timestamp is stored right away and stays even if this run fails.
        if (lastSyncTimestamp == null) {
            putTimestamp(SyncTimestamp.LAST_SYNC_WITH_SERVER, TimestampUtils.iso8601Timestamp(timeStampNow))
        } else {
            val lastSyncTimeStampFinish = TimestampUtils.millisFromIso8601Timestamp(lastSyncTimestamp)

            // The stored value is the start time of the last successful run. Example: stored 2000
            // ms before now gives delta 1000, so the thread sleeps 4000 ms and work starts 6 s
            // after that start. An interrupt only skips the wait.
            val delta = timeStampNow - lastSyncTimeStampFinish - 1000
            val minDelta: Long = TimeUnit.SECONDS.toMillis(5)
            if (delta < minDelta) {
                // has not been 5 seconds since the last sync
                try {
                    Thread.sleep(minDelta - delta)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }

        // BEFORE queue entries run ahead of the object sync; a failure there skips the whole sync.
        var error: SyncError? = handleSyncQueue(SyncEngineQueueStore.Tag.BEFORE)
        if (error != null) {
            repository.syncDidFinish(runId, trigger, error)
            return error
        }

        error = syncObjects()
        if (error != null) {
            repository.syncDidFinish(runId, trigger, error)
            return error
        }

        if (syncMedia) {
            var shouldSync = false

            // syncImages and syncDocuments return NEEDS_RESYNC whenever at least one unsynced id
            // existed, even if every item was skipped or kept after CONTINUE_WITH_OBJECT_ERROR.
            error = syncImages()
            if (error != null) {
                if (error == SyncError.NEEDS_RESYNC) {
                    // we need to resync objects after syncing images
                    shouldSync = true
                } else {
                    repository.syncDidFinish(runId, trigger, error)
                    return error
                }
            }

            error = syncDocuments()
            if (error != null) {
                if (error == SyncError.NEEDS_RESYNC) {
                    // we need to resync objects after syncing documents
                    shouldSync = true
                } else {
                    repository.syncDidFinish(runId, trigger, error)
                    return error
                }
            }

            // we need to sync all ids again, to make sure the id changes from the media are also
            // reflected locally
            if (shouldSync) {
                try {
                    // Fixed 5 s pause before the second object sync; an interrupt only cuts it
                    // short.
                    Thread.sleep(5000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                error = syncObjects()
                if (error != null) {
                    repository.syncDidFinish(runId, trigger, error)
                    return error
                }
            }
        }

        error = handleSyncQueue(SyncEngineQueueStore.Tag.AFTER)
        if (error != null) {
            repository.syncDidFinish(runId, trigger, error)
            return error
        }
        // Written only after every step succeeded, and with this run's start time, so the next run
        // measures its pause from that start.
        putTimestamp(SyncTimestamp.LAST_SYNC_WITH_SERVER, TimestampUtils.iso8601Timestamp(timeStampNow))
        repository.syncDidFinish(runId, trigger, null)

        return null
    }

    private fun syncImages(): SyncError? {
        val objectStore = syncEngineStore ?: return SyncError.UNKNOWN_ERROR

        // ######## IMAGES SYNC ########
        val idsToSync = objectStore.getUnsyncedMediaIds(SyncMedia.Type.IMAGE)
        repository.syncLogger.d(SyncEngine::class.java.simpleName, "${repository.type}: ${idsToSync.size} image ids to sync")
        if (idsToSync.isEmpty()) {
            return null
        }

        idsToSync.forEach { imageId ->
            val syncImage = objectStore.getMedia(imageId)

            // Ids whose media is gone or is of another type are skipped without error.
            if (syncImage == null || syncImage.type != SyncMedia.Type.IMAGE) {
                return@forEach
            }

            // Check what we need to do
            when (syncImage.state) {
                // Before upload, the parent's backend id is recorded as recently updated, but only
                // when exactly one mapping exists. This keeps a server delete of the parent from
                // being applied for 5 minutes.
                SyncMedia.State.NEW -> {

                    if (syncImage.json.size() == 0) {
                        repository.syncLogger.e(SyncEngine::class.java.simpleName, "${repository.type}: found broken image with state NEW: json and/or timestamp missing -> skip")
                        return@forEach
                    } else {
                        // The whole file is read into memory; unreadable data skips the item and
                        // leaves it NEW.
                        val dataAsBytes = StreamUtils.getBytesFromUri(
                            context,
                            Uri.parse(syncImage.dataUri)
                        )
                        if (dataAsBytes == null) {
                            repository.syncLogger.e(SyncEngine::class.java.simpleName, "${repository.type}: failed to read image-data for image with state NEW: -> skip")
                            return@forEach
                        } else {

                            // don't fetch these objects from the server, they'll have been sync'd
                            // at this stage, and have been accounted for before leaving for the
                            // server
                            RepositoryManager.instance(context)
                                .mapLocalIdsToBackendIdsOrFail(listOf(syncImage.parentId))
                                ?.takeIf { it.size == 1 }
                                ?.let { backendIdList -> objectStore.addUpdatedId(backendIdList[0]) }

                            // image was not uploaded yet
                            val data = repository.createImageOnServer(
                                syncImage.parentId,
                                syncImage.json,
                                dataAsBytes,
                                syncImage.timestamp
                            )
                            if (data.error != null) {
                                when (data.error) {
                                    // The item is left unchanged and the loop moves on.
                                    SyncError.CONTINUE_WITH_OBJECT_ERROR -> {
                                    }
                                    SyncError.CONTINUE_BUT_REMOVE_OBJECT -> {
                                        // repository signals error, remove image object
                                        repository.syncLogger.e(
                                            SyncEngine::class.java.simpleName,
                                            "${repository.type}: Upload for image $imageId failed with an unrecoverable error, removing it"
                                        )
                                        // Only the local media is removed; its parent object is
                                        // left as is.
                                        objectStore.deleteMedia(imageId, null)
                                        return@forEach
                                    }
                                    else -> {
                                        // Any other error stops media sync and the whole sync run.
                                        return data.error
                                    }
                                }
                            } else {
                                // On success the media gets its backend id and the server json,
                                // and moves to SYNCED. A response without error and without data
                                // leaves it unchanged.
                                if (data.data != null) {
                                    objectStore.updateMedia(
                                        syncImage.localId,
                                        data.data.id,
                                        data.data.json,
                                        SyncMedia.State.SYNCED,
                                        TimestampUtils.iso8601Timestamp()
                                    )
                                }
                                if (syncCancelled.get()) {
                                    return SyncError.SYNC_CANCELLED
                                }
                            }
                        }
                    }
                }
                SyncMedia.State.SYNCED -> {
                    repository.syncLogger.d(SyncEngine::class.java.simpleName, "${repository.type}: Error: this should not happen: trying to sync image with state SYNCED")
                }
                else -> {
                }
            }
        }

        // Returned whenever the id list was non-empty, so objects are synced again to pick up the
        // id changes.
        return SyncError.NEEDS_RESYNC
    }

    /**
     * Same flow as syncImages, for DOCUMENT media.
     */
    private fun syncDocuments(): SyncError? {
        val objectStore = syncEngineStore ?: return SyncError.UNKNOWN_ERROR

        // ######## DOCUMENTS SYNC ########
        val idsToSync = objectStore.getUnsyncedMediaIds(SyncMedia.Type.DOCUMENT)
        repository.syncLogger.d(SyncEngine::class.java.simpleName, "${repository.type}: ${idsToSync.size} document ids to sync")
        if (idsToSync.isEmpty()) {
            return null
        }

        idsToSync.forEach { documentId: String ->
            val syncDocument = objectStore.getMedia(documentId)

            if (syncDocument == null || syncDocument.type != SyncMedia.Type.DOCUMENT) {
                return@forEach
            }

            // Check what we need to do
            when (syncDocument.state) {
                SyncMedia.State.NEW -> {

                    if (syncDocument.json.size() == 0) {
                        repository.syncLogger.e(SyncEngine::class.java.simpleName, "${repository.type}: found broken document with state NEW: json and/or timestamp missing -> skip")
                        return@forEach
                    } else {
                        val dataAsBytes = StreamUtils.getBytesFromUri(
                            context,
                            Uri.parse(syncDocument.dataUri)
                        )
                        if (dataAsBytes == null) {
                            repository.syncLogger.e(SyncEngine::class.java.simpleName, "${repository.type}: failed to read document-data for document with state NEW: -> skip")
                            return@forEach
                        } else {

                            // don't fetch these objects from the server, they'll have been sync'd
                            // at this stage, and have been accounted for before leaving for the
                            // server
                            RepositoryManager.instance(context)
                                .mapLocalIdsToBackendIdsOrFail(listOf(syncDocument.parentId))
                                ?.takeIf { it.size == 1 }
                                ?.let { backendIdList -> objectStore.addUpdatedId(backendIdList[0]) }

                            // document was not uploaded yet
                            val data = repository.createDocumentOnServer(
                                syncDocument.parentId,
                                syncDocument.json,
                                dataAsBytes,
                                syncDocument.timestamp
                            )
                            if (data.error != null) {
                                when (data.error) {
                                    SyncError.CONTINUE_WITH_OBJECT_ERROR -> {
                                    }
                                    SyncError.CONTINUE_BUT_REMOVE_OBJECT -> {
                                        // repository signals error, remove document object
                                        repository.syncLogger.e(
                                            SyncEngine::class.java.simpleName,
                                            "${repository.type}: Upload for image $documentId failed with an unrecoverable error, removing it"
                                        )
                                        objectStore.deleteMedia(documentId, null)
                                        return@forEach
                                    }
                                    else -> {
                                        return data.error
                                    }
                                }
                            } else {
                                if (data.data != null) {
                                    objectStore.updateMedia(
                                        syncDocument.localId,
                                        data.data.id,
                                        data.data.json,
                                        SyncMedia.State.SYNCED,
                                        TimestampUtils.iso8601Timestamp()
                                    )
                                }
                                if (syncCancelled.get()) {
                                    return SyncError.SYNC_CANCELLED
                                }
                            }
                        }
                    }
                }
                SyncMedia.State.SYNCED -> {
                    repository.syncLogger.e(SyncEngine::class.java.simpleName, "${repository.type}: Error: this should not happen: trying to sync image with state SYNCED")
                }
                else -> {
                }
            }
        }

        // Returned whenever the id list was non-empty, so objects are synced again.
        return SyncError.NEEDS_RESYNC
    }

    private fun syncObjects(): SyncError? {
        val objectStore = syncEngineStore ?: return SyncError.UNKNOWN_ERROR

        // ######### OBJECT SYNC ########

        val data = repository.fetchAllIds()

        // A failed id fetch aborts before anything local is touched.
        if (data.error != null) {
            return data.error
        }

        if (data.data == null) {
            return SyncError.UNKNOWN_ERROR
        }

        if (syncCancelled.get()) {
            return SyncError.SYNC_CANCELLED
        }

        repository.syncLogger.d(SyncEngine::class.java.simpleName, "${repository.type}: syncDataServerIds size: ${data.data.size}")
        // Repositories allowing empty lists skip the guard and never update LAST_COUNT_SERVER_IDS.
        if (!repository.allowEmptyIdListFromServer()) {
            if (!checkIfServerIdsAreCorrect(data.data)) {
                return SyncError.UNKNOWN_ERROR
            }
        }

        val baseIdsRaw = objectStore.getKeyValuePairs()
        val baseIds = LinkedHashMap<String, String>()
        baseIdsRaw.forEach { pair ->
            baseIds[pair.key] = pair.value
        }

        val localIdsRaw = objectStore.getLocalSyncIds()
        val localIds = LinkedHashMap<String, String>()
        localIdsRaw.forEach { obj ->
            localIds[obj.id] = obj.timestamp
        }

        val serverIdsRaw = data.data
        val serverIds = LinkedHashMap<String, String>()
        serverIdsRaw.forEach { obj -> serverIds[obj.id] = obj.timestamp }

        // Getting all data together
        repository.syncLogger.d(SyncEngine::class.java.simpleName, "${repository.type}: baseIds size: ${baseIds.size}")
        repository.syncLogger.d(SyncEngine::class.java.simpleName, "${repository.type}: localIds size: ${localIds.size}")
        repository.syncLogger.d(SyncEngine::class.java.simpleName, "${repository.type}: serverIds size: ${serverIds.size}")

        // Both diffs compare a current id-to-timestamp map against the base map of last-synced
        // timestamps, so an id unchanged since the last successful store produces no work.
        val serverChanges = extractSyncIdsFromIdTimestampList(serverIds, baseIds)
        val localChanges = extractSyncIdsFromIdTimestampList(localIds, baseIds)

        val serverIdsAdded = serverChanges.first
        // Ids flagged forceUpdate are fetched again even when their timestamp matches the base.
        serverIdsAdded.addAll(data.data.filter { it.forceUpdate }.mapNotNull { it.id }.toSet())
        val serverIdsRemoved = serverChanges.second
        val localIdsAdded = localChanges.first
        val localIdsRemoved = localChanges.second

        // For ids deleted locally but changed on the server, one side must win. Either the remote
        // change is dropped and the delete goes through, or the local delete is dropped and the
        // server version is fetched again.
        if (repository.prioritizeLocalDeletesOverRemoteUpdates()) {
            serverIdsAdded.removeAll(localIdsRemoved)
        } else {
            localIdsRemoved.removeAll(serverIdsAdded)
        }

        // Updated-id records expire after 5 minutes. The rest shield their ids from server deletes
        // below.
        objectStore.removeRecentlyUpdatedIds(TimeUnit.MINUTES.toMillis(5))
        val recentlyUpdatedLocalIds = objectStore.recentlyUpdatedIds().toMutableSet()

        // A locally deleted id is not shielded, so its removal can still reach the delete step.
        recentlyUpdatedLocalIds.removeAll(localIdsRemoved)

        // Local delete records are kept for 90 days. Only ids still recorded there count as local
        // deletes. An id that vanished locally without a record is dropped from localIdsRemoved:
        // it is neither deleted on the server nor cleared from the base map.
        objectStore.removeRecentlyLocalDeletedIds(TimeUnit.DAYS.toMillis(90))
        val recentlyDeletedLocalIds: MutableSet<String> = objectStore.recentlyLocalDeletedIds().toMutableSet()
        localIdsRemoved.retainAll(recentlyDeletedLocalIds)

        // server deletes of recently updated objects are not applied
        val possiblyFalseDeletes = CollectionUtils.intersection(serverIdsRemoved, recentlyUpdatedLocalIds)
        // Example: an object uploaded a minute ago may still be missing from the server id list.
        // It stays local instead of being deleted.
        serverIdsRemoved.removeAll(possiblyFalseDeletes)

        // Only used for the log line below; server-deleted objects with pending media are still
        // deleted.
        val objectsWithUnsyncedMedia = objectStore.getParentIdsOfUnsyncedMedia().toMutableList()
        objectsWithUnsyncedMedia.retainAll(serverIdsRemoved)

        // Ids treated as possibly false deletes are not uploaded again in this run either.
        localIdsAdded.removeAll(possiblyFalseDeletes)

        if (possiblyFalseDeletes.size > 0) {
            repository.syncLogger.d(SyncEngine::class.java.simpleName, "${repository.type}: possibly false deletes for $possiblyFalseDeletes")
        }

        if (objectsWithUnsyncedMedia.size > 0) {
            repository.syncLogger.d(SyncEngine::class.java.simpleName, "${repository.type}: local objects are server-deleted but have unsynced images: $objectsWithUnsyncedMedia")
        }

        // Ids changed on both sides go to the three-way merge instead of a plain fetch or upload.
        val localIdsUpdated = CollectionUtils.intersection(localIdsAdded, serverIdsAdded)

        repository.syncLogger.d(
            SyncEngine::class.java.simpleName,
            "${repository.type}: ${serverIdsAdded.size} serverIdsAdded, " +
                "${serverIdsRemoved.size} serverIdsRemoved, " +
                "${localIdsAdded.size} localIdsAdded, " +
                "${localIdsRemoved.size} localIdsRemoved, " +
                "${localIdsUpdated.size} updatesWithConflicts, " +
                "${possiblyFalseDeletes.size} possiblyFalseDeletes"
        )

        // Handle added IDs
        val allRemoteObjectsMap = serverIds.keys
        // Remote-only changes: changed on the server and not locally.
        val idsAddedSubSet = CollectionUtils.subtraction(serverIdsAdded, localIdsAdded)
        // Steps run in a fixed order: remote-only fetches, local-only uploads, merges, then
        // deletes. CONTINUE_WITH_OBJECT_ERROR lets the next step run; any other error ends the
        // object sync.
        var errorSync = processRemoteOnlyUpdates(
            idsAddedSubSet,
            serverIds
        )
        if (errorSync != null && errorSync != SyncError.CONTINUE_WITH_OBJECT_ERROR) {
            return errorSync
        }

        // Handle locally created objects
        val idsToCreateRemotely =
            CollectionUtils.subtraction(localIdsAdded, allRemoteObjectsMap)

        // Locally changed ids absent from the server list are created there. Ids the server lists
        // but did not change are updated there.
        val idsToUpdateRemotely = CollectionUtils.subtraction(
            CollectionUtils.intersection(localIdsAdded, allRemoteObjectsMap),
            serverIdsAdded
        )
        // Filled by processLocalOnlyUpdates with the ids the server returned for created objects.
        val createdLocalIds: MutableSet<String> = LinkedHashSet()

        errorSync = processLocalOnlyUpdates(
            idsToCreateRemotely,
            idsToUpdateRemotely,
            createdLocalIds,
        )
        if (errorSync != null && errorSync != SyncError.CONTINUE_WITH_OBJECT_ERROR) {
            return errorSync
        }

        // Handle updated IDs
        errorSync = processRemoteAndLocalUpdates(
            localIdsUpdated,
            serverIds,
        )
        if (errorSync != null &&
            errorSync != SyncError.CONTINUE_WITH_OBJECT_ERROR
        ) {
            return errorSync
        }

        // Handle deleted objects
        val deletedLocallyAndRemotely: MutableSet<String> = CollectionUtils.intersection(serverIdsRemoved, localIdsRemoved).toMutableSet()
        // Removed ids lose their base entry once handled. Ids removed only on the server are deleted
        // locally, and ids removed only locally are deleted on the server. An id removed on both
        // sides only loses its base entry.
        val deletedRemoteObjectIds: MutableSet<String> = CollectionUtils.subtraction(serverIdsRemoved, localIdsRemoved)
        val deletedLocalObjectIds: MutableSet<String> = CollectionUtils.subtraction(localIdsRemoved, serverIdsRemoved)

        errorSync = processDeletedObjects(deletedLocallyAndRemotely, deletedRemoteObjectIds, deletedLocalObjectIds)
        if (errorSync != null) {
            return errorSync
        }

        // Created ids are now in the base map but not among the recently updated ids. If the next
        // id comparison ran before the server lists them, they would look removed on the server
        // and be deleted locally.
        if (createdLocalIds.isNotEmpty()) {
            waitForSolrIndex(createdLocalIds)
        }

        val baseIdsFinalRaw = objectStore.getKeyValuePairs()
        val baseIdsFinal = LinkedHashMap<String, String>()
        baseIdsFinalRaw.forEach { pair ->
            baseIdsFinal[pair.key] = pair.value
        }

        // With no base entries left, an empty server list is expected. The guard is reset:
        // LAST_COUNT_SERVER_IDS falls back to -1 and no grace period is pending.
        if (baseIdsFinal.isEmpty()) {
            remove(SyncSettingsKey.LAST_COUNT_SERVER_IDS)
            putTimestamp(SyncTimestamp.EMPTY_SERVER_IDS_FOUND, null)
        }

        return null
    }

    private fun queryLocalIdsWithGeoSpatialSorting(query: RepositoryQuery?): IdListResponse? {
        if (query?.mFilterQuery == null) {
            return null
        }
        val filterQuery: FilterQuery = query.mFilterQuery

        // Only sortedBy values containing "nearby" or "bboxcenter" are sorted here. Returning null
        // makes the caller use the plain store query.
        val sortedBy: String? = filterQuery.getStringValue("sortedBy")
        if (sortedBy.isNullOrEmpty()
            || !(sortedBy.contains("bboxcenter") || sortedBy.contains("nearby"))
        ) {
            return null
        }

        // We likely can sort the results geospatially
        val geoCenter: ApiLocation? = if (sortedBy.contains("nearby")) {
            // nearby wins if both are present. It needs both latitude and longitude; otherwise the
            // configured location source is asked, and a null location gives up on geo sorting.
            filterQuery.getDoubleValue(FilterQuery.ParameterName.LATITUDE.mRawValue, Double.NaN)
                .let { latitude ->
                    filterQuery.getDoubleValue(FilterQuery.ParameterName.LONGITUDE.mRawValue, Double.NaN)
                        .let { longitude ->
                            if (!latitude.isNaN() && !longitude.isNaN())
                                ApiLocation.builder()
                                    .latitude(latitude)
                                    .longitude(longitude)
                                    .build()
                            else
                                repository.oa.configuration.locationDataSource?.queryLocation()
                        }
                }
        } else if (sortedBy.contains("bboxcenter")) {
            filterQuery.boundingBox?.center
        } else {
            null
        }

        if (geoCenter == null) {
            return null
        }

        // Query DB without limit, then sort
        val syncDbResults = this.query(
            QueryConverter.asObjectStoreQuery(query)
                .newBuilder()
                .startIndex(-1)
                .count(-1)
                .selectedDoubleProperties(
                    HashSet<String>(
                        listOf(
                            "json.point[0]",
                            "json.point[1]"
                        )
                    )
                )
                .build()
        )

        val locationDistances: MutableList<Pair<String, Double>> = ArrayList()
        syncDbResults.forEach { result ->
            val localId: String? = result.getString("localId")
            if (localId == null) {
                // skip results without a local id
                return@forEach
            }

            // point holds longitude first, then latitude.
            val longitude: Double? = result.getDouble("json.point[0]")
            val latitude: Double? = result.getDouble("json.point[1]")

            // Add any invalid coordinates to the end
            if (longitude == null || latitude == null
                || longitude.isNaN() || latitude.isNaN()
            ) {
                locationDistances.add(Pair(localId, Double.MAX_VALUE))
                return@forEach
            }

            val location: ApiLocation = ApiLocation.builder().longitude(longitude).latitude(latitude).build()
            locationDistances.add(Pair(localId, geoCenter.distanceTo(location)))
        }

        // Sort them by distance. They can also all be Double.MAX_VALUE at this point!
        locationDistances.sortWith(Comparator<Pair<String, Double>> { o1, o2 -> return@Comparator java.lang.Double.compare(o1.second, o2.second) })
        // The sort is stable, so ids at equal distance keep store order.
        val locationDistancesSorted: List<String> = locationDistances.map { pair -> pair.first }

        // Extract matching subset for paging
        val size = locationDistancesSorted.size

        // A count of -1 means all. Example: 10 results, startIndex 8 and count 5 return ids 8 and
        // 9, with count 5 and total 10. A startIndex of 12 is clamped to 10 and returns no ids.
        var count: Int = if (query.mCount == -1) size else query.mCount
        if (count > size) count = size

        var startIndex: Int = if (query.mStartIndex != -1) query.mStartIndex else 0
        if (startIndex > size) startIndex = size

        val page = locationDistancesSorted.subList(startIndex, Math.min(startIndex + count, size))
        return IdListResponse.Simple(ids = page, totalCount = size, startIndex = startIndex, remaining = size - startIndex - page.size)
    }

    private fun checkIfServerIdsAreCorrect(serverIds: List<ResultIdObject>): Boolean {
        // -1 when never stored, so an empty list is accepted until a non-empty one has been
        // counted.
        val lastCount = getInt(SyncSettingsKey.LAST_COUNT_SERVER_IDS, -1)

        if (lastCount > 0 && serverIds.isEmpty()) {
            // An empty id list after a non-empty one may come from a fetch error,
            // so don't wipe out all local data right away: empty lists are ignored
            // for 10 minutes after the first one was seen.
            val key = SyncTimestamp.EMPTY_SERVER_IDS_FOUND
            val emptyListTimestamp = getTimestamp(SyncTimestamp.EMPTY_SERVER_IDS_FOUND)

            if (emptyListTimestamp == null) {
                putTimestamp(key, TimestampUtils.iso8601Timestamp())
                repository.syncLogger.e(SyncEngine::class.java.simpleName, "$LOG_TAG_SYNC_SERVERSTATE_IDS_VANISHED ${repository.type.mIdentifier}")
                repository.oa.configuration.logger.e(
                    LOG_TAG_SYNC_SERVERSTATE_IDS_VANISHED,
                    repository.type.mIdentifier
                )
                return false
            }

            // Example: with a stored count of 120, a first empty list at minute 0 is rejected and
            // stamped, and another at minute 9 is rejected. One at minute 11 is accepted, local
            // data follows it, and the count becomes 0.
            val timeStamp = TimestampUtils.millisFromIso8601Timestamp(emptyListTimestamp)
            val diff = System.currentTimeMillis() - timeStamp
            val interval = TimeUnit.MINUTES.toMillis(10)

            if (diff < interval) {
                // don't wipe stuff
                return false
            }
            // else, continue, and wipe
        }

        // Any accepted list, empty or not, becomes the new reference count and ends a pending
        // grace period. A later empty list starts a fresh 10 minutes.
        putInt(SyncSettingsKey.LAST_COUNT_SERVER_IDS, serverIds.size)
        putTimestamp(SyncTimestamp.EMPTY_SERVER_IDS_FOUND, null)
        return true
    }

    /**
     * Compares an id/timestamp map against the base map.
     *
     * @return The ids that were added or changed, and the ids that were removed.
     */
    private fun extractSyncIdsFromIdTimestampList(
        updatedIdsToExtractFrom: Map<String, String>,
        baseIds: Map<String, String>
    ): Pair<MutableSet<String>, MutableSet<String>> {
        // An id counts as added when it is new or its timestamp differs from the base, and as
        // removed when the base has it but the current map does not. Example: base {a: t1, b: t2}
        // and current {a: t3, c: t4} give added {a, c} and removed {b}.
        val addedIds: MutableSet<String> = LinkedHashSet()
        val removedIds: MutableSet<String> = LinkedHashSet()

        // Entries carrying the 0 ms timestamp are treated as unchanged: a new one is not added,
        // and one already in the base is neither added nor removed.
        val defaultTimestamp = TimestampUtils.iso8601Timestamp(0L)
        for ((key, value) in baseIds) {
            val updated = updatedIdsToExtractFrom[key]
            if (updated != null) {
                if (updated != value && updated != defaultTimestamp) {
                    addedIds.add(key)
                }
                continue
            }

            removedIds.add(key)
        }
        for ((key, value) in updatedIdsToExtractFrom) {
            if (!baseIds.containsKey(key)) {
                if (value != defaultTimestamp) {
                    addedIds.add(key)
                }
            }
        }

        return Pair(addedIds, removedIds)
    }

    /**
     * Maps a local id to its backend id.
     *
     * @param localId The local id.
     * @return The backend id for the local id or null.
     */
    public fun mapLocalIdToBackendId(localId: String): String? {
        return mapLocalIdsToBackendIds(listOf(localId))[localId]
    }

    public fun reset(): Boolean {
        return syncEngineStore?.resetAll(false) ?: false
    }

    public fun safeReset(): Boolean {
        return syncEngineStore?.resetAll(true) ?: false
    }

    /**
     * Performs a compaction on the database.
     */
    public fun compactDb() {
        syncEngineStore?.compactDb()
    }

    /**
     * Cancel any current sync that is running.
     */
    public fun cancelSync() {
        // Only sets the flag; the running sync stops at its next check and returns SYNC_CANCELLED.
        syncCancelled.set(true)
    }

    /**
     * Runs the given work in a database batch.
     * @param batchOp The [UnitOfWork] to run.
     */
    public fun inBatch(batchOp: UnitOfWork<*>) {
        syncEngineStore?.inBatch(batchOp)
    }

    /**
     * Waits until the newly created ids appear in the server id list, the timeout passes or fetching fails.
     *
     * @param localIdsToSkip The ids of the newly created objects.
     */
    private fun waitForSolrIndex(localIdsToSkip: Set<String>) {
        if (localIdsToSkip.isEmpty()) {
            return
        }

        // Polls every 5 s until all ids are listed. It gives up at the first check after more than
        // 30000 ms. Fetch errors, cancellation and interrupts end the wait without an error
        // result.
        val newlyCreatedIds: MutableSet<String> = localIdsToSkip.toMutableSet()
        val startMillis = System.currentTimeMillis()

        while (true) {
            // Check if all newly created ids have appeared in the solr index
            val serverIds = repository.fetchAllIds()
            if (serverIds.data == null || serverIds.error != null || syncCancelled.get()) {
                repository.syncLogger.e(SyncEngine::class.java.simpleName, "${repository.type}: Error: waitForSolrIndex aborted (timeout or error)")
                return
            }

            // subtract returns a new set; newlyCreatedIds never shrinks, so every round checks the
            // full set.
            newlyCreatedIds.subtract(serverIds.data.map { it.id }.toSet()).let { idDifference ->
                if (idDifference.isEmpty()) {
                    repository.syncLogger.d(SyncEngine::class.java.simpleName, "${repository.type}: All newly created ids are visible in the index, returning")
                    return
                }
            }

            // If not, wait some time and try again
            if (Math.abs(System.currentTimeMillis() - startMillis) > SOLR_INDEX_TIMEOUT_MILLIS) {
                repository.syncLogger.e(SyncEngine::class.java.simpleName, "${repository.type}: waitForSolrIndex: Newly created ids $localIdsToSkip did not appear in the Solr index after $SOLR_INDEX_TIMEOUT_MILLIS millis")
                return
            }

            try {
                Thread.sleep(5000)
            } catch (e: InterruptedException) {
                return
            }
        }
    }

    /**
     * Uploads objects that were only created or updated locally.
     *
     * @param createdLocalObjectIds The ids of locally created objects, which are created on the server.
     * @param updatedLocalObjectIds The ids of locally updated objects, which are updated on the server.
     * @param createdBackendIds Receives the backend ids of the objects created on the server.
     */
    private fun processLocalOnlyUpdates(
        createdLocalObjectIds: Set<String>,
        updatedLocalObjectIds: Set<String>,
        createdBackendIds: MutableSet<String>,
    ): SyncError? {
        val objectStore = syncEngineStore ?: return SyncError.UNKNOWN_ERROR

        if (createdLocalObjectIds.isEmpty() && updatedLocalObjectIds.isEmpty()) {
            repository.syncLogger.d(SyncEngine::class.java.simpleName, "${repository.type}: processLocalOnlyUpdates(): ${repository.type}: no local-only created or updated objects")
            return null
        }

        if (syncCancelled.get()) {
            return SyncError.SYNC_CANCELLED
        }

        repository.syncLogger.d(
            SyncEngine::class.java.simpleName,
            "${repository.type}: processLocalOnlyUpdates(): ${repository.type}: uploading $createdLocalObjectIds, updating $updatedLocalObjectIds"
        )
        // Creates and updates share one loop, chunked by objectsBatchSize().
        val ids = CollectionUtils.union(createdLocalObjectIds, updatedLocalObjectIds)
        for (chunkIds in CollectionUtils.splitBy(
            ids,
            repository.objectsBatchSize()
        )) {
            val objectDataMap = objectStore.getSyncObjects(chunkIds)

            val updatedObjects = mutableListOf<ResultObject>()
            for (id in chunkIds) {
                val objectData = objectDataMap[id]
                // A missing store entry skips the id. Its base entry is not written, so it shows
                // up as a local change again next run.
                if (objectData == null) {
                    repository.syncLogger.e(
                        SyncEngine::class.java.simpleName,
                        "${repository.type}: processLocalOnlyUpdates(): ObjectData not found for id: $id"
                    )
                    continue
                }

                val localId = objectData.localId

                val localObject = JsonWithTimestamp(objectData.localJson, objectData.localTimestamp)

                localObject.json.put("id", id)
                localObject.json.put("localId", localId)

                // update objects that exist on the server, create the others
                val isUpdate = updatedLocalObjectIds.contains(id)
                val data = if (isUpdate) {
                    // Recorded before the call, so for 5 minutes a server list missing this id
                    // does not delete it locally.
                    objectStore.addUpdatedId(id)
                    repository.updateObjectOnServer(
                        id,
                        localObject.json,
                        mutableListOf(),
                        localObject.timestamp
                    )
                } else {
                    repository.createObjectOnServer(localObject.json, localObject.timestamp)
                }

                val newObject = data.data

                if (data.error != null) {
                    when (data.error) {
                        SyncError.CONTINUE_WITH_OBJECT_ERROR -> {
                        }
                        // The base mapping is cleared first; the local object and its media are
                        // deleted only if that succeeds.
                        SyncError.CONTINUE_BUT_REMOVE_OBJECT -> {
                            // repository signals error, remove object
                            val removeIds = listOf(id)
                            if (objectStore.removeValuesForKeys(removeIds)) {
                                objectStore.deleteObjectsAndRelatedMediaByBackendIds(removeIds)
                            }
                        }
                        else -> {
                            return data.error
                        }
                    }
                } else {
                    // A success without an object counts as a failed upload and aborts.
                    if (newObject == null) {
                        return SyncError.CREATE_OR_UPDATE_ON_SERVER_FAILED
                    }

                    // keep the local id on the stored jsons
                    newObject.json.put("localId", localId)
                    newObject.snippetJson.put("localId", localId)
                    // Only created objects are waited for in the server id list afterwards.
                    if (!isUpdate) {
                        createdBackendIds.add(newObject.id)
                    }
                    updatedObjects.add(newObject)
                    // On cancel the loop stops, but objects the server already accepted are still
                    // stored below before returning.
                    if (syncCancelled.get()) {
                        break
                    }
                }
            }

            // Stores the server version and its timestamp as the new base, so the next diff sees
            // these ids unchanged.
            objectStore.inBatch {
                val updatedIds: MutableList<KeyValuePair> = mutableListOf()

                updatedObjects.forEach { objectData ->
                    val localId = objectData.json.path("localId").asText() ?: run {
                        return@forEach
                    }
                    objectStore.setSyncObject(
                        objectData.id,
                        localId,
                        objectData.json,
                        objectData.snippetJson,
                        objectData.timestamp,
                        objectData.json,
                        objectData.timestamp,
                    )
                    objectStore.deleteMediaByParentId(objectData.id, true)

                    updatedIds.add(KeyValuePair(objectData.id, objectData.timestamp))
                }
                objectStore.setKeyValuePairs(updatedIds)
            }
            if (syncCancelled.get()) {
                return SyncError.SYNC_CANCELLED
            }
        }

        return null
    }

    /**
     * Merges objects that were changed both locally and on the server and uploads the result.
     *
     * @param updatesWithConflicts The ids of the objects changed on both sides.
     * @param serverIdsMap The server timestamps by id.
     */
    private fun processRemoteAndLocalUpdates(
        updatesWithConflicts: Set<String>,
        serverIdsMap: Map<String, String>
    ): SyncError? {
        val objectStore = syncEngineStore ?: return SyncError.UNKNOWN_ERROR

        if (updatesWithConflicts.isEmpty()) {
            repository.syncLogger.d(SyncEngine::class.java.simpleName, "${repository.type}: processRemoteAndLocalUpdates(): ${repository.type}: no local-and-remote created or updated objects")
            return null
        }

        if (syncCancelled.get()) {
            return SyncError.SYNC_CANCELLED
        }

        for (objectKeyArray in CollectionUtils.splitBy(updatesWithConflicts, repository.objectsBatchSize())) {
            val objectDataMap = objectStore.getSyncObjects(objectKeyArray)
            repository.syncLogger.d(SyncEngine::class.java.simpleName,
                "${repository.type}: processRemoteAndLocalUpdates(): ${repository.type}: loaded SyncObjects: ${objectDataMap.keys} for IDS $objectKeyArray")

            repository.syncLogger.d(SyncEngine::class.java.simpleName,
                "${repository.type}: processRemoteAndLocalUpdates(): ${repository.type}: Fetching ${objectKeyArray.size} updated objects from server")
            val data = repository.fetchObjectsFromServer(objectKeyArray)
            // Timestamps are replaced with those from the id list, so stored base timestamps match
            // later id lists.
            val resolvedData = harmonizeTimestamps(data, serverIdsMap)

            if (resolvedData.error != null) {
                repository.syncLogger.d(SyncEngine::class.java.simpleName,
                    "${repository.type}: processRemoteAndLocalUpdates(): ${repository.type}: " +
                        "Fetch from server aborted, error: ${resolvedData.error.name}")
                return resolvedData.error
            }

            if (resolvedData.data == null) {
                repository.syncLogger.d(SyncEngine::class.java.simpleName,
                    "${repository.type}: processRemoteAndLocalUpdates(): ${repository.type}: " +
                        "Fetch from server aborted, resultObjects were null")
                return SyncError.UNKNOWN_ERROR
            }

            // index the fetched objects by id
            val resultObjectMap: MutableMap<String, ResultObject> = LinkedHashMap()
            resolvedData.data.forEach { obj ->
                resultObjectMap[obj.id] = obj
            }

            val updatedObjects = mutableListOf<ResultObject>()
            for (id in objectKeyArray) {
                val serverObject = resultObjectMap[id]

                if (serverObject == null) {
                    repository.syncLogger.d(SyncEngine::class.java.simpleName,
                        "${repository.type}: processRemoteAndLocalUpdates(): ${repository.type}: serverObject missing, id vanished -> ignoring $id")
                    // objects vanished from server, we probably requested an id which has been deleted meanwhile
                    // deletes are handled in another step.
                    continue
                }

                val localPrevious = objectDataMap[id]

                val serverCurrent = JsonWithTimestamp(
                    serverObject.json,
                    serverObject.timestamp
                )

                // Three-way merge inputs: the local json as edited, the last stored server copy as
                // base, and the fetched server version. The base is null when either its json or
                // its timestamp is missing.
                val updated = localPrevious?.let { JsonWithTimestamp(it.localJson, it.localTimestamp) }

                val base = localPrevious?.let {
                    it.serverJson?.let { json ->
                        it.serverTimestamp?.let { timestamp ->
                            JsonWithTimestamp(json, timestamp)
                        }
                    }
                }

                val rules: Map<String, MergeStrategy> = repository.mergeStrategies()

                val merged: MergeResult<ObjectNode> = JsonDiffTool.threeWayMerge(updated, base, serverCurrent, rules)

                // Used when no local entry exists. An id whose type is this repository's keeps
                // itself as localId; others get a fresh one.
                var localId: String? = localPrevious?.localId
                if (localId == null) {
                    localId = if (Repository.Type.fromId(id) == repository.type) { // id was pre-set
                        id
                    } else {
                        generateId(repository.type)
                    }
                }

                merged.json.put("id", id)
                merged.json.put("localId", localId)

                // Recorded before the upload, which shields the id from a server delete for 5
                // minutes.
                objectStore.addUpdatedId(id)
                val data = repository.updateObjectOnServer(id, merged.json, merged.patches, merged.timestamp)

                val newObject = data.data

                if (data.error != null) {
                    // Only CONTINUE_WITH_OBJECT_ERROR skips the id. Any other error, including
                    // CONTINUE_BUT_REMOVE_OBJECT, aborts the sync.
                    when (data.error) {
                        SyncError.CONTINUE_WITH_OBJECT_ERROR -> {

                        }
                        else -> {
                            return data.error
                        }
                    }
                } else {
                    if (newObject == null) {
                        return SyncError.CREATE_OR_UPDATE_ON_SERVER_FAILED
                    }

                    // keep the local id on the stored jsons
                    newObject.json.put("localId", localId)
                    newObject.snippetJson.put("localId", localId)
                    updatedObjects.add(newObject)
                    if (syncCancelled.get()) {
                        break
                    }
                }
            }

            // Stores the server answer as the new base, so the next diff sees these ids unchanged.
            objectStore.inBatch {
                val updatedIds = mutableListOf<KeyValuePair>()

                updatedObjects.forEach { objectData ->
                    val localId = objectData.json.path("localId").asText() ?: kotlin.run {
                        return@forEach
                    }
                    objectStore.setSyncObject(
                        objectData.id,
                        localId,
                        objectData.json,
                        objectData.snippetJson,
                        objectData.timestamp,
                        objectData.json,
                        objectData.timestamp,
                    )
                    objectStore.deleteMediaByParentId(objectData.id, true)

                    updatedIds.add(KeyValuePair(objectData.id, objectData.timestamp))
                }
                objectStore.setKeyValuePairs(updatedIds)
            }

            if (syncCancelled.get()) {
                return SyncError.SYNC_CANCELLED
            }
        }

        return null
    }

    /**
     * Fetches objects that were only created or updated on the server and stores them locally.
     *
     * @param idsToUpdateLocally The ids of the objects to fetch.
     * @param serverIdsMap The server timestamps by id.
     */
    private fun processRemoteOnlyUpdates(
        idsToUpdateLocally: Set<String>,
        serverIdsMap: Map<String, String>
    ): SyncError? {

        val objectStore = syncEngineStore ?: return SyncError.UNKNOWN_ERROR

        if (idsToUpdateLocally.isEmpty()) {
            repository.syncLogger.d(SyncEngine::class.java.simpleName, "${repository.type}: processRemoteOnlyUpdates(): ${repository.type}: No remote-only created or updated objects")
            return null
        }

        if (syncCancelled.get()) {
            return SyncError.SYNC_CANCELLED
        }

        repository.syncLogger.d(SyncEngine::class.java.simpleName, "${repository.type}: processRemoteOnlyUpdates(): ${repository.type}: Fetching ${idsToUpdateLocally.size} new objects from server")

        for (objectKeyArray in CollectionUtils.splitBy(idsToUpdateLocally, repository.objectsBatchSize())) {
            val data = repository.fetchObjectsFromServer(objectKeyArray)
            val resolvedData = harmonizeTimestamps(data, serverIdsMap)

            if (resolvedData.error != null) {
                repository.syncLogger.d(SyncEngine::class.java.simpleName, "${repository.type}: processRemoteOnlyUpdates(): ${repository.type}: Fetch from server aborted, error: ${resolvedData.error.name}")
                return resolvedData.error
            }

            if (resolvedData.data == null) {
                repository.syncLogger.d(SyncEngine::class.java.simpleName, "${repository.type}: processRemoteOnlyUpdates(): ${repository.type}: Fetch from server aborted, resultObjects were null")
                return SyncError.UNKNOWN_ERROR
            }

            if (syncCancelled.get()) {
                return SyncError.SYNC_CANCELLED
            }

            // existing local ids for the fetched backend ids
            val oldDataMap = objectStore.getBackendLocalIdMapping(objectKeyArray)

            objectStore.inBatch {
                val updatedIds = ArrayList<KeyValuePair>()

                for (resultObject in resolvedData.data) {

                    // Reuses the existing local id. Otherwise an id already in this repository's
                    // local form is kept, and anything else gets a new local id.
                    val localId = oldDataMap[resultObject.id] ?: if (SyncUtils.isLocalId(resultObject.id) && Repository.Type.fromId(resultObject.id) == repository.type) {
                        resultObject.id
                    } else {
                        generateId(repository.type)
                    }

                    resultObject.json.put("localId", localId)
                    resultObject.snippetJson.put("localId", localId)
                    // The fetched json and timestamp are passed for both json slots.
                    objectStore.setSyncObject(
                        resultObject.id,
                        localId,
                        resultObject.json,
                        resultObject.snippetJson,
                        resultObject.timestamp,
                        resultObject.json,
                        resultObject.timestamp,
                    )

                    updatedIds.add(KeyValuePair(resultObject.id, resultObject.timestamp))

                    // On cancel the base entries collected so far are written before leaving the
                    // batch, so the base map matches the stored objects.
                    if (syncCancelled.get()) {
                        objectStore.setKeyValuePairs(updatedIds)
                        return@inBatch
                    }
                }

                objectStore.setKeyValuePairs(updatedIds)
            }

            if (syncCancelled.get()) {
                return SyncError.SYNC_CANCELLED
            }
        }

        return null
    }

    /**
     * Replaces the timestamps of the fetched objects with the timestamps from the server id list.
     *
     * @param data The fetched objects.
     * @param serverIdsTimestampMap The server timestamps by id.
     * @return The objects with harmonized timestamps and the original error.
     */
    private fun harmonizeTimestamps(
        data: SyncData<List<ResultObject>>,
        serverIdsTimestampMap: Map<String, String?>?
    ): SyncData<List<ResultObject>> {
        // Example: a fetched object a with t9, when the id list says a: t7, is stored with t7, and
        // the next diff sees no change. Ids missing from the map keep their fetched timestamp. A
        // null list becomes an empty one, and the error is passed through unchanged.
        val out = if (data.data != null) {
            val list = mutableListOf<ResultObject>()
            var original: ResultObject

            for (resultObject in data.data) {
                original = resultObject
                if (serverIdsTimestampMap != null) {
                    serverIdsTimestampMap[original.id]?.let { replacedTimestamp ->
                        original = ResultObject(resultObject.id, resultObject.json, resultObject.snippetJson, replacedTimestamp)
                    }
                }

                list.add(original)
            }

            list
        } else {
            emptyList()
        }

        return SyncData(out, data.error)
    }

    /**
     * Raw values are the keys in the settings store; changing one leaves its stored value unread.
     */
    public enum class SyncSettingsKey(public val rawValue: String) {
        LAST_COUNT_SERVER_IDS("last_count_server_ids")
    }

    public enum class SyncTimestamp(public val rawValue: String) {
        LAST_SYNC_WITH_SERVER("last_sync_with_server"),
        EMPTY_SERVER_IDS_FOUND("empty_server_ids_found")
    }

}
