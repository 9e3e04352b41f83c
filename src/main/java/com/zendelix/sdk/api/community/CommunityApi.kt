/*
 * Implements the community module on top of BaseApi. Every content query goes through ids(),
 * paged() and then objects() or snippets(). ids() produces id blocks, paged() feeds them into a
 * chained pager, and objects() or snippets() choose the contents-module loader and keep only items
 * of the requested type. The feed uses its own pager: each fetched block already carries its
 * items, and a local variable captured by both lambdas hands them from the id provider to the
 * loader.
 */
package com.zendelix.sdk.api.community

import com.fasterxml.jackson.core.type.TypeReference
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.ContentsAnswer
import com.zendelix.sdk.api.ContentsIdDataListAnswer
import com.zendelix.sdk.api.IdListAnswer
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.community.query.FeedQuery
import com.zendelix.sdk.api.community.query.content.BasketsContentQuery
import com.zendelix.sdk.api.community.query.content.CommentsContentQuery
import com.zendelix.sdk.api.community.query.content.ConditionsContentQuery
import com.zendelix.sdk.api.community.query.content.ContentQuery
import com.zendelix.sdk.api.community.query.content.ToursContentQuery
import com.zendelix.sdk.api.community.query.content.TracksContentQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.uri
import com.zendelix.sdk.chainOptional
import com.zendelix.sdk.modules.community.CommunityChallengesModule
import com.zendelix.sdk.modules.community.CommunityGPXModule
import com.zendelix.sdk.modules.community.CommunityMembershipModule
import com.zendelix.sdk.modules.community.CommunityModule
import com.zendelix.sdk.modules.community.CommunityRecentlyModule
import com.zendelix.sdk.modules.community.CommunityRecommendationsModule
import com.zendelix.sdk.modules.community.CommunityShareModule
import com.zendelix.sdk.modules.community.CommunitySocialModule
import com.zendelix.sdk.modules.community.CommunitySynchronizationModule
import com.zendelix.sdk.modules.community.CommunityUserModule
import com.zendelix.sdk.objects.Identifiable
import com.zendelix.sdk.objects.feed.FeedItem
import com.zendelix.sdk.objects.ooi.snippet.BasketSnippet
import com.zendelix.sdk.objects.ooi.snippet.CommentSnippet
import com.zendelix.sdk.objects.ooi.snippet.ConditionSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.TourSnippet
import com.zendelix.sdk.objects.ooi.snippet.TrackSnippet
import com.zendelix.sdk.objects.ooi.verbose.Basket
import com.zendelix.sdk.objects.ooi.verbose.Comment
import com.zendelix.sdk.objects.ooi.verbose.Condition
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.sdk.paging.Pager
import com.zendelix.sdk.transform

/**
 * The community module that the SDK's entry hands out: each call of a sub-module accessor makes a
 * new API with this API's entry and configuration. The user's or an organization's contents of a
 * type are paged by ids (GET community/contents with the query's parameters) and loaded by the
 * contents module; the feed comes in blocks of items (GET feed). A configured community data source
 * answers first, as the social feed's does.
 *
 * GPX import and export are not in this build yet: its accessor throws [NotImplementedError];
 * nothing in the build calls it.
 */
public open class CommunityApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration), CommunityModule {

    /**
     * One remote source exists per API instance. It is passed both as the receiver and as the
     * dataSource argument, so a configured source receives it as its fallback.
     */
    private val remoteDataSource = RemoteDataSource()

    /**
     * Every accessor builds a new API on each call; the accessors share only oa and configuration.
     */
    override fun user(): CommunityUserModule = CommunityUserApi(oa, configuration)

    override fun social(): CommunitySocialModule = CommunitySocialApi(oa, configuration)

    override fun challenges(): CommunityChallengesModule = CommunityChallengesApi(oa, configuration)

    override fun membership(): CommunityMembershipModule = CommunityMembershipApi(oa, configuration)

    override fun recommendations(): CommunityRecommendationsModule = CommunityRecommendationsApi(oa, configuration)

    override fun recently(): CommunityRecentlyModule = CommunityRecentlyApi(oa, configuration)

    override fun gpx(): CommunityGPXModule = TODO("GPX import and export are not in this build yet")

    override fun share(): CommunityShareModule = CommunityShareApi(oa, configuration)

    override fun synchronization(): CommunitySynchronizationModule = CommunitySynchronizationApi(oa, configuration)

    /**
     * The single-argument overloads below use this UPDATE policy.
     */
    override val defaultCachingOptions: CachingOptions
        get() = CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build()

    /**
     * There are three cases. With no configured source, or when that source returns no request,
     * the remote request is used. When the configured source's request yields a non-null answer,
     * createResultRequest wraps it as a finished request. When it yields null, chainOptional
     * continues with the remote request instead.
     */
    private fun ids(query: ContentQuery, options: CachingOptions): BaseRequest<IdListResponse> =
        configuration.communityDataSource?.loadIds(remoteDataSource, query, options)
            ?.chainOptional { answer -> answer?.let { RequestFactory.createResultRequest(it) } ?: remoteDataSource.loadIds(remoteDataSource, query, options) }
            ?: remoteDataSource.loadIds(remoteDataSource, query, options)

    /** Pages through the query's ids and loads each block with [load], keeping the items of type T. */
    private inline fun <reified T : Identifiable> paged(query: ContentQuery, options: CachingOptions, crossinline load: (List<String>) -> BaseRequest<out List<Any>>): PageableRequest<T> =
        RequestFactory.createChainedPagerRequest(query.count, { ids ->
            load(ids).transform { items -> items.filterIsInstance<T>() }
        }, Pager.IdProvider { count, start -> ids(query.newBlockQuery(count, start), options) })

    /**
     * Full objects are loaded through loadOois. For example, loadTours pages the tour query's ids,
     * and filterIsInstance<Tour> drops any loaded item that is not a Tour.
     */
    private inline fun <reified T : Identifiable> objects(query: ContentQuery, options: CachingOptions): PageableRequest<T> =
        paged(query, options) { oa.contents().loadOois(it, options) }

    /**
     * This is the snippet counterpart, loading through loadOoiSnippets with the same type
     * filtering.
     */
    private inline fun <reified T : Identifiable> snippets(query: ContentQuery, options: CachingOptions): PageableRequest<T> =
        paged(query, options) { oa.contents().loadOoiSnippets(it, options) }

    /**
     * This forwards with the UPDATE default.
     */
    override fun loadFeed(query: FeedQuery): PageableRequest<FeedItem> = loadFeed(query, defaultCachingOptions)

    /** Each block brings its items along, so their data is taken from the block just loaded. */
    override fun loadFeed(query: FeedQuery, cachingOptions: CachingOptions): PageableRequest<FeedItem> {
        // The id provider writes the latest block's items here and the loader reads them. The
        // loader finds items only if it runs after the provider has fetched the same block and
        // before the next block is fetched.
        var block: List<FeedItem> = emptyList()
        // Each block query goes to the configured source's feed request. If no source is
        // configured or it returns no request, the remote one is used. The transform stores the
        // items and passes the answer on unchanged, so the pager still gets the block's ids.
        val blocks = Pager.IdProvider { count, start ->
            val blockQuery = query.newBlockQuery(count, start)
            (configuration.communityDataSource?.loadFeedRequest(remoteDataSource, blockQuery, cachingOptions)
                ?: remoteDataSource.loadFeedRequest(remoteDataSource, blockQuery, cachingOptions))
                .transform { answer -> answer.also { block = it.items } }
        }
        // The loader answers from the stored block and makes no request. For example, block
        // [a,b,c] and ids [c,a] give [a,c], in block order. Ids missing from the stored block are
        // dropped without an error.
        return RequestFactory.createChainedPagerRequest(query.count, { ids -> RequestFactory.createResultRequest(block.filter { it.id in ids }) }, blocks)
    }

    /**
     * Each pair below forwards the one-argument form with the default options. The typed form then
     * calls objects, snippets or ids, and the declared return type fixes T.
     */
    override fun loadOois(query: ContentQuery): PageableRequest<OoiDetailed> = loadOois(query, defaultCachingOptions)
    override fun loadOois(query: ContentQuery, cachingOptions: CachingOptions): PageableRequest<OoiDetailed> = objects(query, cachingOptions)
    override fun loadOoiSnippets(query: ContentQuery): PageableRequest<OoiSnippet> = loadOoiSnippets(query, defaultCachingOptions)
    override fun loadOoiSnippets(query: ContentQuery, cachingOptions: CachingOptions): PageableRequest<OoiSnippet> = snippets(query, cachingOptions)
    override fun loadBaskets(query: BasketsContentQuery): PageableRequest<Basket> = loadBaskets(query, defaultCachingOptions)
    override fun loadBaskets(query: BasketsContentQuery, cachingOptions: CachingOptions): PageableRequest<Basket> = objects(query, cachingOptions)
    override fun loadBasketSnippets(query: BasketsContentQuery): PageableRequest<BasketSnippet> = loadBasketSnippets(query, defaultCachingOptions)
    override fun loadBasketSnippets(query: BasketsContentQuery, cachingOptions: CachingOptions): PageableRequest<BasketSnippet> = snippets(query, cachingOptions)
    override fun loadTours(query: ToursContentQuery): PageableRequest<Tour> = loadTours(query, defaultCachingOptions)
    override fun loadTours(query: ToursContentQuery, cachingOptions: CachingOptions): PageableRequest<Tour> = objects(query, cachingOptions)
    override fun loadTourSnippets(query: ToursContentQuery): PageableRequest<TourSnippet> = loadTourSnippets(query, defaultCachingOptions)
    override fun loadTourSnippets(query: ToursContentQuery, cachingOptions: CachingOptions): PageableRequest<TourSnippet> = snippets(query, cachingOptions)
    override fun loadTracks(query: TracksContentQuery, cachingOptions: CachingOptions): PageableRequest<Track> = objects(query, cachingOptions)
    override fun loadTrackSnippets(query: TracksContentQuery, cachingOptions: CachingOptions): PageableRequest<TrackSnippet> = snippets(query, cachingOptions)
    override fun loadConditions(query: ConditionsContentQuery): PageableRequest<Condition> = loadConditions(query, defaultCachingOptions)
    override fun loadConditions(query: ConditionsContentQuery, cachingOptions: CachingOptions): PageableRequest<Condition> = objects(query, cachingOptions)
    override fun loadConditionSnippets(query: ConditionsContentQuery): PageableRequest<ConditionSnippet> = loadConditionSnippets(query, defaultCachingOptions)
    override fun loadConditionSnippets(query: ConditionsContentQuery, cachingOptions: CachingOptions): PageableRequest<ConditionSnippet> = snippets(query, cachingOptions)
    override fun loadComments(query: CommentsContentQuery): PageableRequest<Comment> = loadComments(query, defaultCachingOptions)
    override fun loadComments(query: CommentsContentQuery, cachingOptions: CachingOptions): PageableRequest<Comment> = objects(query, cachingOptions)
    override fun loadCommentSnippets(query: CommentsContentQuery): PageableRequest<CommentSnippet> = loadCommentSnippets(query, defaultCachingOptions)
    override fun loadCommentSnippets(query: CommentsContentQuery, cachingOptions: CachingOptions): PageableRequest<CommentSnippet> = snippets(query, cachingOptions)
    /**
     * The loadXIds methods return one id answer for the query as given, without paging.
     */
    override fun loadTrackIds(query: TracksContentQuery, cachingOptions: CachingOptions): BaseRequest<IdListResponse> = ids(query, cachingOptions)
    override fun loadTourIds(query: ToursContentQuery): BaseRequest<IdListResponse> = ids(query, defaultCachingOptions)
    override fun loadTourIds(query: ToursContentQuery, cachingOptions: CachingOptions): BaseRequest<IdListResponse> = ids(query, cachingOptions)
    override fun loadBasketIds(query: BasketsContentQuery): BaseRequest<IdListResponse> = ids(query, defaultCachingOptions)
    override fun loadBasketIds(query: BasketsContentQuery, cachingOptions: CachingOptions): BaseRequest<IdListResponse> = ids(query, cachingOptions)
    override fun loadConditionIds(query: ConditionsContentQuery): BaseRequest<IdListResponse> = ids(query, defaultCachingOptions)
    override fun loadConditionIds(query: ConditionsContentQuery, cachingOptions: CachingOptions): BaseRequest<IdListResponse> = ids(query, cachingOptions)
    override fun loadCommentIds(query: CommentsContentQuery): BaseRequest<IdListResponse> = ids(query, defaultCachingOptions)
    override fun loadCommentIds(query: CommentsContentQuery, cachingOptions: CachingOptions): BaseRequest<IdListResponse> = ids(query, cachingOptions)
    override fun loadIds(query: ContentQuery): BaseRequest<IdListResponse> = ids(query, defaultCachingOptions)
    override fun loadIds(query: ContentQuery, cachingOptions: CachingOptions): BaseRequest<IdListResponse> = ids(query, cachingOptions)

    /** The server's answers, with the signed-in user's token when there is one; the end of the chain. */
    public inner class RemoteDataSource : CommunityModule.DataSource {

        // Any caller reading this gets an UnsupportedOperationException; the remote source offers
        // no challenges source.
        override val challengesDataSource: CommunityChallengesModule.DataSource
            get() = throw UnsupportedOperationException("CommunityChallengesApi asks the server itself")

        // Every read builds a new CommunitySocialApi and returns its remote source.
        override val socialDataSource: CommunitySocialModule.DataSource
            get() = CommunitySocialApi(oa, configuration).RemoteDataSource()

        // The dataSource argument is not used here. session is null when no one is signed in, and
        // its token is then passed as null. The contents-wrapped answer is reduced to its single
        // ContentsIdDataListAnswer.
        override fun loadFeedRequest(dataSource: CommunityModule.DataSource, query: FeedQuery, cachingOptions: CachingOptions): BaseRequest<ContentsIdDataListAnswer<FeedItem>> =
            RequestFactory.createOptionalSessionBasedRequest(oa) { session ->
                RequestFactory.createSingleResultRequest(
                    createBaseRequest(createHttpGet(uri("feed", query = query), RequestFactory.createHeaders(session?.token)),
                        object : TypeReference<ContentsAnswer<ContentsIdDataListAnswer<FeedItem>>>() {}, cachingOptions)
                )
            }

        // The server's list of IdListAnswer is reduced to its first entry. If that list is empty,
        // first() throws NoSuchElementException.
        override fun loadIds(dataSource: CommunityModule.DataSource, query: ContentQuery, cachingOptions: CachingOptions): BaseRequest<IdListResponse> =
            RequestFactory.createOptionalSessionBasedRequest(oa) { session ->
                createBaseRequest(createHttpGet(uri("community", "contents", query = query), RequestFactory.createHeaders(session?.token)),
                    object : TypeReference<IdListAnswer>() {}, cachingOptions).transform<IdListResponse, List<IdListAnswer>> { it.first() }
            }
    }
}
