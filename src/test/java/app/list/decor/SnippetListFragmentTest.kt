package app.list.decor

import android.app.Application
import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zendelix.navigation.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.ApiServerRule
import testing.TestHost
import testing.idleUntil

/**
 * The list screen pages the seeded contents of its data source into its rows, in the source's order; a
 * fullscreen gallery's card shows its whole title under its picture.
 */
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

    @Test
    fun fullscreenGalleryCardShowsItsWholeTitleUnderItsPicture() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        // as Discover's featured tours
        val list = SnippetListFragment.newBuilder().setMode(7).setSnippetIdList(listOf("t1", "t2")).setOrientation(RecyclerView.HORIZONTAL).build()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, list).commitNow()
        idleUntil { list.adapter!!.getAllSnippets().size >= 2 }

        // the room Discover gives the list on a 320 × 470 dp screen (mdpi)
        val recycler = list.recyclerView!!
        recycler.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(310, View.MeasureSpec.AT_MOST))
        recycler.layout(0, 0, 320, recycler.measuredHeight)
        val card = recycler.findViewHolderForAdapterPosition(0)!!.itemView
        // a card (with the divider after it) is a page of the carousel
        assertEquals(recycler.width, recycler.layoutManager!!.getDecoratedMeasuredWidth(card))
        // its title reads whole, on one line, within the room
        val title = card.findViewById<TextView>(R.id.snippet_title)
        val bounds = Rect().also { title.getDrawingRect(it); recycler.offsetDescendantRectToMyCoords(title, it) }
        assertEquals("Valley ridge loop", title.text.toString())
        assertEquals(1, title.lineCount)
        assertTrue(bounds.bottom <= recycler.height)
    }
}
