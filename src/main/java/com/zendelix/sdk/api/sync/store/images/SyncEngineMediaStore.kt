package com.zendelix.sdk.api.sync.store.images

import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.InputStream

/**
 * Manages all images and documents for the sync engine.
 */
interface SyncEngineMediaStore {

    /**
     * Adds a new media entry.
     *
     * @param type A [SyncMedia.Type].
     * @param backendId An optional backend id.
     * @param localId The local OOAPI id of the image file.
     * @param parentId The alive id of the parent object.
     * @param json The image json.
     * @param data A [InputStream] of the image to be saved to disk. IMPORTANT: The [InputStream] will not be closed!
     * @param timestamp Timestamp of the rest update.
     *
     * @return True if successfully added.
     */
    fun addMedia(
        type: SyncMedia.Type,
        backendId: String?,
        localId: String,
        parentId: String?,
        json: ObjectNode,
        data: InputStream,
        timestamp: String
    ): Boolean

    /**
     * Retrieves a single image entry that matches the given [localId].
     *
     * @param localId The local id (OOAPI id) of the image file.
     * @return The entry or null.
     */
    fun getMedia(localId: String): SyncMedia?

    /**
     * Retrieves image entries that match the given [backendId]. Usually, there is
     * just one image associated with the [backendId].
     *
     * @param backendId The alive id of the parent.
     * @return A list of results (can be empty).
     */
    fun getMediaByBackendId(backendId: String): List<SyncMedia>

    /**
     * Retrieves the ids of unsynced media of the given [type].
     *
     * @param type A [SyncMedia.Type].
     */
    fun getUnsyncedMediaIds(type: SyncMedia.Type): List<String>

    /**
     * Updates an image entry using [localId] with new [json] at [timestamp].
     *
     * @param localId The local id (OOAPI id) of the image file.
     * @param backendId The optional alive id.
     * @param json The image json that needs to be updated.
     * @param state The sync state of the image.
     * @param timestamp The last sync timestamp.
     * @return True if everything worked fine.
     */
    fun updateMedia(
        localId: String,
        backendId: String?,
        json: ObjectNode,
        state: SyncMedia.State,
        timestamp: String
    ): Boolean

    /**
     * Deletes a image entry using [localId] for the media and [parentId] for the parent object.
     *
     * @param localId The local id (OOAPI id) of the image file.
     * @param parentId The parent's local id.
     * @return True if everything worked fine.
     */
    fun deleteMedia(localId: String, parentId: String?): Boolean

    /**
     * Deletes all media entries and their content by [parentId].
     *
     * @param parentId The parent id.
     * @param onlySyncedState If true, deletes only synced media.
     * @return True if everything worked fine.
     */
    fun deleteMediaByParentId(parentId: String, onlySyncedState: Boolean): Boolean

    /**
     * Retrieves all parent local ids of media entries that are in the state [SyncMedia.State.NEW].
     *
     * @return A list of [String] (can be empty).
     */
    fun getParentIdsOfUnsyncedMedia(): List<String>

    /**
     * Retrieves the backend ids of media entries that are in the state [SyncMedia.State.SYNCED]
     * by [parentId].
     *
     * @param type The [SyncMedia.Type]
     * @param parentId The parent id.
     * @return A list of backend ids (can be empty).
     */
    fun getMediaBackendIds(type: SyncMedia.Type, parentId: String?): List<String>

    /**
     * Retrieves the local ids of media entries that are in the state [SyncMedia.State.SYNCED]
     * by [parentId].
     *
     * @param type The [SyncMedia.Type]
     * @param parentId The parent id.
     * @return A list of local ids (can be empty).
     */
    fun getMediaLocalIds(type: SyncMedia.Type, parentId: String?): List<String>
}
