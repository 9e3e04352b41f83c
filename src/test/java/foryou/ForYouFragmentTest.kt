/*
 * Signs a user in, puts ForYouFragment into a test activity's content view and waits until the
 * view shows an expected title. It then takes the single child SnippetListFragment and compares
 * all titles from its adapter, in order.
 */
package foryou

import android.app.Application
import app.list.decor.SnippetListFragment
import com.zendelix.sdk.OAX
import org.junit.Assert.assertEquals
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

/** For you lists the contents recommended to the signed-in user (asked for with no type). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ForYouFragmentTest {

    @get:Rule val api = ApiServerRule()

    @Test
    fun listsTheUsersRecommendations() {
        // Sign-in finishes before the fragment is created, because the list is the signed-in
        // user's.
        OAX(RuntimeEnvironment.getApplication()).community().user().login("hiker@example.org", "summit-2026").sync()
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val forYou = ForYouFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, forYou).commitNow()

        // texts() is searched for one known title, so the wait ends once the list has shown data.
        idleUntil { "Saturday ridge walk" in texts(forYou.requireView()) }
        // single() fails unless there is exactly one child fragment. The adapter must hold exactly
        // these two titles, in this order.
        assertEquals(listOf("Saturday ridge walk", "Bernd Biker"), (forYou.childFragmentManager.fragments.single() as SnippetListFragment).adapter!!.getAllSnippets().map { it.title })
    }
}
