/*
 * Tests of the contribution editor, run as a signed-in user against the API server rule. setUp
 * signs in and waits until the RepositoryManager is fully initialised. Each test adds
 * ContributionEditorFragment to TestHost with a type and a target, fills in its fields and presses
 * save. The results are read back from the comments or tasks repositories, or through a comments
 * list for the tour. TestHost's wentBack counts how often the editor closed itself.
 */
package com.zendelix.showcase.modules

import android.app.Application
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.work.testing.WorkManagerTestInitHelper
import app.nearby.RelatedQueryProvider
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.query.RepositoryQuery
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Comment
import com.zendelix.sdk.objects.ooi.verbose.Task
import com.zendelix.sdk.objects.ooi.Texts
import comments.CommentsFragment
import comments.CommentsFragmentTest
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
import org.robolectric.shadows.ShadowToast
import testing.ApiServerRule
import testing.TestHost
import testing.idleUntil

/**
 * Writing a review of a tour: it lands in the user's comments for the sync, and the editor closes
 * (without stars it asks for the rating);
 * a question written for the seeded tour is synced to the server and listed with the tour's questions;
 * an own task opened by its id is shown and updated, not written again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContributionEditorFragmentTest {

    @get:Rule
    val api = ApiServerRule()
    /**
     * Assigned in setUp, only after the manager reports that it is fully initialised.
     */
    private lateinit var manager: RepositoryManager

    @Before
    fun setUp() {
        // The sign-in runs first and blocks on sync, so the user exists before the repositories
        // are used.
        OAX(RuntimeEnvironment.getApplication()).community().user().login("hiker@example.org", "summit-2026").sync()
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        manager = RepositoryManager.instance(RuntimeEnvironment.getApplication())
        var ready = false
        // The callback sets ready; idleUntil keeps the looper running until it does, so no test
        // queries a manager that is not yet ready.
        manager.waitFullyInitialized { ready = it }
        idleUntil { ready }
    }

    @Test
    fun publishedReviewIsStoredForTheTourAndTheEditorCloses() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val tour = RelatedOoi.builder().id("tour-1").title("Ridge walk").type(OoiType.TOUR).build()
        // A starting rating of 4.0, later checked as 4f on the RatingBar.
        val editor = ContributionEditorFragment.newInstance(null, ContributionEditorFragment.Type.REVIEW, tour, 4.0)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, editor).commitNow()
        val view = editor.requireView()

        // Without a text nothing is published.
        view.findViewById<Button>(R.id.contribution_save).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A save without any text must not close the editor.
        assertEquals(0, activity.wentBack)

        view.findViewById<EditText>(R.id.contribution_text_input).setText("Great views, steep at the end.")
        assertEquals(4f, view.findViewById<RatingBar>(R.id.contribution_rating).rating)
        view.findViewById<Button>(R.id.contribution_save).performClick()
        // Closing happens asynchronously; the test waits for exactly one close.
        idleUntil { activity.wentBack == 1 }

        // All comments are loaded with an empty query, so single() proves that exactly one comment
        // was stored: the review.
        val comments = manager.comments.loadIds(RepositoryQuery.builder().build(), null).sync()!!.ids
            .map { manager.comments.load(it)!!.sync() as Comment }
        val review = comments.single()
        assertEquals("tour-1", review.getFor().id)
        // A delta of 0.0 demands that the rating is stored exactly.
        assertEquals(4.0, review.assessment, 0.0)
        assertTrue(review.hasLabel(Label.REVIEW))
        assertEquals("Great views, steep at the end.", review.texts.long)
    }

    @Test
    fun reviewWithATextAndNoStarsAsksForTheRating() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val tour = RelatedOoi.builder().id("tour-1").title("Ridge walk").type(OoiType.TOUR).build()
        // No rating is passed here, so the bar starts without stars.
        val editor = ContributionEditorFragment.newInstance(null, ContributionEditorFragment.Type.REVIEW, tour)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, editor).commitNow()
        val text = editor.requireView().findViewById<EditText>(R.id.contribution_text_input).apply { setText("Great views.") }

        editor.requireView().findViewById<Button>(R.id.contribution_save).performClick()

        // The missing rating is reported by a toast, while the text field gets no error because it
        // does have text.
        assertEquals(activity.getString(R.string.contribution_rating_missing), ShadowToast.getTextOfLatestToast())
        assertEquals(null, text.error)
        // The editor stays open.
        assertEquals(0, activity.wentBack)
    }

    @Test
    fun publishedQuestionIsListedWithTheQuestionsOfTheTourAfterTheSync() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val tour = RelatedOoi.builder().id("t1").title("Valley ridge loop").type(OoiType.TOUR).build()
        val editor = ContributionEditorFragment.newInstance(null, ContributionEditorFragment.Type.QUESTION, tour)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, editor).commitNow()
        editor.requireView().findViewById<EditText>(R.id.contribution_title_input).setText("Is there water on the way?")
        editor.requireView().findViewById<EditText>(R.id.contribution_text_input).setText("We plan to go in August.")
        editor.requireView().findViewById<Button>(R.id.contribution_save).performClick()
        // The editor asks for the sync of the comments; it has run once nothing of them is left unsynced.
        idleUntil { activity.wentBack == 1 && manager.comments.syncEngine.loadUnsyncedObjectIds().isEmpty() }

        // The section host from CommentsFragmentTest; its loaded field becomes non-null once the
        // list has received its data.
        val section = CommentsFragmentTest.Section()
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, section).commitNow()
        // Lists the questions of tour t1 through a related query, which takes in both the seeded
        // question and the one just synced.
        val list = CommentsFragment.newBuilder()
            .dataSource(RelatedQueryProvider(RelatedQuery.builder().id("t1").type(RelatedQuery.Type.QUESTIONS).build()))
            .build()
        section.childFragmentManager.beginTransaction().add(section.requireView().id, list).commitNow()
        idleUntil { section.loaded != null }
        val rows = list.requireView().findViewById<ViewGroup>(R.id.comments_list)
        val titles = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.comment_title).text.toString() }
        // Compared as a set, so the order of the rows does not matter.
        assertEquals(setOf("Is the hut open in May?", "Is there water on the way?"), titles.toSet())
    }

    @Test
    fun editedTaskIsUpdatedInsteadOfStoredAgain() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val hut = RelatedOoi.builder().id("hut-1").title("Ridge hut").type(OoiType.FACILITY).build()
        // The task is stored directly in the repository, and its id is passed to the editor so the
        // editor loads it.
        val task = manager.tasks.create(Task.builder().title("Fix the door").type(OoiType.TASK)
            .texts(Texts.builder().title("Fix the door").longText("The door sticks.").build()).build()).sync()!!
        val editor = ContributionEditorFragment.newInstance(task.id, ContributionEditorFragment.Type.TASK, hut)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, editor).commitNow()
        val text = editor.requireView().findViewById<EditText>(R.id.contribution_text_input)
        // Waits until the stored text has loaded into the field, so the edit starts from the
        // task's own text.
        idleUntil { text.text.toString() == "The door sticks." }

        text.setText("The door sticks in the cold.")
        editor.requireView().findViewById<Button>(R.id.contribution_save).performClick()
        idleUntil { activity.wentBack == 1 }

        val tasks = manager.tasks.loadIds(RepositoryQuery.builder().build(), null).sync()!!.ids.map { manager.tasks.load(it)!!.sync() as Task }
        // A single pair with the original id and the new text shows that the task was updated, not
        // stored a second time.
        assertEquals(listOf(task.id to "The door sticks in the cold."), tasks.map { it.id to it.texts.long })
    }
}
