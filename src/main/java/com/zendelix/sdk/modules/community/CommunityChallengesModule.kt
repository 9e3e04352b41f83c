/*
 * Declares challenge requests. Full objects and snippets come as PageableRequests, while ids and
 * related challenges come as single BaseRequests. The leaderboard is offered both as pages of
 * ChallengeParticipant and as a preview list for one id. Each call has an overload with
 * CachingOptions. The nested DataSource builds the leaderboard as a BaseRequest of
 * ContentsIdDataListAnswer, with every argument required.
 */
package com.zendelix.sdk.modules.community

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.ContentsIdDataListAnswer
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.community.query.ChallengeLeaderboardQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.ChallengeParticipant
import com.zendelix.sdk.objects.ooi.snippet.ChallengeSnippet
import com.zendelix.sdk.objects.ooi.verbose.Challenge

public interface CommunityChallengesModule : BaseModule {

    public fun loadAllChallenges(): PageableRequest<Challenge>

    public fun loadAllChallenges(cachingOptions: CachingOptions): PageableRequest<Challenge>

    public fun loadAllChallengeSnippets(): PageableRequest<ChallengeSnippet>

    public fun loadAllChallengeSnippets(cachingOptions: CachingOptions): PageableRequest<ChallengeSnippet>

    public fun loadAllChallengeIds(): BaseRequest<IdListResponse>

    public fun loadAllChallengesIds(cachingOptions: CachingOptions): BaseRequest<IdListResponse>

    public fun findRelatedChallenges(id: String): BaseRequest<List<Challenge>>

    public fun findRelatedChallenges(id: String, cachingOptions: CachingOptions): BaseRequest<List<Challenge>>

    public fun leaderboard(query: ChallengeLeaderboardQuery): PageableRequest<ChallengeParticipant>

    public fun leaderboard(query: ChallengeLeaderboardQuery, cachingOptions: CachingOptions): PageableRequest<ChallengeParticipant>

    /**
     * Takes an id string instead of a ChallengeLeaderboardQuery and returns a plain list rather
     * than a PageableRequest.
     */
    public fun leaderboardPreview(id: String): BaseRequest<List<ChallengeParticipant>>

    public fun leaderboardPreview(id: String, cachingOptions: CachingOptions): BaseRequest<List<ChallengeParticipant>>


    public interface DataSource {

        // Returns the whole ContentsIdDataListAnswer in a BaseRequest, whereas leaderboard returns
        // a PageableRequest of participants; all three arguments, CachingOptions included, are
        // required.
        public fun leaderboardRequest(dataSource: DataSource, query: ChallengeLeaderboardQuery, cachingOptions: CachingOptions): BaseRequest<ContentsIdDataListAnswer<ChallengeParticipant>>
    }
}
