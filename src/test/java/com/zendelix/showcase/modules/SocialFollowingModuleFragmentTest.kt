/*
 * Exercises the social following screen inside a Robolectric host activity, with the rule's API
 * server behind the SDK. One test taps the toolbar's search item and expects the host to open the
 * people search. The other two sign the seeded user in, open her own follow lists at the Following
 * tab, and poll each child section's list until it has loaded before comparing the shown titles.
 * WorkManager is initialised with its test helper before any sign-in, sync or screen. The
 * signed-in profile is synced before the screen is built.
 */
package com.zendelix.showcase.modules

import android.app.Application
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.work.testing.WorkManagerTestInitHelper
import app.list.decor.ChallengeListBuilder
import app.list.decor.SnippetListFragment
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.UserProfileRepository
import com.zendelix.sdk.objects.ooi.snippet.UserSnippet
import com.zendelix.sdk.objects.ooi.verbose.User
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

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SocialFollowingModuleFragmentTest {

    /**
     * Its server is read directly in the follow test to see whom u1001 follows on the server side.
     */
    @get:Rule val api = ApiServerRule()

    @Test
    fun theSearchItemOfTheOwnFollowListsOpensThePeopleSearch() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        // The default local profile id marks these as the device user's own follow lists, which is
        // the case this test covers.
        val me = UserSnippet.builder().id(UserProfileRepository.userProfileDefaultLocalId()).title("Hilde").build()
        val screen = SocialFollowingModuleFragment.createForUser(me, "following_fragment")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()

        // performIdentifierAction fires the menu item's handler without drawing the toolbar menu.
        screen.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.item_social_following_search, 0)

        // single() fails unless exactly one fragment was opened, and it must be the people search.
        assertTrue(activity.opened.single() is SocialFollowingSearchFragment)
    }

    @Test
    fun theHikerWhoFollowsNoOneYetHasBerndSuggestedAndNotAmongTheFollowed() {
        signInTheHiker()
        val screen = theHikersFollowing()

        // titles returns null while a section is still loading, so both must be non-null first. An
        // empty list then means loaded with no entries.
        idleUntil { titles(screen, "following_fragment") != null && titles(screen, "recommendations_fragment") != null }
        assertEquals(emptyList<String>(), titles(screen, "following_fragment"))
        assertEquals(listOf("Bernd Biker"), titles(screen, "recommendations_fragment"))
    }

    @Test
    fun berndFollowedFromHisProfileIsListedOnceAndNotSuggested() {
        val manager = signInTheHiker()
        // the profile's follow: into the synced following list
        manager.socialFollowing.follow(User.builder().id("u1002").build()).async { manager.requestSync(Repository.Type.SOCIAL_FOLLOWING) }
        // This waits for the server's record, not just the local repository, so the screen built
        // next sees a synced list.
        idleUntil { "u1002" in api.server.follows("u1001") }
        val screen = theHikersFollowing()

        // Waiting for the exact following list, not just a non-null one, avoids reading a list
        // loaded before the follow arrived.
        idleUntil { titles(screen, "following_fragment") == listOf("Bernd Biker") && titles(screen, "recommendations_fragment") != null }
        assertEquals(emptyList<String>(), titles(screen, "recommendations_fragment"))
        // the empty suggestions section hides with its title
        idleUntil { screen.childFragmentManager.findFragmentByTag("recommendations_fragment")?.view?.visibility == View.GONE }
    }

    /** Signs the hiker (u1001) in and waits until her profile is synced. */
    private fun signInTheHiker(): RepositoryManager {
        val app = RuntimeEnvironment.getApplication()
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        OAX(app).community().user().login("hiker@example.org", "summit-2026").sync()
        val manager = RepositoryManager.instance(app)
        manager.requestSync(Repository.Type.USER_PROFILE)
        // isLocalUser turns true once the profile sync has stored u1001 locally; callers open her
        // lists only after that.
        idleUntil { manager.userProfile.isLocalUser("u1001") }
        return manager
    }

    /** The hiker's own follow lists, at the Following tab. */
    private fun theHikersFollowing(): SocialFollowingModuleFragment {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val screen = SocialFollowingModuleFragment.createForUser(UserSnippet.builder().id("u1001").title("Hilde Hiker").build(), "following_fragment")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        return screen
    }

    /** The titles that the list of the section [tag] shows, once it has loaded; else null. */
    private fun titles(screen: SocialFollowingModuleFragment, tag: String): List<String>? {
        // The section must already exist, because the non-null cast throws otherwise. The inner
        // list may still be absent and then yields null. The list counts as loaded only once the
        // data source built from its arguments holds a value; until then null is returned, so
        // callers keep polling.
        val list = (screen.childFragmentManager.findFragmentByTag(tag) as ChallengeListBuilder)
            .childFragmentManager.findFragmentById(R.id.list_builder_container) as SnippetListFragment?
        return list?.takeIf { it.viewModel?.initDataSource(it.arguments)?.value != null }?.adapter?.getAllSnippets()?.map { it.title }
    }
}
