package app.discover

import android.app.Application
import androidx.work.testing.WorkManagerTestInitHelper
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.User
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
import testing.texts

/** Discover's Community tab lists the signed-in user's feed, and once the user follows someone, that one's items too. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DiscoverCommunityFragmentTest {

    @get:Rule val api = ApiServerRule()

    @Test
    fun theFeedIsListedAndReloadedAfterAFollow() {
        val app = RuntimeEnvironment.getApplication()
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        OAX(app).community().user().login("hiker@example.org", "summit-2026").sync()
        val manager = RepositoryManager.instance(app)
        var ready = false
        manager.waitFullyInitialized { ready = it }
        idleUntil { ready }
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val community = DiscoverCommunityFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, community).commitNow()
        idleUntil { "Ridge walk" in texts(community.requireView()) }

        // the profile's follow: into the following list, then synced (the test's device counts as offline, so the sync is asked for here)
        manager.socialFollowing.follow(User.builder().id("u1002").build()).async { manager.requestSync(Repository.Type.SOCIAL_FOLLOWING) }

        idleUntil { "Morning loop around the lake" in texts(community.requireView()) }
    }
}
