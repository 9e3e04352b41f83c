/*
 * Hosts a CommentsFragment inside a Section fragment on a TestHost activity and feeds it the
 * questions of tour t1 through a RelatedQueryProvider. Results are read both from what Section
 * records in its callbacks and from the list's rows. The first test checks the listing and the
 * answers click with the create button off. The second signs in and syncs the profile, then
 * publishes through a ContributionEditorFragment and waits for the reload to report two items.
 */
package comments

import android.app.Application
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import android.view.LayoutInflater
import androidx.work.testing.WorkManagerTestInitHelper
import app.extensions.AddressBuilderKt
import app.nearby.RelatedQueryProvider
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.showcase.modules.ContributionEditorFragment
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import data.DataResult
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
 * The questions on a seeded tour, listed by the comments list of its detail page sections; a
 * question published by the signed-in user is listed as soon as the sync has handed it to the
 * server, by its author's name, and an empty one is refused.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommentsFragmentTest {

    /** A section that embeds the list, as the questions preview does. */
    class Section : Fragment(), CommentsFragment.CommentsLoadListener, CommentsFragment.ItemActionListener {
        /**
         * The last result the list reported, overwritten on each load; tests poll it to learn that
         * a load finished.
         */
        var loaded: DataResult<OoiDetailed>? = null
        /**
         * Ids of items whose answers were opened, in click order.
         */
        val answersOpened = mutableListOf<String>()

        /**
         * The FrameLayout takes the fixed CONTAINER id, so the list can later be added into it by
         * that id.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(requireContext()).apply { id = CONTAINER }

        override fun onCommentsLoaded(fragment: CommentsFragment, result: DataResult<OoiDetailed>?) {
            loaded = result
        }

        override fun onItemClick(fragment: CommentsFragment, item: OoiDetailed) {
            answersOpened += item.id
        }
    }

    @get:Rule val api = ApiServerRule()

    @Test
    fun questionsOfTheTourAreListedAndOpenTheirAnswers() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val section = Section()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, section).commitNow()
        // With showCreateButton(false), the row's create-answer button is asserted to be GONE
        // below.
        val list = CommentsFragment.newBuilder()
            .dataSource(RelatedQueryProvider(RelatedQuery.builder().id("t1").type(RelatedQuery.Type.QUESTIONS).build()))
            .showCreateButton(false)
            .build()
        // The list is added through the section's child manager, so the section is its parent
        // fragment.
        section.childFragmentManager.beginTransaction().add(CONTAINER, list).commitNow()

        // Null or empty results keep the wait going; only a non-empty list ends it.
        idleUntil { !section.loaded?.items.isNullOrEmpty() }
        assertEquals(listOf("cm2"), section.loaded!!.items!!.map { it.id })

        val rows = list.requireView().findViewById<ViewGroup>(R.id.comments_list)
        assertEquals(1, rows.childCount)
        assertEquals("Is the hut open in May?", rows.getChildAt(0).findViewById<TextView>(R.id.comment_title).text.toString())
        val createAnswer = rows.getChildAt(0).findViewById<Button>(R.id.comment_create_answer)
        assertEquals(View.GONE, createAnswer.visibility)
        // Show answers on the row must reach onItemClick with the row's item, cm2.
        rows.getChildAt(0).findViewById<Button>(R.id.comment_show_answers).performClick()
        assertTrue(section.answersOpened == listOf("cm2"))
    }

    @Test
    fun publishedQuestionIsListedAndAnEmptyOneIsRefused() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        WorkManagerTestInitHelper.initializeTestWorkManager(activity.application)
        // Signs in, then waits until the synced profile loads, so a profile is stored before the
        // list is shown.
        OAX(activity).community().user().login("hiker@example.org", "summit-2026").sync()
        val repositories = RepositoryManager.instance(activity)
        repositories.requestSync(Repository.Type.USER_PROFILE)
        idleUntil { repositories.userProfile.loadProfile().sync() != null }
        val section = Section()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, section).commitNow()
        val list = CommentsFragment.newBuilder()
            .dataSource(RelatedQueryProvider(RelatedQuery.builder().id("t1").type(RelatedQuery.Type.QUESTIONS).build()))
            .build()
        section.childFragmentManager.beginTransaction().add(CONTAINER, list).commitNow()
        // Before publishing, the list holds only the existing question.
        idleUntil { section.loaded?.items?.size == 1 }
        // A row's Answer button opens the answer editor, also where the list's listener takes no onItemLike.
        list.requireView().findViewById<ViewGroup>(R.id.comments_list).getChildAt(0).findViewById<Button>(R.id.comment_create_answer).performClick()
        // The answer button leads to exactly one entry in activity.opened, an editor.
        assertTrue(activity.opened.single() is ContributionEditorFragment)

        val tour = OAX(activity).contents().loadTour("t1").sync()!!
        val editor = ContributionEditorFragment.newInstance(null, ContributionEditorFragment.Type.QUESTION, AddressBuilderKt.asRelatedOoi(tour))
        // The editor is added by tag without a container, on the activity and not inside the
        // section.
        activity.supportFragmentManager.beginTransaction().add(editor, "editor").commitNow()
        val save = editor.requireView().findViewById<Button>(R.id.contribution_save)
        // Saving with empty text sets an error on the input, and wentBack stays 0.
        save.performClick()
        assertTrue(editor.requireView().findViewById<EditText>(R.id.contribution_text_input).error != null)
        assertEquals(0, activity.wentBack)

        editor.requireView().findViewById<EditText>(R.id.contribution_text_input).setText("Is there water on the ridge?")
        // With text, saving publishes. The list reloads to two items, and the host has gone back
        // once.
        save.performClick()

        idleUntil { section.loaded?.items?.size == 2 }
        assertEquals(1, activity.wentBack)
        // The new question names its author, the signed-in user.
        val rows = list.requireView().findViewById<ViewGroup>(R.id.comments_list)
        val mine = (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.comment_text).text.toString() == "Is there water on the ridge?" }
        assertEquals("Hilde Hiker", mine.findViewById<TextView>(R.id.comment_author).text.toString())
    }

    private companion object {
        /**
         * A fixed view id for the section's container, shared by onCreateView and both add
         * transactions.
         */
        const val CONTAINER = 4711
    }
}
