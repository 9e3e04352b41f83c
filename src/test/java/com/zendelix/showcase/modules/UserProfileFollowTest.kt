/*
 * Signs in through the session loader, opens another user's profile and taps Follow. The effect is
 * checked in two places: the local following count, and the SDK's activity feed after the
 * following list is synced. Each check polls with idleUntil, because the follow, the count and the
 * feed all update after the triggering call returns.
 */
package com.zendelix.showcase.modules

import android.app.Application
import android.os.Bundle
import android.view.View
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.community.query.SocialFeedQuery
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.zendelix.navigation.R
import com.zendelix.showcase.framework.views.StandardButton
import loader.SessionRequests
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testing.ApiServerRule
import testing.TestHost
import testing.idleUntil
import testing.runLoader

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserProfileFollowTest {

    @get:Rule val api = ApiServerRule()
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun followingAUserRaisesTheFollowingCountAndBringsTheirItemsIntoTheFeed() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val params = Bundle().apply {
            putString("login_user_name", "hiker@example.org")
            putString("login_password", "summit-2026")
        }
        // Sign-in must succeed first; the !! fails the test if the loader returns no result.
        assertTrue(runLoader(SessionRequests.login2(app, params))!!.isSuccess)

        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val following = RepositoryManager.instance(app).socialFollowing
        // The baseline keeps the check valid however many users the seeded account already
        // follows.
        val countBefore = following.countRequest.sync()!!
        val profile = UserProfileFragment.newInstance(activity, "u1002")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, profile).commitNow()
        // A lambda, so each call looks the button up in the current view.
        val followButton = { profile.requireView().findViewById<StandardButton>(R.id.button_follow) }
        // The test waits until the button is shown before clicking it.
        idleUntil { followButton().visibility == View.VISIBLE }

        followButton().performClick()
        // The count is re-read on each poll until it is one more than the baseline.
        idleUntil { following.countRequest.sync() == countBefore + 1 }

        // The signed-in hiker now follows one more user.
        assertEquals(countBefore + 1, following.countRequest.sync())
        // Once the list is synced, the activity feed holds the followed user's item too.
        val feed = { OAX(app).community().social().loadSocialFeed(SocialFeedQuery.builder().type(SocialFeedQuery.Type.ACTIVITY).count(10).build(), null)
            .pager(0).next()!!.syncResult().getOrThrow().map { it.id } }
        // The feed is polled only after the following sync is explicitly requested.
        RepositoryManager.instance(app).requestSync(Repository.Type.SOCIAL_FOLLOWING)
        idleUntil { "f1" in feed() }
        // The first page of up to ten holds exactly these two items, in the order f1 then f2.
        assertEquals(listOf("f1", "f2"), feed())
    }
}
