/*
 * Maps the server-side hooks of Repository onto SyncApi calls for one type identifier. Each hook
 * runs its request synchronously through call. call turns a success into SyncData holding the
 * converted value, and turns any failure into SyncData holding a SyncError, plus a log line.
 * Fetched and created objects become ResultObjects carrying the id, the JSON, a deep copy of it
 * and the last-modified timestamp. An image is uploaded only under a parent that already has a
 * backend id.
 */
package com.zendelix.sdk.api.sync

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.CommunityUserApiException
import com.zendelix.sdk.api.sync.diff.SyncPatch
import com.zendelix.sdk.api.sync.engine.DeleteResultObject
import com.zendelix.sdk.api.sync.engine.MediaResultObject
import com.zendelix.sdk.api.sync.engine.ResultObject
import com.zendelix.sdk.api.sync.engine.SyncData
import com.zendelix.sdk.api.sync.engine.SyncError
import com.zendelix.sdk.api.sync.store.objects.ResultIdObject
import com.zendelix.sdk.logging.Logger
import java.io.IOException

/**
 * A repository of the user's own content of one kind (tours, tracks, POIs, ...), synced with the
 * server's sync paths for that kind. An object's timestamp is its meta.timestamp.lastModifiedAt.
 */
public open class ContentRepository<T : Any>(
    oa: OAX,
    type: Type,
    syncLogger: Logger,
    private val objectClass: Class<T>,
) : Repository<T>(oa, type, syncLogger) {

    /**
     * One SyncApi per repository, keyed by the type's identifier, serves every server call below.
     */
    private val api = SyncApi(oa, type.mIdentifier)

    override fun getObjectClass(): Class<T> = objectClass

    /**
     * A missing id or timestamp field reads as an empty string, because path yields a missing node
     * whose asText is empty.
     */
    override fun fetchAllIds(): SyncData<List<ResultIdObject>> =
        call(api.loadIds(), SyncError.FETCH_FROM_SERVER_FAILED) { nodes ->
            nodes.map { ResultIdObject(it.path("id").asText(), it.path("timestamp").asText()) }
        }

    /**
     * Any failure of a fetch, other than a missing session or connection, is reported as
     * FETCH_FROM_SERVER_FAILED.
     */
    override fun fetchObjectsFromServer(ids: List<String>): SyncData<List<ResultObject>> =
        call(api.load(ids), SyncError.FETCH_FROM_SERVER_FAILED) { nodes -> nodes.map { result(it) } }

    /**
     * Only the first node of the answer counts. An empty answer converts to null data with no
     * error.
     */
    override fun createObjectOnServer(json: ObjectNode, timestamp: String): SyncData<ResultObject> =
        call(api.create(json), SyncError.CONTINUE_WITH_OBJECT_ERROR) { it.firstOrNull()?.let(::result) }

    override fun updateObjectOnServer(id: String, json: ObjectNode, patches: List<SyncPatch>, timestamp: String): SyncData<ResultObject> =
        call(api.update(id, json), SyncError.CONTINUE_WITH_OBJECT_ERROR) { it.firstOrNull()?.let(::result) }

    /**
     * The delete result is built from the id alone, not from the server's answer.
     */
    override fun deleteObjectOnServer(id: String, objectFromDb: ObjectNode?): SyncData<DeleteResultObject> =
        call(api.delete(id), SyncError.CONTINUE_WITH_OBJECT_ERROR) { DeleteResultObject(id, null) }

    /** Uploads the image once its parent is on the server; until then it waits. */
    override fun createImageOnServer(parentId: String, json: ObjectNode, data: ByteArray, timestamp: String): SyncData<MediaResultObject> {
        // The parent's local id is mapped through the RepositoryManager. If the parent has no
        // mapping, or is still mapped to a local id, this returns CONTINUE_WITH_OBJECT_ERROR
        // without calling the server.
        val backendParentId = RepositoryManager.instance(oa.context).mapLocalIdsToBackendIds(listOf(parentId))[parentId]
            ?.takeUnless { SyncUtils.isLocalId(it) }
            ?: return SyncData(null, SyncError.CONTINUE_WITH_OBJECT_ERROR)
        // The image's id comes from the first answer node. An empty answer, or a first node that
        // is not an object, gives null data.
        return call(api.createImage(backendParentId, json, data), SyncError.CONTINUE_WITH_OBJECT_ERROR) {
            (it.firstOrNull() as? ObjectNode)?.let { image -> MediaResultObject(image.path("id").asText(), image) }
        }
    }

    private fun result(node: JsonNode): ResultObject {
        // Each answer node is cast to ObjectNode, so a node of any other kind throws
        // ClassCastException here.
        val json = node as ObjectNode
        // The result gets the JSON and a separate deep copy of it. textValue of a missing path is
        // null, so an object without meta.timestamp.lastModifiedAt gets a null timestamp.
        return ResultObject(json.path("id").asText(), json, json.deepCopy(), json.path("meta").path("timestamp").path("lastModifiedAt").textValue())
    }

    /**
     * Runs the request on this thread. No session gives NOT_LOGGED_IN, no connection
     * NETWORK_ERROR, any other failure (such as an error answer) [failure].
     */
    private fun <V> call(request: BaseRequest<List<JsonNode>>, failure: SyncError, convert: (List<JsonNode>) -> V?): SyncData<V> {
        val result = request.syncResult()
        val error = when (val e = result.exceptionOrNull()) {
            // On success the function returns here, so the error choice and the log below are
            // reached only on failure. convert can still yield null data with no error.
            null -> return SyncData(convert(result.getOrThrow()), null)
            is CommunityUserApiException -> SyncError.NOT_LOGGED_IN
            is IOException -> SyncError.NETWORK_ERROR
            else -> failure
        }
        // The log names the type identifier, the chosen SyncError and the exception that chose it.
        syncLogger.e(javaClass.simpleName, "${type.mIdentifier}: server call failed: $error (${result.exceptionOrNull()})")
        return SyncData(null, error)
    }
}
