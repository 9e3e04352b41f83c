/*
 * Builds the HTTP calls for one kind of synced object under sync/[kind]. Each public method picks
 * a path through path and passes a request builder to request. request gets a session, puts its
 * token in the headers, parses the reply as SyncAnswer and flattens the contents into one list.
 * The only state is kind, which is fixed at construction.
 */
package com.zendelix.sdk.api.sync

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.objects.community.synchronization.SyncAnswer
import com.zendelix.sdk.transform
import com.zendelix.sdk.utils.UriBuilder
import okhttp3.Request
import java.util.Base64

/**
 * The server side of a repository's sync: the signed-in user's objects of one kind under
 * sync/[kind] (ids with their timestamps, objects by id, create, update, delete, image upload).
 * Every call answers the answer's contents.
 */
internal class SyncApi(oa: OABase, private val kind: String) : BaseApi(oa, oa.configuration) {

    /**
     * A new DONT_CACHE option set is built on each read, and request passes it to every call it
     * makes.
     */
    override val defaultCachingOptions: CachingOptions
        get() = CachingOptions.builder().policy(CachingOptions.Policy.DONT_CACHE).build()

    /** {id, timestamp} of every object. */
    fun loadIds(): BaseRequest<List<JsonNode>> = request { token -> createHttpGet(path("ids"), RequestFactory.createHeaders(token)) }

    /**
     * The ids go as one comma-joined path segment: ["a", "b"] gives sync/[kind]/a,b.
     */
    fun load(ids: List<String>): BaseRequest<List<JsonNode>> =
        request { token -> createHttpGet(path(ids.joinToString(",")), RequestFactory.createHeaders(token)) }

    fun create(json: ObjectNode): BaseRequest<List<JsonNode>> =
        request { token -> createHttpPost(path(), RequestFactory.createHeaders(token), json) }

    /**
     * Both create and update use POST; only the path tells them apart, sync/[kind] for create and
     * sync/[kind]/id for update.
     */
    fun update(id: String, json: ObjectNode): BaseRequest<List<JsonNode>> =
        request { token -> createHttpPost(path(id), RequestFactory.createHeaders(token), json) }

    fun delete(id: String): BaseRequest<List<JsonNode>> =
        request { token -> createHttpDelete(path(id), RequestFactory.createHeaders(token)) }

    /** Adds the image (its bytes go base64 in "data") to the object [parentId]. */
    fun createImage(parentId: String, json: ObjectNode, data: ByteArray): BaseRequest<List<JsonNode>> {
        // objectNode() makes a new empty node, so the body is {"image": json, "data": base64 of
        // the bytes}, and json itself sits nested under "image".
        val body = json.objectNode().set<ObjectNode>("image", json).put("data", Base64.getEncoder().encodeToString(data))
        return request { token -> createHttpPost(path(parentId, "images"), RequestFactory.createHeaders(token), body) }
    }

    /**
     * fold starts at base/sync/[kind] and appends the segments in order: path(parentId, "images")
     * gives sync/[kind]/parentId/images, and no segments give sync/[kind].
     */
    private fun path(vararg segments: String): UriBuilder =
        segments.fold(getBaseUriBuilder().appendPath("sync").appendPath(kind)) { uri, segment -> uri.appendPath(segment) }

    /**
     * create runs only once a session is at hand and takes its token. The answers' contents are
     * joined in their order into one list.
     */
    private fun request(create: (String) -> Request): BaseRequest<List<JsonNode>> =
        RequestFactory.createSessionBasedRequest(getOA()) { session: Session ->
            createBaseRequest(create(session.token), object : TypeReference<SyncAnswer<JsonNode>>() {}, defaultCachingOptions)
                .transform { answers -> answers.flatMap { it.contents } }
        }
}
