package app.list.decor

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.util.Pair
import androidx.fragment.app.DialogFragment
import app.navigation.LoginSource
import com.zendelix.navigation.R
import com.zendelix.sdk.OA
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.stubs.apiserver.ApiServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The list screen pages the seeded contents of its data source into its rows, in the source's order. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SnippetListFragmentTest {

    class HostActivity : AppCompatActivity(), BaseFragment.FragmentActionHandler {
        val opened = mutableListOf<AppFragment?>()
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }
        override fun openFragment(fragment: AppFragment?, sharedElements: List<Pair<View, String>>?) { opened += fragment }
        override val currentFragment: AppFragment? get() = null
        override val loginSource: LoginSource? get() = null
        override fun openFragmentWithIntent(fragment: AppFragment?, intent: Intent?, sharedElements: List<Pair<View, String>>?) = Unit
        override fun openFragmentWithTag(fragment: AppFragment?, tag: String?, intent: Intent?, sharedElements: List<Pair<View, String>>?) = Unit
        override fun popFragment(toTag: String?) = Unit
        override fun navigateBack() = Unit
        override fun closeActivity() = Unit
        override fun openLoginSource(source: LoginSource) = false
        override fun openLoginSourceWithIntent(source: LoginSource, intent: Intent?) = false
        override fun selectLoginSource(loginSource: LoginSource, intent: Intent?) = false
        override fun navigateToLoginSource(loginSource: LoginSource) = false
        override fun hasLoginSource(source: LoginSource) = false
        override fun openDrawer() = Unit
        override fun startActionMode(callback: ActionMode.Callback): ActionMode? = null
        override fun showDialog(dialog: DialogFragment, tag: String?) = Unit
    }

    private val server = ApiServerStandIn()

    @Before
    fun setUp() {
        System.setProperty("sdk.api_server", server.start(0))
        OA.sharedConfiguration = null
    }

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("sdk.api_server")
    }

    @Test
    fun listShowsTheSeededContentsAndOpensOneOnTap() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val list = SnippetListFragment.newBuilder().setSnippetIdList(listOf("t1", "h1", "p1")).build()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, list).commitNow()

        val end = System.currentTimeMillis() + 30_000
        while (list.adapter!!.getAllSnippets().size < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(listOf("Valley ridge loop", "Ridge hut", "Valley chapel"), list.adapter!!.getAllSnippets().map { it.title })

        val recycler = list.recyclerView!!
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 1920)
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(1, activity.opened.size)
    }
}
