package com.zendelix.showcase.modules

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.util.Pair
import androidx.fragment.app.DialogFragment
import androidx.work.testing.WorkManagerTestInitHelper
import app.navigation.LoginSource
import com.zendelix.navigation.R
import com.zendelix.sdk.OA
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.query.RepositoryQuery
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Comment
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.stubs.apiserver.ApiServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Writing a review of a tour: it lands in the user's comments for the sync, and the editor closes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContributionEditorFragmentTest {

    class HostActivity : AppCompatActivity(), BaseFragment.FragmentActionHandler {
        var wentBack = 0

        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }

        override fun navigateBack() {
            wentBack++
        }

        override val currentFragment: AppFragment? get() = null
        override val loginSource: LoginSource? get() = null
        override fun openFragment(fragment: AppFragment?, sharedElements: List<Pair<View, String>>?) = Unit
        override fun openFragmentWithIntent(fragment: AppFragment?, intent: Intent?, sharedElements: List<Pair<View, String>>?) = Unit
        override fun openFragmentWithTag(fragment: AppFragment?, tag: String?, intent: Intent?, sharedElements: List<Pair<View, String>>?) = Unit
        override fun popFragment(toTag: String?) = Unit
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
    private lateinit var manager: RepositoryManager

    @Before
    fun setUp() {
        System.setProperty("sdk.api_server", server.start(0))
        OA.sharedConfiguration = null
        OAX(RuntimeEnvironment.getApplication()).community().user().login("hiker@example.org", "summit-2026").sync()
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        manager = RepositoryManager.instance(RuntimeEnvironment.getApplication())
        var ready = false
        manager.waitFullyInitialized { ready = it }
        waitFor { ready }
    }

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("sdk.api_server")
    }

    @Test
    fun publishedReviewIsStoredForTheTourAndTheEditorCloses() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val tour = RelatedOoi.builder().id("tour-1").title("Ridge walk").type(OoiType.TOUR).build()
        val editor = ContributionEditorFragment.newInstance(null, ContributionEditorFragment.Type.REVIEW, tour, 4.0)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, editor).commitNow()
        val view = editor.requireView()

        // Without a text nothing is published.
        view.findViewById<Button>(R.id.contribution_save).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, activity.wentBack)

        view.findViewById<EditText>(R.id.contribution_text_input).setText("Great views, steep at the end.")
        assertEquals(4f, view.findViewById<RatingBar>(R.id.contribution_rating).rating)
        view.findViewById<Button>(R.id.contribution_save).performClick()
        waitFor { activity.wentBack == 1 }

        val comments = manager.comments.loadIds(RepositoryQuery.builder().build(), null).sync()!!.ids
            .map { manager.comments.load(it)!!.sync() as Comment }
        val review = comments.single()
        assertEquals("tour-1", review.getFor().id)
        assertEquals(4.0, review.assessment, 0.0)
        assertTrue(review.hasLabel(Label.REVIEW))
        assertEquals("Great views, steep at the end.", review.texts.long)
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }
}
