/*
 * CmsApi only hands out addon APIs, each built on the same entry and configuration. The addon maps
 * the create, read, update and delete steps for facilities and tasks onto two generic sync APIs.
 * It turns their raw JSON nodes into typed objects with the shared Jackson mapper and wraps them
 * in the module's answer types. The responsibles and logon-organization calls require a signed-in
 * session and put its token into the request headers. By default the addon uses the DONT_CACHE
 * policy.
 */
package com.zendelix.sdk.api.cms

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.ContentsAnswer
import com.zendelix.sdk.api.IdListAnswer
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.sync.SyncApi
import com.zendelix.sdk.modules.community.CmsCommunityAddonModule
import com.zendelix.sdk.objects.IdObject
import com.zendelix.sdk.objects.community.authentication.AuthenticateResponse
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.objects.community.synchronization.SyncAnswer
import com.zendelix.sdk.objects.ooi.verbose.Facility
import com.zendelix.sdk.objects.ooi.verbose.Task
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.transform

/**
 * The content management of the signed-in user's organization ([communityAddon]): its facilities
 * and tasks (under sync/cms_facilities and sync/cms_tasks), the users responsible for them, and the
 * organization the user works for.
 */
public class CmsApi(private val oa: OABase, private val configuration: Configuration) {

    /**
     * A new addon API is built on every call; callers get no shared instance.
     */
    public fun communityAddon(): CmsCommunityAddonModule = CmsCommunityAddonApi(oa, configuration)
}

internal class CmsCommunityAddonApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration), CmsCommunityAddonModule {

    /**
     * This is passed explicitly to both session-based requests below.
     */
    override val defaultCachingOptions: CachingOptions
        get() = CachingOptions.builder().policy(CachingOptions.Policy.DONT_CACHE).build()

    /**
     * These are getters, so every access builds a new SyncApi for "cms_facilities" or "cms_tasks".
     * No sync instance is shared between two calls.
     */
    private val facilities get() = SyncApi(oa, "cms_facilities")
    private val tasks get() = SyncApi(oa, "cms_tasks")

    /**
     * T must be reified because T::class.java is read at run time. Each node is converted with the
     * shared mapper, and treeToValue throws when a node cannot be mapped to T.
     */
    private inline fun <reified T> typed(request: BaseRequest<List<JsonNode>>): BaseRequest<List<T>> =
        request.transform { nodes -> nodes.map { ObjectMappers.getSharedMapper().treeToValue(it, T::class.java) } }

    /**
     * Only each node's "id" field is kept and rebuilt as an IdObject. The remaining IdListAnswer
     * arguments are an empty list, the node count and two zeros; for example, three nodes give
     * three ids and the count 3.
     */
    private fun ids(api: SyncApi): BaseRequest<IdListAnswer> =
        api.loadIds().transform { nodes -> IdListAnswer(nodes.map { IdObject.builder().id(it.path("id").asText()).build() }, emptyList(), nodes.size, 0, 0) }

    override fun loadFacilityIds(): BaseRequest<IdListAnswer> = ids(facilities)
    override fun loadFacilities(ids: List<String>): BaseRequest<List<Facility>> = typed(facilities.load(ids))
    /**
     * The sync API answers with a list, so the created facility arrives as a typed list. That list
     * is wrapped in a SyncAnswer with an empty second list.
     */
    override fun createFacility(facility: ObjectNode): BaseRequest<SyncAnswer<Facility>> = typed<Facility>(facilities.create(facility)).transform { SyncAnswer(it, emptyList()) }
    override fun updateFacility(id: String, facility: ObjectNode): BaseRequest<SyncAnswer<Facility>> = typed<Facility>(facilities.update(id, facility)).transform { SyncAnswer(it, emptyList()) }
    /**
     * The sync response is discarded. The request yields true whenever the delete request itself
     * completes.
     */
    override fun deleteFacility(id: String): BaseRequest<Boolean> = facilities.delete(id).transform { true }

    override fun loadTaskIds(): BaseRequest<IdListAnswer> = ids(tasks)
    override fun loadTasks(ids: List<String>): BaseRequest<List<Task>> = typed(tasks.load(ids))
    override fun createTask(task: ObjectNode): BaseRequest<SyncAnswer<Task>> = typed<Task>(tasks.create(task)).transform { SyncAnswer(it, emptyList()) }
    override fun updateTask(id: String, task: ObjectNode): BaseRequest<SyncAnswer<Task>> = typed<Task>(tasks.update(id, task)).transform { SyncAnswer(it, emptyList()) }
    override fun deleteTask(id: String): BaseRequest<Boolean> = tasks.delete(id).transform { true }

    /** The users of the organization who are responsible for its facilities. */
    override fun fetchResponsibles(): BaseRequest<List<User>> =
        RequestFactory.createSessionBasedRequest(getOA()) { session: Session ->
            createBaseRequest(createHttpGet(getBaseUriBuilder().appendPath("cms").appendPath("responsibles"), RequestFactory.createHeaders(session.token)),
                object : TypeReference<ContentsAnswer<User>>() {}, defaultCachingOptions)
        }

    /** Works for another of the user's organizations from now on: the session the server gives for it. */
    override fun setLogonOrganization(organization: String): BaseRequest<Session> =
        RequestFactory.createSessionBasedRequest(getOA()) { session: Session ->
            val body = JsonNodeFactory.instance.objectNode().put("logonOrg", organization)
            // The server's answer is reduced to a single AuthenticateResponse. It is then passed
            // to Session.tryCreate together with the current session's username to form the
            // returned session.
            RequestFactory.createSingleResultRequest(
                createBaseRequest(createHttpPost(getBaseUriBuilder().appendPath("cms").appendPath("logon_organization"), RequestFactory.createHeaders(session.token), body),
                    object : TypeReference<AuthenticateResponse>() {}, defaultCachingOptions)
            ).transform { Session.tryCreate(it, session.username) }
        }
}
