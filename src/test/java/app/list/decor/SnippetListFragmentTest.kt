package app.list.decor

import android.app.Application
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.ApiServerRule
import testing.TestHost
import testing.idleUntil

/** The list screen pages the seeded contents of its data source into its rows, in the source's order. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SnippetListFragmentTest {

    @get:Rule val api = ApiServerRule()

    @Test
    fun listShowsTheSeededContentsAndOpensOneOnTap() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val list = SnippetListFragment.newBuilder().setSnippetIdList(listOf("t1", "h1", "p1")).build()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, list).commitNow()

        idleUntil { list.adapter!!.getAllSnippets().size >= 3 }
        assertEquals(listOf("Valley ridge loop", "Ridge hut", "Valley chapel"), list.adapter!!.getAllSnippets().map { it.title })

        val recycler = list.recyclerView!!
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 1920)
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(1, activity.opened.size)
    }
}
