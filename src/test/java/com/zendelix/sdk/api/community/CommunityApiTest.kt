/*
 * Checks community modules for a signed-in user against a local API server. These cover
 * recommendations, content lists and the feed, joining a team activity, recently viewed contents,
 * membership and profile banners. The server starts in the field initialisers, before the @Before
 * sign-in runs. Each result goes through getOrThrow, so a failure surfaces as its own exception.
 */
package com.zendelix.sdk.api.community

import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.community.query.FeedQuery
import com.zendelix.sdk.api.community.query.UserRecentlyQuery
import com.zendelix.sdk.api.community.query.UserRecommendationsQuery
import com.zendelix.sdk.api.community.query.content.CommentsContentQuery
import com.zendelix.sdk.api.community.query.content.ToursContentQuery
import com.zendelix.stubs.apiserver.ApiServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CommunityApiTest {

    private val server = ApiServerStandIn().apply { start(0) }
    private val oax = OAX(RuntimeEnvironment.getApplication(), Configuration.builder().apiServer(Configuration.ApiServer.other(server.baseUrl)).build())

    @Before
    fun signIn() {
        // A failed sign-in fails here, before any test body runs, rather than showing up later in
        // the assertions.
        oax.community().user().login("hiker@example.org", "summit-2026").syncResult().getOrThrow()
    }

    @After
    fun stop() = server.close()

    @Test
    fun recommendationsOfATypeArePagedByIdAndLoadedAsSnippets() {
        val recommendations = oax.communityX().recommendations()
        val teamActivities = UserRecommendationsQuery.builder().type(UserRecommendationsQuery.Type.TEAM_ACTIVITIES).build()
        assertEquals(listOf("ta1"), recommendations.findIds(teamActivities).syncResult().getOrThrow().ids)

        // People to follow; the contents module knows u1002 only.
        val social = UserRecommendationsQuery.builder().type(UserRecommendationsQuery.Type.SOCIAL).build()
        assertEquals(listOf("u1002", "u1003"), recommendations.findIds(social).syncResult().getOrThrow().ids)
        // Ids with no loadable content are left out of the snippet list rather than failing it.
        assertEquals(listOf("u1002"), recommendations.findOoiSnippets(social).syncResult().getOrThrow().map { it.id })
    }

    @Test
    fun contentsOfATypeArePagedByIdAndTheFeedComesInBlocks() {
        val community = oax.community()
        assertEquals(listOf("t1"), community.loadTourIds(ToursContentQuery.builder().userId("u1001").build()).syncResult().getOrThrow().ids)
        // With no filter set, comment snippets come back as cm1, then cm2.
        assertEquals(listOf("cm1", "cm2"), community.loadCommentSnippets(CommentsContentQuery.builder().build()).syncResult().getOrThrow().map { it.id })

        // The signed-in user follows nobody yet: only their own item.
        assertEquals(listOf("f2"), community.loadFeed(FeedQuery.builder().build()).syncResult().getOrThrow().map { it.id })
    }

    @Test
    fun askingToJoinATeamActivityListsTheUserAsNotYetAccepted() {
        // The join request answers true. The activity then lists the signed-in user, u1001, as its
        // single participant, not yet accepted.
        assertTrue(oax.community().synchronization().requestToJoinTeamActivity("ta1").syncResult().getOrThrow())
        val participant = oax.contents().loadTeamActivity("ta1").syncResult().getOrThrow().participants.single()
        assertEquals("u1001" to false, participant.id to participant.isAccepted)
    }

    @Test
    fun recentlyViewedContentsOfTheSignedInUser() {
        // Recently viewed items come back as cm2, then cm1, the reverse of the unfiltered comment
        // list.
        assertEquals(listOf("cm2", "cm1"), oax.community().recently().findOoiSnippets(UserRecentlyQuery.builder().build()).syncResult().getOrThrow().map { it.id })
    }

    @Test
    fun theSignedInUsersMembershipAndProfileBanners() {
        val membership = oax.community().membership().membership().syncResult().getOrThrow().membership
        // The signed-in user is a pro member at level 2.
        assertTrue(membership.isProUser)
        assertEquals(2, membership.level)

        // Banners are requested with a version string, and only the button URL of the single
        // banner is compared.
        val banners = oax.communityX().incentives().profileBanners("3.13.11").syncResult().getOrThrow()
        assertEquals(listOf("https://www.zendelix.example/pro?a=1"), banners.map { it.buttonUrl })
    }
}
