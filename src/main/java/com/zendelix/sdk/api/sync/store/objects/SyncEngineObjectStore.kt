package com.zendelix.sdk.api.sync.store.objects

import com.couchbase.lite.UnitOfWork
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.api.IdListResponse

/**
 * The SyncEngineObjectStore handles all backgrounded operations for the storage (database) and the files:
 *   - uses a single data layer (database), which is swappable
 *   - makes sure this is interaction safe the layer
 *   - retrieve values of the store
 */
interface SyncEngineObjectStore {

    /**
     * Adds a new sync object to the object store table.
     *
     * @param backendId The backend id.
     * @param localId The alive id.
     * @param parentId The parent id.
     * @param json The full sync object (with payloads).
     * @param snippetJson The snippet of the sync object.
     * @param timestamp The timestamp of the last change.
     * @return True if everything worked fine.
     */
    fun addObject(
        backendId: String,
        localId: String,
        parentId: String?,
        json: ObjectNode,
        snippetJson: ObjectNode?,
        timestamp: String
    ): Boolean

    /**
     * Retrieves all backend ids from the object store table.
     *
     * @return A list of backend ids (can be empty).
     */
    fun getBackendIds(): List<String>

    /**
     * Retrieves all backend ids from the object store table that
     * match one of the given [backendIds].
     *
     * @param backendIds A list of backend ids.
     * @return A map of backendId -> localId.
     */
    fun getBackendLocalIdMapping(backendIds: Collection<String>): Map<String, String>

    /**
     * Returns whether an object in the store has this backend id.
     */
    fun hasBackendId(backendId: String): Boolean

    /**
     * Retrieves a sync object from the list where the id matches.
     *
     * @param id Can be a local or backend id.
     */
    fun getDeletedSyncObject(id: String): SyncObject?

    /**
     * Retrieves all local ids from the object store table.
     *
     * @return A list of local ids (can be empty).
     */
    fun getLocalIds(): List<String>

    /**
     * Retrieves a [List] of [ResultIdObject]s that contain only the alive id
     * of an object, its timestamp, and whether a refresh is forced.
     * Uses only objects that are not in the state [SyncObject.State.NEW].
     *
     * @return A list of local ids (can be empty).
     */
    fun getLocalSyncIds(): List<ResultIdObject>

    /**
     * Retrieves all non-"new" backend ids that match the given local ids.
     *
     * @param localIds
     * @return A map with the key being the local id and the value the non-"new" backend id.
     */
    fun getMappedBackendIds(localIds: List<String>): Map<String, String?>

    /**
     * Retrieves all non-"new" local ids that match the given backend ids.
     *
     * @param backendIds
     * @return A map with the key being the backend id and the value the non-"new" local id.
     */
    fun getMappedLocalIds(backendIds: List<String>): Map<String, String?>

    /**
     * Retrieves object entries that match the specified [localIds] and have the state [SyncObject.State.SYNCED].
     *
     * @param localIds The local ids of the objects.
     * @param allowDeletedObjects If true, soft-deleted objects are included.
     * @return The matching object entries.
     */
    fun getObjectsByLocalIds(
        localIds: List<String>?,
        allowDeletedObjects: Boolean
    ): List<SyncDatabaseObject>

    /**
     * Retrieves snippet objects that match the specified [localIds] and have the state [SyncObject.State.SYNCED].
     *
     * @param localIds The local ids of the objects.
     * @param allowDeletedObjects If true, soft-deleted objects are included
     * @return Delivers snippet object entries.
     */
    fun getSnippetObjectsByLocalIds(
        localIds: List<String>?,
        allowDeletedObjects: Boolean
    ): List<SyncDatabaseObject>

    /**
     * Retrieves object entries that match the specified [backendIds] and have the state [SyncObject.State.SYNCED].
     *
     * @param backendIds The backend ids of the objects.
     * @param allowDeletedObjects If true, soft-deleted objects are included.
     * @return The matching object entries.
     */
    fun getObjectsByBackendIds(
        backendIds: List<String>?,
        allowDeletedObjects: Boolean
    ): List<SyncDatabaseObject>

    /**
     * Retrieves snippet objects that match the specified [backendIds] and have the state [SyncObject.State.SYNCED].
     *
     * @param backendIds The backend ids of the objects.
     * @param allowDeletedObjects If true, soft-deleted objects are included
     * @return Delivers snippet object entries.
     */
    fun getSnippetObjectsByBackendIds(
        backendIds: List<String>?,
        allowDeletedObjects: Boolean
    ): List<SyncDatabaseObject>

    /**
     * Updates the object entry.
     */
    fun updateObject(
        localId: String,
        json: ObjectNode,
        snippetJson: ObjectNode?,
        timestamp: String
    ): Boolean

    /**
     * Fetches the full sync object using either the `backendId` or `localId`.
     */
    fun getSyncObject(id: String): SyncObject?

    /**
     * Fetches the full sync objects using a collection of `backendId`s or `localId`s.
     */
    fun getSyncObjects(backendIds: Collection<String>): Map<String, SyncObject>

    /**
     * Query the local storage.
     *
     * @param query [SyncEngineObjectStoreQuery]
     *
     * @return List of [SyncEngineObjectStoreQueryResult] matching the query.
     */
    fun query(query: SyncEngineObjectStoreQuery?): List<SyncEngineObjectStoreQueryResult>

    /**
     * Query the local storage.
     *
     * @param query [SyncEngineObjectStoreQuery]
     *
     * @return An [IdListResponse] of the `localIds` matching the query.
     */
    fun queryLocalIds(query: SyncEngineObjectStoreQuery?): IdListResponse

    /**
     * Checks the list of [SyncObject]s for ones which are still in [SyncObject.State.NEW] state and
     * returns the list of their IDs.
     *
     * @return A list of object and media ids.
     */
    fun getUnsyncedObjectIds(): List<String>

    /**
     * Changes the state of the entry with the matching [localId] to the new one. Does not do anything
     * if the same state is already set.
     *
     * @param localId The local id of a sync object.
     * @param newState The new sync state.
     * @return True if everything is successful (even if the same state was already set).
     */
    fun updateSyncObjectState(localId: String, newState: SyncObject.State): Boolean

    /**
     * Updates the database entry of [backendId] with a new backend id
     * (used when a new object was persisted to the backend).
     *
     * @param backendId The current backend id.
     * @param newBackendId The new backend id.
     * @return True if everything is successful.
     */
    fun updateSyncObjectBackendId(backendId: String, newBackendId: String): Boolean

    /**
     * Adds a new entry to the table.
     *
     * @param id The backend id.
     * @param localId The local id.
     * @param localJson The full local json.
     * @param localSnippetJson The snippet json.
     * @param localTimestamp The timestamp of the last change.
     * @param serverJson The full server json.
     * @param serverTimestamp The timestamp of the last server response.
     * @return True if everything is successful.
     */
    fun setSyncObject(
        id: String,
        localId: String,
        localJson: ObjectNode,
        localSnippetJson: ObjectNode,
        localTimestamp: String,
        serverJson: ObjectNode,
        serverTimestamp: String
    ): Boolean

    /**
     * Deletes all entries that match the given [localIds].
     *
     * @param localIds The local ids to delete.
     * @return True if everything is successfully.
     */
    fun deleteObjectsAndRelatedMediaByLocalIds(
        localIds: List<String>
    ): Boolean

    /**
     * Deletes all entries that match the given [backendIds].
     *
     * @param backendIds The backend ids to delete.
     * @return True if everything is successfully.
     */
    fun deleteObjectsAndRelatedMediaByBackendIds(
        backendIds: List<String>
    ): Boolean

    /**
     * Restores objects (flagged with [SyncObject.State.DELETED]) back to the store.
     *
     * @param localIds A list of local ids.
     */
    fun restoreObjects(localIds: List<String>): Boolean

    /**
     * Executes the given [UnitOfWork] as an atomic operation.
     *
     * @param runnable The [UnitOfWork] to execute.
     */
    fun inBatch(runnable: UnitOfWork<*>)

    /**
     * Compact the database.
     *
     * This can take a long time. Run this code in a background thread.
     */
    fun compactDb()
}
