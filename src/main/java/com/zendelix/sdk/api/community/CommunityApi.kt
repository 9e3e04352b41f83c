package com.zendelix.sdk.api.community

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.BaseApi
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

/**
 * The community module that the SDK's entry hands out: each call of a sub-module accessor makes a
 * new API with this API's entry and configuration.
 *
 * The content loaders (feed, the user's contents by type and their ids), recently viewed contents,
 * GPX, sharing and synchronization are not in this build yet: their requests fail with [UnsupportedOperationException]
 * and their accessors throw [NotImplementedError]; nothing in the build calls them.
 */
public open class CommunityApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration), CommunityModule {

    override fun user(): CommunityUserModule = CommunityUserApi(oa, configuration)

    override fun social(): CommunitySocialModule = CommunitySocialApi(oa, configuration)

    override fun challenges(): CommunityChallengesModule = CommunityChallengesApi(oa, configuration)

    override fun membership(): CommunityMembershipModule = CommunityMembershipApi(oa, configuration)

    override fun recommendations(): CommunityRecommendationsModule = CommunityRecommendationsApi(oa, configuration)

    override fun recently(): CommunityRecentlyModule = TODO("Recently viewed contents need the contents module, not in this build yet")

    override fun gpx(): CommunityGPXModule = TODO("GPX import and export are not in this build yet")

    override fun share(): CommunityShareModule = TODO("Share links need the contents module, not in this build yet")

    override fun synchronization(): CommunitySynchronizationModule = TODO("The sync engine is not in this build yet")

    override val defaultCachingOptions: CachingOptions
        get() = CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build()

    private fun <T : Identifiable> unavailablePager(): PageableRequest<T> =
        RequestFactory.createPagerRequest(emptyList(), unavailable<List<T>>()) { unavailable() }

    private fun <T> unavailable(): BaseRequest<T> =
        RequestFactory.createResultRequest(UnsupportedOperationException("Community content loaders are not in this build yet"))

    override fun loadFeed(query: FeedQuery): PageableRequest<FeedItem> = unavailablePager()
    override fun loadFeed(query: FeedQuery, cachingOptions: CachingOptions): PageableRequest<FeedItem> = unavailablePager()
    override fun loadOois(query: ContentQuery): PageableRequest<OoiDetailed> = unavailablePager()
    override fun loadOois(query: ContentQuery, cachingOptions: CachingOptions): PageableRequest<OoiDetailed> = unavailablePager()
    override fun loadOoiSnippets(query: ContentQuery): PageableRequest<OoiSnippet> = unavailablePager()
    override fun loadOoiSnippets(query: ContentQuery, cachingOptions: CachingOptions): PageableRequest<OoiSnippet> = unavailablePager()
    override fun loadBaskets(query: BasketsContentQuery): PageableRequest<Basket> = unavailablePager()
    override fun loadBaskets(query: BasketsContentQuery, cachingOptions: CachingOptions): PageableRequest<Basket> = unavailablePager()
    override fun loadBasketSnippets(query: BasketsContentQuery): PageableRequest<BasketSnippet> = unavailablePager()
    override fun loadBasketSnippets(query: BasketsContentQuery, cachingOptions: CachingOptions): PageableRequest<BasketSnippet> = unavailablePager()
    override fun loadTours(query: ToursContentQuery): PageableRequest<Tour> = unavailablePager()
    override fun loadTours(query: ToursContentQuery, cachingOptions: CachingOptions): PageableRequest<Tour> = unavailablePager()
    override fun loadTourSnippets(query: ToursContentQuery): PageableRequest<TourSnippet> = unavailablePager()
    override fun loadTourSnippets(query: ToursContentQuery, cachingOptions: CachingOptions): PageableRequest<TourSnippet> = unavailablePager()
    override fun loadTracks(query: TracksContentQuery, cachingOptions: CachingOptions): PageableRequest<Track> = unavailablePager()
    override fun loadTrackSnippets(query: TracksContentQuery, cachingOptions: CachingOptions): PageableRequest<TrackSnippet> = unavailablePager()
    override fun loadConditions(query: ConditionsContentQuery): PageableRequest<Condition> = unavailablePager()
    override fun loadConditions(query: ConditionsContentQuery, cachingOptions: CachingOptions): PageableRequest<Condition> = unavailablePager()
    override fun loadConditionSnippets(query: ConditionsContentQuery): PageableRequest<ConditionSnippet> = unavailablePager()
    override fun loadConditionSnippets(query: ConditionsContentQuery, cachingOptions: CachingOptions): PageableRequest<ConditionSnippet> = unavailablePager()
    override fun loadTrackIds(query: TracksContentQuery, cachingOptions: CachingOptions): BaseRequest<IdListResponse> = unavailable()
    override fun loadTourIds(query: ToursContentQuery): BaseRequest<IdListResponse> = unavailable()
    override fun loadTourIds(query: ToursContentQuery, cachingOptions: CachingOptions): BaseRequest<IdListResponse> = unavailable()
    override fun loadBasketIds(query: BasketsContentQuery): BaseRequest<IdListResponse> = unavailable()
    override fun loadBasketIds(query: BasketsContentQuery, cachingOptions: CachingOptions): BaseRequest<IdListResponse> = unavailable()
    override fun loadConditionIds(query: ConditionsContentQuery): BaseRequest<IdListResponse> = unavailable()
    override fun loadConditionIds(query: ConditionsContentQuery, cachingOptions: CachingOptions): BaseRequest<IdListResponse> = unavailable()
    override fun loadComments(query: CommentsContentQuery): PageableRequest<Comment> = unavailablePager()
    override fun loadComments(query: CommentsContentQuery, cachingOptions: CachingOptions): PageableRequest<Comment> = unavailablePager()
    override fun loadCommentSnippets(query: CommentsContentQuery): PageableRequest<CommentSnippet> = unavailablePager()
    override fun loadCommentSnippets(query: CommentsContentQuery, cachingOptions: CachingOptions): PageableRequest<CommentSnippet> = unavailablePager()
    override fun loadCommentIds(query: CommentsContentQuery): BaseRequest<IdListResponse> = unavailable()
    override fun loadCommentIds(query: CommentsContentQuery, cachingOptions: CachingOptions): BaseRequest<IdListResponse> = unavailable()
    override fun loadIds(query: ContentQuery): BaseRequest<IdListResponse> = unavailable()
    override fun loadIds(query: ContentQuery, cachingOptions: CachingOptions): BaseRequest<IdListResponse> = unavailable()
}
