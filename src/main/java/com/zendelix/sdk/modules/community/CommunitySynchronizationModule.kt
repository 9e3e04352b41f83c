package com.zendelix.sdk.modules.community

import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.IdListAnswer
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.community.query.UserRecommendationsQuery
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.community.synchronization.SyncAnswer
import com.zendelix.sdk.objects.contentreach.ContentReachAspect
import com.zendelix.sdk.objects.offlinemap.OfflineMap
import com.zendelix.sdk.objects.ooi.ChallengeParticipant
import com.zendelix.sdk.objects.ooi.ConnectedAccount
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Basket
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.sdk.objects.ooi.verbose.Comment
import com.zendelix.sdk.objects.ooi.verbose.Condition
import com.zendelix.sdk.objects.ooi.verbose.Document
import com.zendelix.sdk.objects.ooi.verbose.Gastronomy
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Poi
import com.zendelix.sdk.objects.ooi.verbose.SocialGroup
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.sdk.objects.ooi.verbose.User

/**
 * api.community.synchronize
 * <P>
 * Use this module to synchronize your data with the platform.
 * <P>
 * Just call the desired synchronize operation and listen for the result. You can call any synchronize
 * function without worry about performing it on the right thread. You can also make two or more
 * synchronize calls bundled if needed e.g. synchronizing a POI and an Image.
 * <P>
 * If you already have a valid access token, use this token for all synchronize operations.
 * Having a valid access token is required as well for all load operations and much more community features.
 */
interface CommunitySynchronizationModule : BaseModule {
    /**
     * Loads the related follower's ids for the active user.
     * <P>
     * Access to the community API is required.
     *
     * @return A request for an [IdListAnswer].
     */
    fun loadFollowerIds(): BaseRequest<IdListAnswer>

    /**
     * Loads the related following's ids for the active user.
     * <P>
     * Access to the community API is required.
     *
     * @return A request for an [IdListAnswer].
     */
    fun loadFollowingIds(): BaseRequest<IdListAnswer>

    /**
     * Loads the related blocking ids for the active user.
     * <P>
     * Access to the community API is required.
     *
     * @return A request for an [IdListAnswer].
     */
    fun loadBlockingIds(): BaseRequest<IdListAnswer>

    /**
     * Loads the related blocker ids for the active user.
     * <P>
     * Access to the community API is required.
     *
     * @return A request for an [IdListAnswer].
     */
    fun loadBlockerIds(): BaseRequest<IdListAnswer>

    /**
     * Loads the related connected accounts for the active user.
     * <P>
     * Access to the community API is required.
     *
     * @param cachingOptions A [CachingOptions] instance.
     * @return A request for a list of [ConnectedAccount]s.
     */
    fun loadConnectedAccounts(cachingOptions: CachingOptions): BaseRequest<List<ConnectedAccount>>

    /**
     * Loads the profile of the current session holder.
     * <P>
     * Access to the community API is required.
     *
     * @return A request for a [User].
     */
    fun loadProfile(): BaseRequest<User>

    /**
     * Returns only a Boolean, not a [SyncAnswer], so no updated [TeamActivity] comes back. Reload
     * it with [loadTeamActivities] to see the new membership state.
     */
    fun requestToJoinTeamActivity(teamActivityId: String): BaseRequest<Boolean>
    /**
     * Takes only the activity id and returns a Boolean, like [requestToJoinTeamActivity].
     */
    fun leaveTeamActivity(teamActivityId: String): BaseRequest<Boolean>
    /**
     * Answers pending join requests for every id in [userIds] in one call. The single Boolean
     * covers the whole list, so it does not say which user ids succeeded.
     */
    fun acceptJoinRequestToTeamActivity(teamActivityId: String, userIds: List<String>): BaseRequest<Boolean>
    /**
     * Same shape as [acceptJoinRequestToTeamActivity]: one Boolean for the whole [userIds] list.
     */
    fun rejectJoinRequestToTeamActivity(teamActivityId: String, userIds: List<String>): BaseRequest<Boolean>
    /**
     * Takes no user ids, unlike the join-request calls, so the answer applies to whichever account
     * the request is sent as.
     */
    fun acceptInvitationToTeamActivity(teamActivityId: String): BaseRequest<Boolean>
    /**
     * Counterpart of [acceptInvitationToTeamActivity], with the same single-id signature and
     * Boolean result.
     */
    fun rejectInvitationToTeamActivity(teamActivityId: String): BaseRequest<Boolean>
    /**
     * Invites every id in [userIds] with one Boolean result for the whole list.
     */
    fun inviteToTeamActivity(teamActivityId: String, userIds: List<String>): BaseRequest<Boolean>

    /**
     * Takes only the tour id. The target accounts are not chosen here; [loadConnectedAccounts]
     * lists the accounts that exist.
     */
    fun sendTourToConnectedAccounts(tourId: String): BaseRequest<Boolean>

    // Synchronization request methods

    /**
     * Synchronizes a user (update).
     *
     * @param body
     * @return a request for a [SyncAnswer]<[User]>
     */
    fun updateProfile(body: ObjectNode): BaseRequest<SyncAnswer<User>>

    /**
     * Creates a poi.
     *
     * @param body
     * @return a request for a [SyncAnswer]<[Poi]>
     */
    fun createPoi(body: ObjectNode): BaseRequest<SyncAnswer<Poi>>

    /**
     * Synchronizes a poi (update).
     *
     * @param poiId
     * @param body
     * @return a request for a [SyncAnswer]<[Poi]>
     */
    fun updatePoi(poiId: String, body: ObjectNode): BaseRequest<SyncAnswer<Poi>>

    /**
     * Deletes a POI and its images.
     *
     * @param poiId
     * @return a request for a successful indication
     */
    fun deletePoi(poiId: String): BaseRequest<Boolean>

    /**
     * Creates a condition.
     *
     * @param body
     * @return a request for a [SyncAnswer]<[Condition]>
     */
    fun createCondition(body: ObjectNode): BaseRequest<SyncAnswer<Condition>>

    /**
     * Synchronizes a condition (update).
     *
     * @param conditionId
     * @param body
     * @return a request for a [SyncAnswer]<[Condition]>
     */
    fun updateCondition(conditionId: String, body: ObjectNode): BaseRequest<SyncAnswer<Condition>>

    /**
     * Deletes a condition and its images.
     *
     * @param conditionId
     * @return a request for a successful indication
     */
    fun deleteCondition(conditionId: String): BaseRequest<Boolean>

    /**
     * Creates a tour.
     *
     * @param body
     * @return a request for a [SyncAnswer]<[Tour]>
     */
    fun createTour(body: ObjectNode): BaseRequest<SyncAnswer<Tour>>

    /**
     * Synchronizes a tour (update).
     *
     * @param tourId
     * @param body
     * @return a request for a [SyncAnswer]<[Tour]>
     */
    fun updateTour(tourId: String, body: ObjectNode): BaseRequest<SyncAnswer<Tour>>

    /**
     * Deletes a tour and its images.
     *
     * @param tourId
     * @return a request for a successful indication
     */
    fun deleteTour(tourId: String): BaseRequest<Boolean>

    /**
     * Creates a track.
     *
     * @param body
     * @return a request for a [SyncAnswer]<[Track]>
     */
    fun createTrack(body: ObjectNode): BaseRequest<SyncAnswer<Track>>

    /**
     * Synchronizes a track (update).
     *
     * @param trackId
     * @param body
     * @return a request for a [SyncAnswer]<[Track]>
     */
    fun updateTrack(trackId: String, body: ObjectNode): BaseRequest<SyncAnswer<Track>>

    /**
     * Deletes a [Track] and its [Image]s.
     *
     * @param trackId
     * @return a request for a successful indication
     */
    fun deleteTrack(trackId: String): BaseRequest<Boolean>

    /**
     * Creates a comment.
     *
     * @param body
     * @return a request for a [SyncAnswer]<[Comment]>
     */
    fun createComment(body: ObjectNode): BaseRequest<SyncAnswer<Comment>>

    /**
     * Synchronizes a comment (update).
     *
     * @param commentId
     * @param body
     * @return a request for a [SyncAnswer]<[Comment]>
     */
    fun updateComment(commentId: String, body: ObjectNode): BaseRequest<SyncAnswer<Comment>>

    /**
     * Deletes a comment
     *
     * @param commentId
     * @return a request for a successful indication
     */
    fun deleteComment(commentId: String): BaseRequest<Boolean>

    /**
     * Creates a gastronomy.
     *
     * @param body
     * @return a request for a [SyncAnswer]<[Gastronomy]>
     */
    fun createGastronomy(body: ObjectNode): BaseRequest<SyncAnswer<Gastronomy>>

    /**
     * Synchronizes a gastronomy (update).
     *
     * @param gastronomyId
     * @param body
     * @return a request for a [SyncAnswer]<[Gastronomy]>
     */
    fun updateGastronomy(gastronomyId: String, body: ObjectNode): BaseRequest<SyncAnswer<Gastronomy>>

    /**
     * Deletes a gastronomy and its images.
     *
     * @param gastronomyId
     * @return a request for a successful indication
     */
    fun deleteGastronomy(gastronomyId: String): BaseRequest<Boolean>

    /**
     * Creates a basket.
     *
     * @param body
     * @return a request for a [SyncAnswer]<[Basket]>
     */
    fun createBasket(body: ObjectNode): BaseRequest<SyncAnswer<Basket>>

    /**
     * Synchronizes a basket (update).
     *
     * @param basketId
     * @param body
     * @return a request for a [SyncAnswer]<[Basket]>
     */
    fun updateBasket(basketId: String, body: ObjectNode): BaseRequest<SyncAnswer<Basket>>

    /**
     * Deletes a basket and its images.
     *
     * @param basketId
     * @return a request for a successful indication
     */
    fun deleteBasket(basketId: String): BaseRequest<Boolean>

    /**
     * Stars a basket.
     *
     * @param basketId
     * @return a request for an [IdListAnswer] with changed ooi
     */
    fun starBasket(basketId: String): BaseRequest<IdListAnswer>

    /**
     * Removes a star from a basket.
     *
     * @param basketId
     * @return a request for an [IdListAnswer] with changed ooi
     */
    fun unstarBasket(basketId: String): BaseRequest<IdListAnswer>

    /**
     * Creates an image.
     *
     * @param ooiId
     * @param body
     * @return a request for a [SyncAnswer]<[Image]>
     */
    fun createImage(ooiId: String, body: ObjectNode): BaseRequest<SyncAnswer<Image>>

    /**
     * Synchronizes an image (update).
     *
     * @param ooiId
     * @param imageId
     * @param body
     * @return a request for a [SyncAnswer]<[Image]>
     */
    fun updateImage(ooiId: String, imageId: String, body: ObjectNode): BaseRequest<SyncAnswer<Image>>

    /**
     * Deletes an image.
     *
     * @param ooiId
     * @param imageId
     * @return a request for a [SyncAnswer]<[Image]>
     */
    fun deleteImage(ooiId: String, imageId: String): BaseRequest<SyncAnswer<Image>>

    /**
     * Creates a document.
     *
     * @param ooiId
     * @param body
     * @return a request for a [SyncAnswer]<[Document]>
     */
    fun createDocument(ooiId: String, body: ObjectNode): BaseRequest<SyncAnswer<Document>>


    /**
     * Creates a social group from a JSON object body, like the other create calls here. The result
     * is a [SyncAnswer]<[SocialGroup]>.
     */
    fun createSocialGroup(body: ObjectNode): BaseRequest<SyncAnswer<SocialGroup>>
    /**
     * [socialGroupId] selects the group and [body] holds the JSON changes. Like the other update
     * calls, it answers with a [SyncAnswer].
     */
    fun updateSocialGroup(socialGroupId: String, body: ObjectNode): BaseRequest<SyncAnswer<SocialGroup>>
    /**
     * Unlike create and update, delete answers with a success Boolean only, as for pois and tours.
     */
    fun deleteSocialGroup(socialGroupId: String): BaseRequest<Boolean>
    /**
     * This and the membership calls below return a Boolean only. The group itself has to be
     * reloaded with [loadSocialGroups] to reflect the change.
     */
    fun joinSocialGroup(socialGroupId: String): BaseRequest<Boolean>
    fun leaveSocialGroup(socialGroupId: String): BaseRequest<Boolean>
    /**
     * Separate from [joinSocialGroup]. Both take only the group id and return a Boolean.
     */
    fun requestAccessToSocialGroup(socialGroupId: String): BaseRequest<Boolean>
    /**
     * Takes no user ids, so the answer applies to whichever account the request is sent as.
     */
    fun acceptInvitationToSocialGroup(socialGroupId: String): BaseRequest<Boolean>
    fun rejectInvitationToSocialGroup(socialGroupId: String): BaseRequest<Boolean>
    /**
     * One Boolean result covers all [userIds]; it does not report per-user outcomes.
     */
    fun inviteToSocialGroup(socialGroupId: String, userIds: List<String>): BaseRequest<Boolean>

    /**
     * Team activities mirror the social group calls. Create and update return a
     * [SyncAnswer]<[TeamActivity]>; delete and membership calls return a Boolean.
     */
    fun createTeamActivity(body: ObjectNode): BaseRequest<SyncAnswer<TeamActivity>>
    /**
     * [body] is a JSON object, as for the other update calls.
     */
    fun updateTeamActivity(teamActivityId: String, body: ObjectNode): BaseRequest<SyncAnswer<TeamActivity>>
    fun deleteTeamActivity(teamActivityId: String): BaseRequest<Boolean>
    /**
     * Kept apart from [requestToJoinTeamActivity]. Both take only the activity id and return a
     * Boolean.
     */
    fun joinTeamActivity(teamActivityId: String): BaseRequest<Boolean>

    /**
     * Creates an offline map.
     *
     * @param body
     * @return a request for a success indication.
     */
    fun createOfflineMap(body: ObjectNode): BaseRequest<Boolean>

    /**
     * Synchronizes an offline map (update).
     *
     * @param offlineMapId
     * @param body
     * @return a request for a success indication.
     */
    fun updateOfflineMap(offlineMapId: String, body: ObjectNode): BaseRequest<Boolean>

    /**
     * Deletes an offline map
     *
     * @param offlineMapId
     * @return a request for a successful indication
     */
    fun deleteOfflineMap(offlineMapId: String): BaseRequest<Boolean>

    /**
     * Update challenge progress for the given poi.
     *
     * @param poiId
     * @param progress The JSON array with the progress
     *
     * @return a request for a [ChallengeParticipant] with the current status
     */
    fun updatePoiChallengeProgress(poiId: String, progress: ArrayNode): BaseRequest<ChallengeParticipant>

    /**
     * Signup for a challenge.
     *
     * @param challengeId
     * @return a request for a [Challenge]
     */
    fun signupChallenge(challengeId: String): BaseRequest<Challenge>

    /**
     * Leave a challenge.
     *
     * @param challengeId
     * @return a request for a success indication.
     */
    fun leaveChallenge(challengeId: String): BaseRequest<Boolean>

    /**
     * Invalidate cache, take data from store only
     *
     * A [BaseRequest] instance.
     */
    fun invalidateCachedOoi(ooiId: String): BaseRequest<OoiDetailed>

    /**
     * Invalidate cache, take data from store only
     *
     * A [BaseRequest] instance.
     */
    fun invalidateCachedOoiWithType(ooiId: String, ooiType: OoiType): BaseRequest<OoiDetailed>

    /**
     * Invalidates the cache for related content.
     * @param ooiId id of the related content.
     * @param query The [RelatedQuery]
     *
     * @return A [BaseRequest] instance.
     */
    fun invalidateCachedRelatedContentIds(
        ooiId: String,
        query: RelatedQuery,
    ): BaseRequest<IdListResponse>

    /**
     * Invalidates the cache for user recommendations.
     * @param query The [UserRecommendationsQuery]
     *
     * @return A [BaseRequest] instance.
     */
    fun invalidateCachedUserRecommendationIds(
        query: UserRecommendationsQuery,
    ): BaseRequest<IdListResponse>

    /**
     * Send tracking data.
     *
     * @param aspects the tracking data.
     *
     * @return A [BaseRequest] instance.
     */
    fun track(
        aspects: List<ContentReachAspect>,
    ): BaseRequest<Boolean>

    /**
     * Loads a list of pois.
     *
     * @param poiIds list of pois to load
     * @return A request for a [Poi] list
     */
    fun loadPois(poiIds: List<String>): BaseRequest<List<Poi>>

    /**
     * Loads a list of tracks.
     *
     * @param trackIds list of tracks to load
     * @return A request for a [Track] list
     */
    fun loadTracks(trackIds: List<String>): BaseRequest<List<Track>>

    /**
     * Loads a list of tours.
     *
     * @param tourIds list of tours to load
     * @return A request for a [Tour] list
     */
    fun loadTours(tourIds: List<String>): BaseRequest<List<Tour>>

    /**
     * Loads a list of gastronomies.
     *
     * @param gastronomyIds list of gastronomies to load
     * @return A request for a [com.zendelix.sdk.objects.ooi.verbose.Gastronomy] list
     */
    fun loadGastronomies(gastronomyIds: List<String>): BaseRequest<List<Gastronomy>>

    /**
     * Loads a list of conditions.
     *
     * @param conditionIds list of conditions to load
     * @return A request for a [Condition] list
     */
    fun loadConditions(conditionIds: List<String>): BaseRequest<List<Condition>>

    /**
     * Loads a list of comments.
     *
     * @param commentIds list of comments to load
     * @return A request for a [Comment] list
     */
    fun loadComments(commentIds: List<String>): BaseRequest<List<Comment>>

    /**
     * Loads a list of baskets.
     *
     * @param basketIds list of baskets to load
     * @return A request for a [Basket] list
     */
    fun loadBaskets(basketIds: List<String>): BaseRequest<List<Basket>>

    /**
     * Loads a list of basket ids
     *
     * @return A request for a [IdListAnswer]
     */
    fun loadBasketIds(): BaseRequest<IdListAnswer>

    /**
     * Loads a list of basket ids which were starred
     *
     * @return A request for a [IdListAnswer]
     */
    fun loadStarredBasketIds(): BaseRequest<IdListAnswer>

    /**
     * Loads a list of images.
     *
     * @param imageIds list of images to load
     * @return A request for a [Image] list
     */
    fun loadImages(imageIds: List<String>): BaseRequest<List<Image>>

    /**
     * Loads a list of poi ids.
     *
     * @return A request for a [IdListAnswer]
     */
    fun loadPoiIds(): BaseRequest<IdListAnswer>

    /**
     * Loads a list of track ids.
     *
     * @return A request for a [IdListAnswer]
     */
    fun loadTrackIds(): BaseRequest<IdListAnswer>

    /**
     * Loads a list of tour ids.
     *
     * @return A request for a [IdListAnswer]
     */
    fun loadTourIds(): BaseRequest<IdListAnswer>

    /**
     * Loads a list of gastronomy ids.
     *
     * @return A request for a [IdListAnswer]
     */
    fun loadGastronomyIds(): BaseRequest<IdListAnswer>

    /**
     * Loads a list of condition ids.
     *
     * @return A request for a [IdListAnswer]
     */
    fun loadConditionIds(): BaseRequest<IdListAnswer>

    /**
     * Loads a list of comment ids.
     *
     * @return A request for a [IdListAnswer]
     */
    fun loadCommentIds(): BaseRequest<IdListAnswer>

    /**
     * The ids in this [IdListAnswer] can be passed to [loadSocialGroups] to fetch full objects,
     * like the other id and list load pairs here.
     */
    fun loadSocialGroupIds(): BaseRequest<IdListAnswer>
    fun loadSocialGroups(socialGroupIds: List<String>): BaseRequest<List<SocialGroup>>

    /**
     * The ids in this [IdListAnswer] can be passed to [loadTeamActivities] to fetch full objects.
     */
    fun loadTeamActivityIds(): BaseRequest<IdListAnswer>
    fun loadTeamActivities(teamActivityIds: List<String>): BaseRequest<List<TeamActivity>>

    /**
     * Loads a list of image ids.
     *
     * @return A request for a [IdListAnswer]
     */
    fun loadImageIds(): BaseRequest<IdListAnswer>

    /**
     * Loads a list of challenge ids.
     *
     * @return A request for a [IdListAnswer]
     */
    fun loadChallengeIds(): BaseRequest<IdListAnswer>

    /**
     * Loads a list of purchase ids.
     *
     * @return A request for a [IdListAnswer]
     */
    fun loadPurchaseIds(): BaseRequest<IdListAnswer>

    /**
     * Loads all challenges the current user has participated.
     *
     * @param challengeIds The IDs of the challenges
     * @return list of [Challenge]
     */
    fun loadChallenges(challengeIds: List<String>): BaseRequest<List<Challenge>>

    /**
     * Loads a list of offline map ids.
     *
     * @return The list of [OfflineMap]s id
     */
    fun loadOfflineMapIds(): BaseRequest<IdListAnswer>

    /**
     * Loads a list of offline maps.
     *
     * @param offlineMapIds
     * @return The list of [OfflineMap]s
     */
    fun loadOfflineMaps(offlineMapIds: List<String>): BaseRequest<List<OfflineMap>>

    /**
     * Loads a list of Ois
     *
     * @param ooiIds list of Ois to load
     *
     * @return list of [OoiDetailed]
     */
    fun loadOois(ooiIds: List<String>): BaseRequest<List<OoiDetailed>>

    /**
     * Loads a list of ooi snippets
     *
     * @param ooiIds list of oois which to load
     *
     * @return list of [OoiSnippet]
     */
    fun loadOoiSnippets(ooiIds: List<String>): BaseRequest<List<OoiSnippet>>

    /**
     * Loads a list of timestamps for multiple ooi ids
     *
     * @param ids list of ooi ids
     * @return An array of ids and corresponding timeStamps
     */
    fun loadTimestamps(ids: List<String>): BaseRequest<IdListAnswer>

    /**
     * Loads the timestamps of the last profile changes
     *
     * @return An array of ids and changes
     */
    fun loadProfileTimestamp(): BaseRequest<IdListAnswer>
}
