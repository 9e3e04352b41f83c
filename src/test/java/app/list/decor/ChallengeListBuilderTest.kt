/*
 * Checks that a ChallengeListBuilder section, added as a child of a Screen fragment that
 * implements ListActionListener, shows its configured "more" text. Clicking that text view must
 * report the section to the Screen through onShowMore. The section comes from a builder given its
 * title, the "more" flag and text, and a SnippetListFragment builder for its list.
 */
package app.list.decor

import android.app.Application
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zendelix.navigation.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.TestHost

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChallengeListBuilderTest {

    /** A screen holding a list section: it hears the section's "more" button. */
    class Screen : Fragment(), ChallengeListBuilder.ListActionListener {
        /**
         * Each section that called onShowMore, in call order, so the test can check that exactly
         * one call came from this section.
         */
        val shown = mutableListOf<ChallengeListBuilder>()
        override fun onShowMore(fragment: ChallengeListBuilder) { shown += fragment }
    }

    @Test
    fun theMoreButtonOfASectionAsksItsScreenForTheWholeList() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val screen = Screen()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        val section = ChallengeListBuilder.builder()
            .title("Highlights")
            .moreVisible(true)
            .moreText("Show all 30")
            .list(SnippetListFragment.newBuilder().setSnippetIdList(listOf("t1", "t2")))
            .build()
        // Adding the section through the screen's child fragment manager makes the screen its
        // parent, and the check after the click relies on the screen hearing it that way.
        screen.childFragmentManager.beginTransaction().add(section, "highlights").commitNow()

        val more = section.requireView().findViewById<TextView>(R.id.list_builder_more)
        assertEquals("Show all 30", more.text.toString())
        // performClick runs the click listener synchronously, so shown can be read right after
        // without idling.
        more.performClick()
        assertSame(section, screen.shown.single())
        assertEquals("Highlights", section.title)
    }
}
