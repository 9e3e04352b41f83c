/*
 * Loads platform contents by id through one shared URI helper, as full objects or as snippets,
 * optionally narrowed by a type parameter. List loaders return the server's list as it comes.
 * Typed loaders also keep only instances of the wanted class, and single loaders keep the first
 * item of the list. Related pages ids from a separate endpoint and resolves each page through the
 * list loaders.
 */
package com.zendelix.sdk.api.contents

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.ResultRequest
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.getContents
import com.zendelix.sdk.api.firstResult
import com.zendelix.sdk.api.idPagedRequest
import com.zendelix.sdk.api.uri
import com.zendelix.sdk.objects.availability.Availability
import com.zendelix.sdk.objects.ooi.snippet.KnowledgePageSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.AvalancheReport
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.transform

/**
 * The platform's contents by id, as snippets or in full (GET contents/{ids}?display=), their
 * related contents and availabilities. An unknown id is left out of a list; a single load of one
 * fails with NoResultException. No ids, no objects: an empty id list is no request (the server has
 * no path for it).
 */
class ContentsApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration) {

    /**
     * With CachingInterceptor, this default of 3600 seconds lets a stored answer up to an hour old
     * be used when the policy or a network failure allows it.
     */
    override val defaultCachingOptions: CachingOptions
        get() = CachingOptions.builder().maxStale(3600).build()

    /**
     * All ids go into one comma-joined path segment and the display option name is lowercased. For
     * example, ids [a, b] with VERBOSE and no type give contents/a,b?display=verbose. The type
     * parameter is added only when a type is given.
     */
    private fun contentsUri(ids: List<String>, display: DisplayOption, type: OoiType? = null) =
        uri("contents", ids.joinToString(",")).appendQueryParameter("display", display.name.lowercase())
            .apply { type?.let { appendQueryParameter("type", it.mRawValue) } }

    /**
     * The empty check comes before contentsUri because joining no ids would leave the id segment
     * of the path empty.
     */
    @JvmOverloads
    fun loadOois(ids: List<String>, options: CachingOptions? = null): BaseRequest<List<OoiDetailed>> =
        if (ids.isEmpty()) ResultRequest(emptyList()) else getContents(contentsUri(ids, DisplayOption.VERBOSE), options)

    @JvmOverloads
    fun loadOoiSnippets(ids: List<String>, options: CachingOptions? = null): BaseRequest<List<OoiSnippet>> =
        if (ids.isEmpty()) ResultRequest(emptyList()) else getContents(contentsUri(ids, DisplayOption.SNIPPET), options)

    /**
     * A type, when given, is sent as the type parameter. The answer is a list, and only its first
     * object is kept.
     */
    @JvmOverloads
    fun loadOoi(id: String, type: OoiType? = null, options: CachingOptions? = null): BaseRequest<OoiDetailed> =
        getContents<OoiDetailed>(contentsUri(listOf(id), DisplayOption.VERBOSE, type), options).firstResult()

    /** The objects of the ids that are of [type]. */
    private inline fun <reified T : OoiDetailed> loadTyped(ids: List<String>, type: OoiType, options: CachingOptions?): BaseRequest<List<T>> =
        if (ids.isEmpty()) ResultRequest(emptyList()) else getContents<OoiDetailed>(contentsUri(ids, DisplayOption.VERBOSE, type), options).transform { it.filterIsInstance<T>() }

    /**
     * The server is asked for tours only, and filterIsInstance drops any other object as well. An
     * id of another kind therefore ends as an empty list before firstResult.
     */
    @JvmOverloads
    fun loadTour(id: String, options: CachingOptions? = null): BaseRequest<Tour> =
        loadTyped<Tour>(listOf(id), OoiType.TOUR, options).firstResult()

    @JvmOverloads
    fun loadChallenge(id: String, options: CachingOptions? = null): BaseRequest<Challenge> =
        loadTyped<Challenge>(listOf(id), OoiType.CHALLENGE, options).firstResult()

    @JvmOverloads
    fun loadTeamActivity(id: String, options: CachingOptions? = null): BaseRequest<TeamActivity> =
        loadTyped<TeamActivity>(listOf(id), OoiType.TEAM_ACTIVITY, options).firstResult()

    /**
     * Snippets are parsed as OoiSnippet and narrowed to KnowledgePageSnippet, the same way
     * loadTyped narrows full objects.
     */
    @JvmOverloads
    fun loadKnowledgePageSnippet(id: String, options: CachingOptions? = null): BaseRequest<KnowledgePageSnippet> =
        getContents<OoiSnippet>(contentsUri(listOf(id), DisplayOption.SNIPPET, OoiType.KNOWLEDGE_PAGE), options)
            .transform { it.filterIsInstance<KnowledgePageSnippet>() }.firstResult()

    /**
     * The element type User is inferred from the return type, and loadTyped filters by that type.
     */
    @JvmOverloads
    fun loadUsers(ids: List<String>, options: CachingOptions? = null): BaseRequest<List<User>> = loadTyped(ids, OoiType.USER, options)

    @JvmOverloads
    fun loadImages(ids: List<String>, options: CachingOptions? = null): BaseRequest<List<Image>> = loadTyped(ids, OoiType.IMAGE, options)

    @JvmOverloads
    fun loadAvalancheReports(ids: List<String>, options: CachingOptions? = null): BaseRequest<List<AvalancheReport>> =
        loadTyped(ids, OoiType.AVALANCHE_REPORT, options)

    fun related(): Related = Related()

    fun availability(): Availabilities = Availabilities()

    /** The contents related to an object (GET contents/related?id=&type=), paged by ids. */
    inner class Related {
        // idPagedRequest pages the ids from contents/related under the query and passes each page
        // of ids to loadOois with the same caching options. An empty page therefore makes no
        // second request.
        @JvmOverloads
        fun findOois(query: RelatedQuery, options: CachingOptions? = null): PageableRequest<OoiDetailed> =
            idPagedRequest(query, options, arrayOf("contents", "related")) { loadOois(it, options) }

        @JvmOverloads
        fun findOoiSnippets(query: RelatedQuery, options: CachingOptions? = null): PageableRequest<OoiSnippet> =
            idPagedRequest(query, options, arrayOf("contents", "related")) { loadOoiSnippets(it, options) }
    }

    /** Whether an object can be booked or visited, by date (GET contents/{id}/availability). */
    inner class Availabilities {
        /**
         * The type is optional here, and null sends no type parameter.
         */
        @JvmOverloads
        fun loadAvailabilities(id: String, type: OoiType?, options: CachingOptions? = null): BaseRequest<List<Availability>> =
            getContents(uri("contents", id, "availability").apply { type?.let { appendQueryParameter("type", it.mRawValue) } }, options)
    }
}
