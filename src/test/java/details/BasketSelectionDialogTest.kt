/*
 * Signs a user in, sets up a test WorkManager and waits for the RepositoryManager to finish
 * initializing. It then shows a BasketSelectionDialog for one content id as a child of Host.
 * Clicking the first row of the dialog's list must call the host's listener with the default
 * bookmarks basket and the checked ids. The same click must also leave the content stored in that
 * basket in the manager. The dialog's ListView is found by walking its window's views
 * breadth-first.
 */
package details

import android.app.Application
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.work.testing.WorkManagerTestInitHelper
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.snippet.BasketSnippet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.ApiServerRule
import testing.TestHost
import testing.idleUntil

/** Bookmarking a content in a list through the detail page's basket dialog. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BasketSelectionDialogTest {

    /** The detail page's part: told about each toggled list. */
    class Host : Fragment(), BasketSelectionDialog.Listener {
        /**
         * Each callback appends the basket id with its checked set, so the test sees both the
         * content and the number of toggles.
         */
        val toggled = mutableListOf<Pair<String, Set<String>>>()
        override fun onBasketSnippetToggled(dialog: BasketSelectionDialog, snippet: BasketSnippet, checkedValues: Set<String>) {
            toggled += snippet.id to checkedValues
        }
    }

    @get:Rule val api = ApiServerRule()
    /**
     * This is set in setUp and read again for the final check that the content was stored.
     */
    private lateinit var manager: RepositoryManager

    @Before
    fun setUp() {
        OAX(RuntimeEnvironment.getApplication()).community().user().login("hiker@example.org", "summit-2026").sync()
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        manager = RepositoryManager.instance(RuntimeEnvironment.getApplication())
        var ready = false
        // ready takes whatever flag the callback reports, so the wait below ends only once it
        // reports true.
        manager.waitFullyInitialized { ready = it }
        idleUntil { ready }
    }

    @Test
    fun checkingTheBookmarksListStoresTheContentInIt() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val host = Host()
        // The host is added without a container, and commitNow attaches it at once. Showing the
        // dialog on its childFragmentManager makes the host the dialog's parent fragment.
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        val dialog = BasketSelectionDialog.newInstance(listOf("tour-1"))
        dialog.showNow(host.childFragmentManager, "baskets")

        val list = findListView(dialog)
        // The click waits for an adapter with at least one row. The assertions below expect row 0
        // to be the default bookmarks basket.
        idleUntil { list.adapter != null && list.adapter.count > 0 }
        shadowOf(list).performItemClick(0)

        val bookmarks = BasketsRepository.BasketId.DEFAULT.localId
        idleUntil { host.toggled.isNotEmpty() }
        // Exactly one toggle is expected, with the bookmarks basket's local id and only tour-1
        // checked.
        assertEquals(listOf(bookmarks to setOf("tour-1")), host.toggled)
        // Besides the callback, the manager's basket repository must now hold tour-1 in the
        // bookmarks basket.
        assertTrue(manager.baskets.isContainedIn(bookmarks, "tour-1"))
    }

    /**
     * Breadth-first search from the dialog window's decor view. Views are taken from the front of
     * the queue and each ViewGroup's children are added to the back, so the ListView nearest the
     * root is returned.
     */
    private fun findListView(dialog: BasketSelectionDialog): ListView {
        val root = dialog.dialog!!.window!!.decorView
        val views = ArrayDeque(listOf(root))
        while (views.isNotEmpty()) {
            val view = views.removeFirst()
            if (view is ListView) return view
            if (view is android.view.ViewGroup) (0 until view.childCount).forEach { views.add(view.getChildAt(it)) }
        }
        // This is reached only when the whole view tree holds no ListView, and it fails the test.
        throw AssertionError("no list in the dialog")
    }
}
