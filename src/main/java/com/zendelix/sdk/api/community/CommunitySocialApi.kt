/*
 * Sends social actions (block, unblock, follow, unfollow and remove follower) and loads a paged
 * social feed. Each action needs a signed-in session, builds user/{action}/{id} with the session
 * token, and expects a Boolean answer using defaultCachingOptions. Block and follow use POST;
 * unblock, unfollow and removeFollowers use DELETE. For the feed, loadSocialFeed builds a pager
 * whose provider calls socialFeedRequest once per block. That call tries a configured social data
 * source first, handing it the inner RemoteDataSource, and falls back to RemoteDataSource, which
 * fetches the feed over HTTP.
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
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.community.query.SocialFeedQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.chainOptional
import com.zendelix.sdk.modules.community.CommunitySocialModule
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.objects.feed.FeedItem
import com.zendelix.sdk.paging.IndexLessIdDataProvider
import com.zendelix.sdk.transform
import okhttp3.Request

public class CommunitySocialApi : BaseApi, CommunitySocialModule {

    /**
     * One instance is reused for every feed request. Because it is an inner class, it builds
     * requests with this API's getOA and createBaseRequest.
     */
    private val remoteDataSource = RemoteDataSource()

    public constructor(oa: OABase, configuration: Configuration) : super(oa, configuration)

    override fun block(userId: String): BaseRequest<Boolean> {
        // The session-based factory gives a non-null Session, so this action is only built when a
        // session exists.
        return RequestFactory.createSessionBasedRequest(getOA()) { session: Session ->
            RequestFactory.createSingleResultRequest(
                createBaseRequest(
                    createBlockRequest(userId, session.token),
                    object : TypeReference<ContentsAnswer<Boolean>>() {},
                    defaultCachingOptions
                )
            )
        }
    }

    private fun createBlockRequest(id: String, accessToken: String): Request {
        val uriBuilder = getBaseUriBuilder()
            .appendPath("user")
            .appendPath("block")
            .appendPath(id)
        return createHttpPost(uriBuilder, RequestFactory.createHeaders(accessToken))
    }

    override fun follow(id: String): BaseRequest<Boolean> {
        return RequestFactory.createSessionBasedRequest(getOA()) { session: Session ->
            RequestFactory.createSingleResultRequest(
                createBaseRequest(
                    createFollowRequest(id, session.token),
                    object : TypeReference<ContentsAnswer<Boolean>>() {},
                    defaultCachingOptions
                )
            )
        }
    }

    private fun createFollowRequest(id: String, accessToken: String): Request {
        val uriBuilder = getBaseUriBuilder()
            .appendPath("user")
            .appendPath("follow")
            .appendPath(id)
        return createHttpPost(uriBuilder, RequestFactory.createHeaders(accessToken))
    }

    override fun removeFollower(id: String): BaseRequest<Boolean> {
        return RequestFactory.createSessionBasedRequest(getOA()) { session: Session ->
            RequestFactory.createSingleResultRequest(
                createBaseRequest(
                    createRemoveFollowerRequest(id, session.token),
                    object : TypeReference<ContentsAnswer<Boolean>>() {},
                    defaultCachingOptions
                )
            )
        }
    }

    private fun createRemoveFollowerRequest(id: String, accessToken: String): Request {
        val uriBuilder = getBaseUriBuilder()
            .appendPath("user")
            .appendPath("removeFollowers")
            .appendPath(id)
        // The endpoint segment is removeFollowers, plural, even though the method removes a single
        // id.
        return createHttpDelete(uriBuilder, RequestFactory.createHeaders(accessToken))
    }

    /**
     * The fixed version=3 parameter is added first, and then the query adds its own parameters to
     * the same builder.
     */
    internal fun createSocialFeedRequest(query: SocialFeedQuery, accessToken: String?): Request {
        var uriBuilder = getBaseUriBuilder()
            .appendPath("feed")
            .appendPath(query.type.rawValue)
            .appendQueryParameter("version", "3")

        // The builder returned by appendAsParams replaces the local one, so the request is built
        // from whatever the query returns.
        uriBuilder = query.appendAsParams(uriBuilder)

        return createHttpGet(uriBuilder, RequestFactory.createHeaders(accessToken))
    }

    /**
     * If a social data source is configured, it is called with remoteDataSource as its source. A
     * non-null answer is wrapped as a ready result request. A null answer triggers a remote fetch
     * with no source data source.
     */
    private fun socialFeedRequest(query: SocialFeedQuery, options: CachingOptions?): BaseRequest<ContentsIdDataListAnswer<FeedItem>> {
        val request = configuration.communityDataSource?.socialDataSource
            ?.loadSocialFeedRequest(remoteDataSource, query, options)
            ?.chainOptional { answer ->
                answer?.let { RequestFactory.createResultRequest(it) }
                    ?: remoteDataSource.loadSocialFeedRequest(
                        null,
                        query,
                        options
                    )
            }
        // The safe-call chain gives null when communityDataSource or its socialDataSource is null;
        // then the remote source is used directly.
        if (request != null) {
            return request
        }

        return remoteDataSource.loadSocialFeedRequest(
            null,
            query,
            options
        )
    }

    override fun loadSocialFeed(query: SocialFeedQuery, options: CachingOptions?): PageableRequest<FeedItem> {
        // Options the caller passes are used unchanged. Otherwise the defaults (policy UPDATE,
        // maxStale -1) are copied, maxStale is replaced by 300, and stale data is allowed before
        // failing. These options are computed once and reused for every page.
        val newOptions = options
            ?: defaultCachingOptions
                .newBuilder()
                .maxStale(300)
                .allowStaleDataBeforeFailing(true)
                .build()

        // query.count goes to the pager. For each block, the provider gets a limit and a starting
        // id and derives a new block query from the original query.
        return RequestFactory.createPagerRequest(
            query.count,
            IndexLessIdDataProvider { limit, startingId ->
                socialFeedRequest(
                    query.newBlockQuery(limit, startingId),
                    newOptions
                ).transform { it }
            }
        )
    }

    override fun loadSocialFeed(query: SocialFeedQuery): PageableRequest<FeedItem> {
        return loadSocialFeed(query, null)
    }

    override fun unblock(userId: String): BaseRequest<Boolean> {
        return RequestFactory.createSessionBasedRequest(getOA()) { session: Session ->
            RequestFactory.createSingleResultRequest(
                createBaseRequest(
                    createUnblockRequest(userId, session.token),
                    object : TypeReference<ContentsAnswer<Boolean>>() {},
                    defaultCachingOptions
                )
            )
        }
    }

    private fun createUnblockRequest(userId: String, accessToken: String): Request {
        val uriBuilder = getBaseUriBuilder()
            .appendPath("user")
            .appendPath("unblock")
            .appendPath(userId)
        return createHttpDelete(uriBuilder, RequestFactory.createHeaders(accessToken))
    }

    /**
     * A new object is built on every read. Actions use it directly, while the feed uses it only as
     * the base for its own options.
     */
    override val defaultCachingOptions: CachingOptions
        get() = CachingOptions.builder()
            .policy(CachingOptions.Policy.UPDATE)
            .maxStale(-1)
            .build()

    override fun unfollow(id: String): BaseRequest<Boolean> {
        return RequestFactory.createSessionBasedRequest(getOA()) { session: Session ->
            RequestFactory.createSingleResultRequest(
                createBaseRequest(
                    createUnfollowRequest(id, session.token),
                    object : TypeReference<ContentsAnswer<Boolean>>() {},
                    defaultCachingOptions
                )
            )
        }
    }

    private fun createUnfollowRequest(id: String, accessToken: String): Request {
        val uriBuilder = getBaseUriBuilder()
            .appendPath("user")
            .appendPath("unfollow")
            .appendPath(id)
        return createHttpDelete(uriBuilder, RequestFactory.createHeaders(accessToken))
    }

    // Inner classes

    public inner class RemoteDataSource : CommunitySocialModule.DataSource {

        override fun loadSocialFeedRequest(
            sourceDataSource: CommunitySocialModule.DataSource?,
            query: SocialFeedQuery,
            options: CachingOptions?
        ): BaseRequest<ContentsIdDataListAnswer<FeedItem>> {
            // The answer type nests the id-data list inside ContentsAnswer.
            // createSingleResultRequest yields the inner list, matching this method's return type.
            return RequestFactory.createSessionBasedRequest(getOA()) { session: Session ->
                RequestFactory.createSingleResultRequest(
                    createBaseRequest(
                        createSocialFeedRequest(query, session.token),
                        object : TypeReference<ContentsAnswer<ContentsIdDataListAnswer<FeedItem>>>() {},
                        options
                    )
                )
            }
        }
    }
}
