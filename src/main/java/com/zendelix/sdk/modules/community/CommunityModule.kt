/*
 * Declares the community entry point, which hands out nine submodules and loads a feed and
 * community content. Each content kind follows one scheme: detailed objects and snippets come as
 * PageableRequests, and ids come as a BaseRequest of IdListResponse. A generic ContentQuery sits
 * beside specific query types for baskets, tours, tracks, conditions and comments. Most calls come
 * in pairs, the second adding CachingOptions. The nested DataSource exposes the challenges and
 * social data sources and builds the raw feed and id requests.
 */
package com.zendelix.sdk.modules.community

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.ContentsIdDataListAnswer
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.community.query.FeedQuery
import com.zendelix.sdk.api.community.query.content.BasketsContentQuery
import com.zendelix.sdk.api.community.query.content.CommentsContentQuery
import com.zendelix.sdk.api.community.query.content.ConditionsContentQuery
import com.zendelix.sdk.api.community.query.content.ContentQuery
import com.zendelix.sdk.api.community.query.content.ToursContentQuery
import com.zendelix.sdk.api.community.query.content.TracksContentQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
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

public interface CommunityModule : BaseModule {

    /**
     * This accessor and the eight after it take no arguments and return the community submodules;
     * CommunityGPXModule, for example, covers track import and export.
     */
    public fun gpx(): CommunityGPXModule

    public fun challenges(): CommunityChallengesModule

    public fun membership(): CommunityMembershipModule

    public fun recommendations(): CommunityRecommendationsModule

    public fun recently(): CommunityRecentlyModule

    public fun share(): CommunityShareModule

    public fun social(): CommunitySocialModule

    public fun synchronization(): CommunitySynchronizationModule

    public fun user(): CommunityUserModule

    /**
     * Returns FeedItem pages, while the DataSource counterpart loadFeedRequest returns the whole
     * ContentsIdDataListAnswer of FeedItem in one BaseRequest.
     */
    public fun loadFeed(query: FeedQuery): PageableRequest<FeedItem>

    public fun loadFeed(query: FeedQuery, cachingOptions: CachingOptions): PageableRequest<FeedItem>

    /**
     * ContentQuery is the generic form accepted by loadOois, loadOoiSnippets and loadIds; the
     * pairs that follow take kind-specific queries instead.
     */
    public fun loadOois(query: ContentQuery): PageableRequest<OoiDetailed>

    public fun loadOois(query: ContentQuery, cachingOptions: CachingOptions): PageableRequest<OoiDetailed>

    public fun loadOoiSnippets(query: ContentQuery): PageableRequest<OoiSnippet>

    public fun loadOoiSnippets(query: ContentQuery, cachingOptions: CachingOptions): PageableRequest<OoiSnippet>

    public fun loadBaskets(query: BasketsContentQuery): PageableRequest<Basket>

    public fun loadBaskets(query: BasketsContentQuery, cachingOptions: CachingOptions): PageableRequest<Basket>

    public fun loadBasketSnippets(query: BasketsContentQuery): PageableRequest<BasketSnippet>

    public fun loadBasketSnippets(query: BasketsContentQuery, cachingOptions: CachingOptions): PageableRequest<BasketSnippet>

    public fun loadTours(query: ToursContentQuery): PageableRequest<Tour>

    public fun loadTours(query: ToursContentQuery, cachingOptions: CachingOptions): PageableRequest<Tour>

    public fun loadTourSnippets(query: ToursContentQuery): PageableRequest<TourSnippet>

    public fun loadTourSnippets(query: ToursContentQuery, cachingOptions: CachingOptions): PageableRequest<TourSnippet>

    /**
     * Tracks differ from the other kinds because loadTracks, loadTrackSnippets and loadTrackIds
     * exist only with a CachingOptions argument, so callers must always supply one.
     */
    public fun loadTracks(query: TracksContentQuery, cachingOptions: CachingOptions): PageableRequest<Track>

    public fun loadTrackSnippets(query: TracksContentQuery, cachingOptions: CachingOptions): PageableRequest<TrackSnippet>

    public fun loadConditions(query: ConditionsContentQuery): PageableRequest<Condition>

    public fun loadConditions(query: ConditionsContentQuery, cachingOptions: CachingOptions): PageableRequest<Condition>

    public fun loadConditionSnippets(query: ConditionsContentQuery): PageableRequest<ConditionSnippet>

    public fun loadConditionSnippets(query: ConditionsContentQuery, cachingOptions: CachingOptions): PageableRequest<ConditionSnippet>

    public fun loadTrackIds(query: TracksContentQuery, cachingOptions: CachingOptions): BaseRequest<IdListResponse>

    public fun loadTourIds(query: ToursContentQuery): BaseRequest<IdListResponse>

    public fun loadTourIds(query: ToursContentQuery, cachingOptions: CachingOptions): BaseRequest<IdListResponse>

    public fun loadBasketIds(query: BasketsContentQuery): BaseRequest<IdListResponse>

    public fun loadBasketIds(query: BasketsContentQuery, cachingOptions: CachingOptions): BaseRequest<IdListResponse>

    public fun loadConditionIds(query: ConditionsContentQuery): BaseRequest<IdListResponse>

    public fun loadConditionIds(query: ConditionsContentQuery, cachingOptions: CachingOptions): BaseRequest<IdListResponse>

    /**
     * Comments follow the same triple of objects, snippets and ids as baskets, tours and
     * conditions, each offered with and without CachingOptions.
     */
    public fun loadComments(query: CommentsContentQuery): PageableRequest<Comment>

    public fun loadComments(query: CommentsContentQuery, cachingOptions: CachingOptions): PageableRequest<Comment>

    public fun loadCommentSnippets(query: CommentsContentQuery): PageableRequest<CommentSnippet>

    public fun loadCommentSnippets(query: CommentsContentQuery, cachingOptions: CachingOptions): PageableRequest<CommentSnippet>

    public fun loadCommentIds(query: CommentsContentQuery): BaseRequest<IdListResponse>

    public fun loadCommentIds(query: CommentsContentQuery, cachingOptions: CachingOptions): BaseRequest<IdListResponse>

    /**
     * Takes the generic ContentQuery; the DataSource method of the same name additionally requires
     * a DataSource and CachingOptions.
     */
    public fun loadIds(query: ContentQuery): BaseRequest<IdListResponse>

    public fun loadIds(query: ContentQuery, cachingOptions: CachingOptions): BaseRequest<IdListResponse>

    /**
     * Holds the challenges and social data sources as properties, so code holding this DataSource
     * can reach the leaderboard and social feed requests through it.
     */
    public interface DataSource {

        public val challengesDataSource: CommunityChallengesModule.DataSource

        public val socialDataSource: CommunitySocialModule.DataSource

        // As in the other DataSource interfaces, the source is passed as the first argument and
        // CachingOptions is mandatory.
        public fun loadFeedRequest(dataSource: DataSource, query: FeedQuery, cachingOptions: CachingOptions): BaseRequest<ContentsIdDataListAnswer<FeedItem>>

        public fun loadIds(dataSource: DataSource, query: ContentQuery, cachingOptions: CachingOptions): BaseRequest<IdListResponse>
    }
}
