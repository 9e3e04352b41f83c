/*
 * Challenge lists use a chained pager. Its id provider requests GET challenges with count and
 * startIndex, and its loader fetches full objects or snippets from the contents module, keeping
 * only challenge types. The leaderboard uses the block-carrying pattern instead: the id provider
 * fetches a block and stores its participants in a local variable. The loader then filters that
 * variable by the block's ids. The preview is one block of PREVIEW_SIZE participants from index 0,
 * and the default caching allows a maxStale of 600.
 */
package com.zendelix.sdk.api.community

import com.fasterxml.jackson.core.type.TypeReference
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.ContentsIdDataListAnswer
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.ResultRequest
import com.zendelix.sdk.api.community.query.ChallengeLeaderboardQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.getContents
import com.zendelix.sdk.api.getIds
import com.zendelix.sdk.api.uri
import com.zendelix.sdk.modules.community.CommunityChallengesModule
import com.zendelix.sdk.objects.ooi.ChallengeParticipant
import com.zendelix.sdk.objects.ooi.snippet.ChallengeSnippet
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.sdk.paging.Pager
import com.zendelix.sdk.transform

/**
 * The platform's challenges (GET challenges, paged by ids), those related to an object (GET
 * challenges/related/{id}) and a challenge's leaderboard (GET challenges/{id}/leaderboard, blocks
 * of participants with their data).
 */
class CommunityChallengesApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration), CommunityChallengesModule {

    override val defaultCachingOptions: CachingOptions
        get() = CachingOptions.builder().maxStale(600).build()

    /**
     * Each pager request becomes a query string. For example, count 20 starting at 40 sends
     * count=20&startIndex=40.
     */
    private fun challengeIds(options: CachingOptions) = Pager.IdProvider { count, start ->
        getIds(uri("challenges").appendQueryParameter("count", count.toString()).appendQueryParameter("startIndex", start.toString()), options)
    }

    override fun loadAllChallenges(): PageableRequest<Challenge> = loadAllChallenges(defaultCachingOptions)

    /**
     * Items loaded for the ids that are not Challenge instances are dropped by filterIsInstance.
     */
    override fun loadAllChallenges(cachingOptions: CachingOptions): PageableRequest<Challenge> =
        RequestFactory.createChainedPagerRequest(-1, { ids -> oa.contents().loadOois(ids, cachingOptions).transform { it.filterIsInstance<Challenge>() } }, challengeIds(cachingOptions))

    override fun loadAllChallengeSnippets(): PageableRequest<ChallengeSnippet> = loadAllChallengeSnippets(defaultCachingOptions)

    /**
     * This is the snippet variant; only ChallengeSnippet items survive the filter.
     */
    override fun loadAllChallengeSnippets(cachingOptions: CachingOptions): PageableRequest<ChallengeSnippet> =
        RequestFactory.createChainedPagerRequest(-1, { ids -> oa.contents().loadOoiSnippets(ids, cachingOptions).transform { it.filterIsInstance<ChallengeSnippet>() } }, challengeIds(cachingOptions))

    override fun loadAllChallengeIds(): BaseRequest<IdListResponse> = loadAllChallengesIds(defaultCachingOptions)

    /**
     * This sends no count or startIndex, so it is a single request rather than a pager.
     */
    override fun loadAllChallengesIds(cachingOptions: CachingOptions): BaseRequest<IdListResponse> =
        getIds(uri("challenges"), cachingOptions).transform { it }

    override fun findRelatedChallenges(id: String): BaseRequest<List<Challenge>> = findRelatedChallenges(id, defaultCachingOptions)

    /**
     * The challenges are parsed directly from the answer, without going through the contents
     * module.
     */
    override fun findRelatedChallenges(id: String, cachingOptions: CachingOptions): BaseRequest<List<Challenge>> =
        getContents(uri("challenges", "related", id), cachingOptions)

    /**
     * The path takes the challengeId from the query, and the query's own parameters are appended.
     * The answer is reduced to its first entry.
     */
    private fun leaderboardBlock(query: ChallengeLeaderboardQuery, options: CachingOptions): BaseRequest<ContentsIdDataListAnswer<ChallengeParticipant>> =
        createBaseRequest(createHttpGet(uri("challenges", query.challengeId, "leaderboard", query = query)),
            object : TypeReference<ContentsIdDataListAnswer<ChallengeParticipant>>() {}, options).transform { it.first() }

    override fun leaderboard(query: ChallengeLeaderboardQuery): PageableRequest<ChallengeParticipant> = leaderboard(query, defaultCachingOptions)

    /** Each block brings its participants along, so their data is taken from the block just loaded. */
    override fun leaderboard(query: ChallengeLeaderboardQuery, cachingOptions: CachingOptions): PageableRequest<ChallengeParticipant> {
        // The provider fills this and the loader reads it. A block's participants are only found
        // if the loader runs after its provider call and before the next block is fetched.
        var block: List<ChallengeParticipant> = emptyList()
        val blocks = Pager.IdProvider { count, start ->
            leaderboardBlock(query.newBlockQuery(count, start), cachingOptions).transform { answer -> answer.also { block = it.items } }
        }
        // For example, stored participants [p1,p2,p3] and ids [p3] give [p3]. Ids missing from the
        // stored block are dropped.
        return RequestFactory.createChainedPagerRequest(query.count, { ids -> ResultRequest(block.filter { it.id in ids }) }, blocks)
    }

    override fun leaderboardPreview(id: String): BaseRequest<List<ChallengeParticipant>> = leaderboardPreview(id, defaultCachingOptions)

    /**
     * For example, id "x" builds a query for challenge x with count 3 and startIndex 0. Only that
     * one block's items are returned, with no paging.
     */
    override fun leaderboardPreview(id: String, cachingOptions: CachingOptions): BaseRequest<List<ChallengeParticipant>> =
        leaderboardBlock(ChallengeLeaderboardQuery.builder().challengeId(id).count(PREVIEW_SIZE).startIndex(0).build(), cachingOptions)
            .transform { it.items }

    private companion object {
        /**
         * This is the number of participants requested by leaderboardPreview.
         */
        const val PREVIEW_SIZE = 3
    }
}
