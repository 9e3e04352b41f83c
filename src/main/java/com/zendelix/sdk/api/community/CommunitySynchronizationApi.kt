/*
 * Maps each synchronization call onto a few helpers. Create, read, update and delete of a kind go
 * through a fresh SyncApi per call, whose raw JSON lists become typed lists (typed), SyncAnswer
 * wrappers (answer) or a bare true (done). Actions under an object's path go through call, which
 * adds the session's token and sends a GET, a POST, or a POST with a body; post then folds the
 * answer into a Boolean. Reads and writes default to DONT_CACHE, while cache invalidations reload
 * through the contents or recommendations modules with the UPDATE policy held in refresh. Some
 * calls chain two requests, loading ids first and then the objects or a fresh id list.
 */
package com.zendelix.sdk.api.community

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.ApiResponse
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.ContentsAnswer
import com.zendelix.sdk.api.IdListAnswer
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.community.query.UserRecommendationsQuery
import com.zendelix.sdk.api.contentreach.ContentReachApi
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.getIds
import com.zendelix.sdk.api.sync.SyncApi
import com.zendelix.sdk.api.uri
import com.zendelix.sdk.modules.community.CommunitySynchronizationModule
import com.zendelix.sdk.objects.IdObject
import com.zendelix.sdk.objects.community.authentication.Session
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
import com.zendelix.sdk.chain
import com.zendelix.sdk.transform
import okhttp3.Request

/**
 * The synchronization module over the signed-in user's sync paths ([SyncApi], sync/{kind} with the
 * repository kinds): ids, objects, create, update and delete of each kind, each parsed into its
 * type. Membership, connected accounts and challenge calls are POSTs (or GETs) under the kind's
 * object, e.g. POST sync/team_activities/{id}/join, GET sync/connected_accounts, POST
 * sync/tours/{id}/send; cache invalidations reload the object with [CachingOptions.Policy.UPDATE].
 */
public class CommunitySynchronizationApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration), CommunitySynchronizationModule {

    /**
     * Each read builds new options with the DONT_CACHE policy; call and contents use them unless a
     * caller passes others, as loadConnectedAccounts does.
     */
    override val defaultCachingOptions: CachingOptions
        get() = CachingOptions.builder().policy(CachingOptions.Policy.DONT_CACHE).build()

    /**
     * Built once and passed by the invalidation calls, so their reloads run with the UPDATE policy
     * instead of the default.
     */
    private val refresh = CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build()

    /**
     * A new SyncApi is built on every call with the kind string, such as "pois" or
     * "starred_baskets"; this class keeps no instance of it.
     */
    private fun sync(kind: String) = SyncApi(oa, kind)

    /**
     * Inline with a reified T so T::class.java is known at run time; each JSON node is read into T
     * with the shared object mapper, keeping the list's order and size.
     */
    private inline fun <reified T> typed(request: BaseRequest<List<JsonNode>>): BaseRequest<List<T>> =
        request.transform { nodes -> nodes.map { ObjectMappers.getSharedMapper().treeToValue(it, T::class.java) } }

    /**
     * Puts the typed list first in SyncAnswer with an empty list second, so create, update and
     * image delete calls all answer in the same shape.
     */
    private inline fun <reified T> answer(request: BaseRequest<List<JsonNode>>): BaseRequest<SyncAnswer<T>> =
        typed<T>(request).transform { SyncAnswer(it, emptyList()) }

    /**
     * Drops the answer's contents, so the result is true whenever the request yields an answer,
     * even an empty list.
     */
    private fun done(request: BaseRequest<List<JsonNode>>): BaseRequest<Boolean> = request.transform { true }

    /**
     * Reads the text of each node's "id" field into an IdObject, in answer order. The count passed
     * on is the number of nodes, e.g. three nodes give three ids and a count of 3.
     */
    private fun ids(kind: String): BaseRequest<IdListAnswer> =
        sync(kind).loadIds().transform { nodes -> IdListAnswer(nodes.map { IdObject.builder().id(it.path("id").asText()).build() }, emptyList(), nodes.size, 0, 0) }

    /** POST (or GET) sync/{segments} with the session's token and an optional body, parsed as [type]. */
    private fun <T, V : ApiResponse<T>> call(post: Boolean, body: JsonNode?, type: TypeReference<V>, vararg segments: String, options: CachingOptions = defaultCachingOptions): BaseRequest<List<T>> =
        RequestFactory.createSessionBasedRequest(getOA()) { session: Session ->
            val uri = uri("sync", *segments)
            val headers = RequestFactory.createHeaders(session.token)
            // A GET when post is false, in which case body is not used; otherwise a POST, carrying
            // the JSON body only when one is given.
            val request: Request = if (!post) createHttpGet(uri, headers) else if (body != null) createHttpPost(uri, headers, body) else createHttpPost(uri, headers)
            // The type reference decides how the answer is parsed, so callers choose its shape:
            // contents asks for a contents list, loadTimestamps for an id-list answer.
            createBaseRequest(request, type, options)
        }

    /** The "contents" answer of [call]. */
    private inline fun <reified T : Any> contents(post: Boolean, body: JsonNode?, vararg segments: String, options: CachingOptions = defaultCachingOptions): BaseRequest<List<T>> =
        call(post, body, object : TypeReference<ContentsAnswer<T>>() {}, *segments, options = options)

    /**
     * True unless some answer is the JSON boolean false. Non-boolean answers count as success, and
     * an empty answer list gives true because all holds on no elements; e.g. [true, {}] gives true
     * and [true, false] gives false.
     */
    private fun post(vararg segments: String, body: JsonNode? = null): BaseRequest<Boolean> =
        contents<JsonNode>(true, body, *segments).transform { answers -> answers.all { !it.isBoolean || it.booleanValue() } }

    /**
     * Builds {"userIds": [...]} in the given order, e.g. ["a", "b"] gives {"userIds":["a","b"]};
     * an empty list still sends the key with an empty array.
     */
    private fun userIdsBody(userIds: List<String>): JsonNode =
        JsonNodeFactory.instance.objectNode().set(ID_LIST, JsonNodeFactory.instance.arrayNode().apply { userIds.forEach { add(it) } })

    override fun loadFollowerIds(): BaseRequest<IdListAnswer> = ids("social_followers")
    override fun loadFollowingIds(): BaseRequest<IdListAnswer> = ids("social_following")
    override fun loadBlockingIds(): BaseRequest<IdListAnswer> = ids("social_blocking")
    override fun loadBlockerIds(): BaseRequest<IdListAnswer> = ids("social_blockers")
    /**
     * Unlike the other reads it takes caching options from the caller and passes them to the GET
     * of sync/connected_accounts.
     */
    override fun loadConnectedAccounts(cachingOptions: CachingOptions): BaseRequest<List<ConnectedAccount>> = contents(false, null, "connected_accounts", options = cachingOptions)
    /**
     * Runs two requests in order: the profile's ids first, then those ids loaded from the same
     * kind. The loaded objects are typed as User and reduced to one result by
     * createSingleResultRequest.
     */
    override fun loadProfile(): BaseRequest<User> = RequestFactory.createSingleResultRequest(typed<User>(sync("user_profile").loadIds().chainIds { sync("user_profile").load(it) }))

    /**
     * Each membership action posts to sync/{kind}/{id}/{action}, and post turns the answer into a
     * Boolean.
     */
    override fun requestToJoinTeamActivity(teamActivityId: String): BaseRequest<Boolean> = post("team_activities", teamActivityId, "request")
    override fun leaveTeamActivity(teamActivityId: String): BaseRequest<Boolean> = post("team_activities", teamActivityId, "leave")
    /**
     * The accept, reject and invite calls post the chosen user ids in a userIds body; the calls
     * without ids post no body.
     */
    override fun acceptJoinRequestToTeamActivity(teamActivityId: String, userIds: List<String>): BaseRequest<Boolean> = post("team_activities", teamActivityId, "requests", "accept", body = userIdsBody(userIds))
    override fun rejectJoinRequestToTeamActivity(teamActivityId: String, userIds: List<String>): BaseRequest<Boolean> = post("team_activities", teamActivityId, "requests", "reject", body = userIdsBody(userIds))
    override fun acceptInvitationToTeamActivity(teamActivityId: String): BaseRequest<Boolean> = post("team_activities", teamActivityId, "invitation", "accept")
    override fun rejectInvitationToTeamActivity(teamActivityId: String): BaseRequest<Boolean> = post("team_activities", teamActivityId, "invitation", "reject")
    override fun inviteToTeamActivity(teamActivityId: String, userIds: List<String>): BaseRequest<Boolean> = post("team_activities", teamActivityId, "invite", body = userIdsBody(userIds))
    override fun sendTourToConnectedAccounts(tourId: String): BaseRequest<Boolean> = post("tours", tourId, "send")

    /**
     * The id for the update path is read from the body's own "id" field, so the body must carry
     * the profile's id.
     */
    override fun updateProfile(body: ObjectNode): BaseRequest<SyncAnswer<User>> = answer(sync("user_profile").update(body.path("id").asText(), body))
    override fun createPoi(body: ObjectNode): BaseRequest<SyncAnswer<Poi>> = answer(sync("pois").create(body))
    override fun updatePoi(poiId: String, body: ObjectNode): BaseRequest<SyncAnswer<Poi>> = answer(sync("pois").update(poiId, body))
    /**
     * Deletes answer only true through done, while creates and updates answer the typed
     * SyncAnswer.
     */
    override fun deletePoi(poiId: String): BaseRequest<Boolean> = done(sync("pois").delete(poiId))
    override fun createCondition(body: ObjectNode): BaseRequest<SyncAnswer<Condition>> = answer(sync("conditions").create(body))
    override fun updateCondition(conditionId: String, body: ObjectNode): BaseRequest<SyncAnswer<Condition>> = answer(sync("conditions").update(conditionId, body))
    override fun deleteCondition(conditionId: String): BaseRequest<Boolean> = done(sync("conditions").delete(conditionId))
    override fun createTour(body: ObjectNode): BaseRequest<SyncAnswer<Tour>> = answer(sync("tours").create(body))
    override fun updateTour(tourId: String, body: ObjectNode): BaseRequest<SyncAnswer<Tour>> = answer(sync("tours").update(tourId, body))
    override fun deleteTour(tourId: String): BaseRequest<Boolean> = done(sync("tours").delete(tourId))
    override fun createTrack(body: ObjectNode): BaseRequest<SyncAnswer<Track>> = answer(sync("tracks").create(body))
    override fun updateTrack(trackId: String, body: ObjectNode): BaseRequest<SyncAnswer<Track>> = answer(sync("tracks").update(trackId, body))
    override fun deleteTrack(trackId: String): BaseRequest<Boolean> = done(sync("tracks").delete(trackId))
    override fun createComment(body: ObjectNode): BaseRequest<SyncAnswer<Comment>> = answer(sync("comments").create(body))
    override fun updateComment(commentId: String, body: ObjectNode): BaseRequest<SyncAnswer<Comment>> = answer(sync("comments").update(commentId, body))
    override fun deleteComment(commentId: String): BaseRequest<Boolean> = done(sync("comments").delete(commentId))
    override fun createGastronomy(body: ObjectNode): BaseRequest<SyncAnswer<Gastronomy>> = answer(sync("gastronomies").create(body))
    override fun updateGastronomy(gastronomyId: String, body: ObjectNode): BaseRequest<SyncAnswer<Gastronomy>> = answer(sync("gastronomies").update(gastronomyId, body))
    override fun deleteGastronomy(gastronomyId: String): BaseRequest<Boolean> = done(sync("gastronomies").delete(gastronomyId))
    override fun createBasket(body: ObjectNode): BaseRequest<SyncAnswer<Basket>> = answer(sync("baskets").create(body))
    override fun updateBasket(basketId: String, body: ObjectNode): BaseRequest<SyncAnswer<Basket>> = answer(sync("baskets").update(basketId, body))
    override fun deleteBasket(basketId: String): BaseRequest<Boolean> = done(sync("baskets").delete(basketId))
    /**
     * Runs in two steps. The starred entry is written with a body holding only the basket's id;
     * then the ids that chainIds hands on are ignored and the whole starred id list is loaded
     * again, so the answer is the list after the change.
     */
    override fun starBasket(basketId: String): BaseRequest<IdListAnswer> = sync("starred_baskets").update(basketId, JsonNodeFactory.instance.objectNode().put("id", basketId)).chainIds { ids("starred_baskets") }
    /**
     * Deletes the star, then reloads the starred ids in the same way as starBasket.
     */
    override fun unstarBasket(basketId: String): BaseRequest<IdListAnswer> = sync("starred_baskets").delete(basketId).chainIds { ids("starred_baskets") }
    /**
     * Instead of a SyncApi create, this is a POST to sync/images/{ooiId} with the body, parsed as
     * a contents list of JSON nodes and then read into Image.
     */
    override fun createImage(ooiId: String, body: ObjectNode): BaseRequest<SyncAnswer<Image>> = answer(contents<JsonNode>(true, body, "images", ooiId))
    override fun updateImage(ooiId: String, imageId: String, body: ObjectNode): BaseRequest<SyncAnswer<Image>> = answer(sync("images").update(imageId, body))
    override fun deleteImage(ooiId: String, imageId: String): BaseRequest<SyncAnswer<Image>> = answer(sync("images").delete(imageId))
    /**
     * Same route as createImage, posted to sync/documents/{ooiId} and read into Document.
     */
    override fun createDocument(ooiId: String, body: ObjectNode): BaseRequest<SyncAnswer<Document>> = answer(contents<JsonNode>(true, body, "documents", ooiId))

    override fun createSocialGroup(body: ObjectNode): BaseRequest<SyncAnswer<SocialGroup>> = answer(sync("social_groups").create(body))
    override fun updateSocialGroup(socialGroupId: String, body: ObjectNode): BaseRequest<SyncAnswer<SocialGroup>> = answer(sync("social_groups").update(socialGroupId, body))
    override fun deleteSocialGroup(socialGroupId: String): BaseRequest<Boolean> = done(sync("social_groups").delete(socialGroupId))
    override fun joinSocialGroup(socialGroupId: String): BaseRequest<Boolean> = post("social_groups", socialGroupId, "join")
    override fun leaveSocialGroup(socialGroupId: String): BaseRequest<Boolean> = post("social_groups", socialGroupId, "leave")
    override fun requestAccessToSocialGroup(socialGroupId: String): BaseRequest<Boolean> = post("social_groups", socialGroupId, "request")
    override fun acceptInvitationToSocialGroup(socialGroupId: String): BaseRequest<Boolean> = post("social_groups", socialGroupId, "invitation", "accept")
    override fun rejectInvitationToSocialGroup(socialGroupId: String): BaseRequest<Boolean> = post("social_groups", socialGroupId, "invitation", "reject")
    override fun inviteToSocialGroup(socialGroupId: String, userIds: List<String>): BaseRequest<Boolean> = post("social_groups", socialGroupId, "invite", body = userIdsBody(userIds))

    override fun createTeamActivity(body: ObjectNode): BaseRequest<SyncAnswer<TeamActivity>> = answer(sync("team_activities").create(body))
    override fun updateTeamActivity(teamActivityId: String, body: ObjectNode): BaseRequest<SyncAnswer<TeamActivity>> = answer(sync("team_activities").update(teamActivityId, body))
    override fun deleteTeamActivity(teamActivityId: String): BaseRequest<Boolean> = done(sync("team_activities").delete(teamActivityId))
    override fun joinTeamActivity(teamActivityId: String): BaseRequest<Boolean> = post("team_activities", teamActivityId, "join")

    /**
     * Offline map writes answer only true, with no typed object.
     */
    override fun createOfflineMap(body: ObjectNode): BaseRequest<Boolean> = done(sync("offline_maps").create(body))
    override fun updateOfflineMap(offlineMapId: String, body: ObjectNode): BaseRequest<Boolean> = done(sync("offline_maps").update(offlineMapId, body))
    override fun deleteOfflineMap(offlineMapId: String): BaseRequest<Boolean> = done(sync("offline_maps").delete(offlineMapId))

    /**
     * POSTs {"progress": [...]} to sync/pois/{poiId}/challenges. The contents element type,
     * ChallengeParticipant, comes from the return type through the reified parameter, and one
     * result is taken from the list.
     */
    override fun updatePoiChallengeProgress(poiId: String, progress: ArrayNode): BaseRequest<ChallengeParticipant> =
        RequestFactory.createSingleResultRequest(contents(true, JsonNodeFactory.instance.objectNode().set<ObjectNode>("progress", progress), "pois", poiId, "challenges"))
    /**
     * A POST without a body; the contents list is read as Challenge and reduced to one result.
     */
    override fun signupChallenge(challengeId: String): BaseRequest<Challenge> = RequestFactory.createSingleResultRequest(contents(true, null, "challenges", challengeId, "signup"))
    override fun leaveChallenge(challengeId: String): BaseRequest<Boolean> = post("challenges", challengeId, "leave")

    /**
     * Reloads the object through the contents module with refresh; the null argument gives no
     * type, whereas the next call passes one.
     */
    override fun invalidateCachedOoi(ooiId: String): BaseRequest<OoiDetailed> = oa.contents().loadOoi(ooiId, null, refresh)
    override fun invalidateCachedOoiWithType(ooiId: String, ooiType: OoiType): BaseRequest<OoiDetailed> = oa.contents().loadOoi(ooiId, ooiType, refresh)
    /**
     * The related query gets a new builder with id set to ooiId, and the ids are fetched from
     * contents/related with refresh.
     */
    override fun invalidateCachedRelatedContentIds(ooiId: String, query: RelatedQuery): BaseRequest<IdListResponse> =
        getIds(uri("contents", "related", query = query.newBuilder().id(ooiId).build()), refresh).transform { it }
    /**
     * A new recommendations module with the same oa and configuration runs findIds with refresh
     * instead of its own default options.
     */
    override fun invalidateCachedUserRecommendationIds(query: UserRecommendationsQuery): BaseRequest<IdListResponse> = CommunityRecommendationsApi(oa, configuration).findIds(query, refresh)
    /**
     * Delegates to a new content reach module built from the same oa and configuration.
     */
    override fun track(aspects: List<ContentReachAspect>): BaseRequest<Boolean> = ContentReachApi(oa, configuration).track(aspects)

    /**
     * Each load of a kind sends the given ids to that kind's SyncApi and types the answer nodes,
     * in the order they are answered.
     */
    override fun loadPois(poiIds: List<String>): BaseRequest<List<Poi>> = typed(sync("pois").load(poiIds))
    override fun loadTracks(trackIds: List<String>): BaseRequest<List<Track>> = typed(sync("tracks").load(trackIds))
    override fun loadTours(tourIds: List<String>): BaseRequest<List<Tour>> = typed(sync("tours").load(tourIds))
    override fun loadGastronomies(gastronomyIds: List<String>): BaseRequest<List<Gastronomy>> = typed(sync("gastronomies").load(gastronomyIds))
    override fun loadConditions(conditionIds: List<String>): BaseRequest<List<Condition>> = typed(sync("conditions").load(conditionIds))
    override fun loadComments(commentIds: List<String>): BaseRequest<List<Comment>> = typed(sync("comments").load(commentIds))
    override fun loadBaskets(basketIds: List<String>): BaseRequest<List<Basket>> = typed(sync("baskets").load(basketIds))
    override fun loadBasketIds(): BaseRequest<IdListAnswer> = ids("baskets")
    override fun loadStarredBasketIds(): BaseRequest<IdListAnswer> = ids("starred_baskets")
    override fun loadImages(imageIds: List<String>): BaseRequest<List<Image>> = typed(sync("images").load(imageIds))
    override fun loadPoiIds(): BaseRequest<IdListAnswer> = ids("pois")
    override fun loadTrackIds(): BaseRequest<IdListAnswer> = ids("tracks")
    override fun loadTourIds(): BaseRequest<IdListAnswer> = ids("tours")
    override fun loadGastronomyIds(): BaseRequest<IdListAnswer> = ids("gastronomies")
    override fun loadConditionIds(): BaseRequest<IdListAnswer> = ids("conditions")
    override fun loadCommentIds(): BaseRequest<IdListAnswer> = ids("comments")
    override fun loadSocialGroupIds(): BaseRequest<IdListAnswer> = ids("social_groups")
    override fun loadSocialGroups(socialGroupIds: List<String>): BaseRequest<List<SocialGroup>> = typed(sync("social_groups").load(socialGroupIds))
    override fun loadTeamActivityIds(): BaseRequest<IdListAnswer> = ids("team_activities")
    override fun loadTeamActivities(teamActivityIds: List<String>): BaseRequest<List<TeamActivity>> = typed(sync("team_activities").load(teamActivityIds))
    override fun loadImageIds(): BaseRequest<IdListAnswer> = ids("images")
    override fun loadChallengeIds(): BaseRequest<IdListAnswer> = ids("challenges")
    override fun loadPurchaseIds(): BaseRequest<IdListAnswer> = ids("purchases")
    override fun loadChallenges(challengeIds: List<String>): BaseRequest<List<Challenge>> = typed(sync("challenges").load(challengeIds))
    override fun loadOfflineMapIds(): BaseRequest<IdListAnswer> = ids("offline_maps")
    override fun loadOfflineMaps(offlineMapIds: List<String>): BaseRequest<List<OfflineMap>> = typed(sync("offline_maps").load(offlineMapIds))
    /**
     * Object loads go to the contents module without caching options.
     */
    override fun loadOois(ooiIds: List<String>): BaseRequest<List<OoiDetailed>> = oa.contents().loadOois(ooiIds)
    override fun loadOoiSnippets(ooiIds: List<String>): BaseRequest<List<OoiSnippet>> = oa.contents().loadOoiSnippets(ooiIds)
    /**
     * GET sync/timestamps/{ids}, with the ids joined by commas, e.g. ["a", "b"] gives
     * sync/timestamps/a,b. Only the first parsed answer is kept, and an empty answer list makes
     * first() throw NoSuchElementException.
     */
    override fun loadTimestamps(ids: List<String>): BaseRequest<IdListAnswer> = call(false, null, object : TypeReference<IdListAnswer>() {}, "timestamps", ids.joinToString(",")).transform { it.first() }
    /**
     * The profile timestamp is read from the same id request as the user_profile ids.
     */
    override fun loadProfileTimestamp(): BaseRequest<IdListAnswer> = ids("user_profile")

    /** Runs [next] once this request has answered. */
    private fun <T> BaseRequest<List<JsonNode>>.chainIds(next: (List<String>) -> BaseRequest<T>): BaseRequest<T> =
        chain { nodes -> next(nodes.map { it.path("id").asText() }) }

    private companion object {
        /**
         * Key of the user id array in the bodies built by userIdsBody.
         */
        const val ID_LIST = "userIds"
    }
}
