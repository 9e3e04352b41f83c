/*
 * Signs in, follows and then unfollows another user, and reads the activity feed after each step
 * to see that user's items appear and go again. feedIds asks for one page of ten items from page 0
 * and keeps only the ids, so the assertions compare order as well as content. Unfollowing a second
 * time reports false.
 */
package com.zendelix.sdk.api.community

import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.community.query.SocialFeedQuery
import com.zendelix.sdk.modules.community.CommunitySocialModule
import com.zendelix.stubs.apiserver.ApiServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CommunitySocialApiTest {

    private val server = ApiServerStandIn().apply { start(0) }
    private val oax = OAX(RuntimeEnvironment.getApplication(), Configuration.builder().apiServer(Configuration.ApiServer.other(server.baseUrl)).build())

    @After
    fun stop() = server.close()

    // The first page of the user's activity feed: their own items and those of whom they follow.
    private fun feedIds(social: CommunitySocialModule) =
        social.loadSocialFeed(SocialFeedQuery.builder().type(SocialFeedQuery.Type.ACTIVITY).count(10).build(), null)
            .pager(0).next()!!.syncResult().getOrThrow().map { it.id }

    @Test
    fun followThenUnfollowAUser() {
        // The login comes first so that the follow, unfollow and feed calls all run as this user,
        // and getOrThrow fails the test if it does not succeed.
        oax.community().user().login("hiker@example.org", "summit-2026").syncResult().getOrThrow()
        val social = oax.community().social()

        // sync() gives the server's boolean answer, and true means the follow took effect.
        assertEquals(true, social.follow("u1002").sync())
        // With u1002 followed, the feed holds f1 besides f2, which is still there after the
        // unfollow.
        assertEquals(listOf("f1", "f2"), feedIds(social))

        assertEquals(true, social.unfollow("u1002").sync())
        assertEquals(listOf("f2"), feedIds(social))
        // Nothing left to unfollow.
        assertEquals(false, social.unfollow("u1002").sync())
    }
}
