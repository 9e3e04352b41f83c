package com.zendelix.showcase.modules

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.comments.ui.DangerLevelText
import com.zendelix.sdk.OA
import com.zendelix.sdk.objects.ooi.DangerLevels
import com.zendelix.stubs.apiserver.ApiServerStandIn
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The avalanche report screen shows the danger level of the API server's report for the region;
 * opened on an earlier issue, it shows that issue's level instead.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AvalancheReportFragmentTest {

    private val server = ApiServerStandIn()
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("sdk.api_server")
    }

    private fun show(fragment: AvalancheReportFragment): View {
        System.setProperty("sdk.api_server", server.start(0))
        OA.sharedConfiguration = null
        val activity = Robolectric.buildActivity(ContributionEditorFragmentTest.HostActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment.requireView()
    }

    private fun level(top: Int) = DangerLevelText.describe(app, DangerLevels.builder().top(top).build())

    @Test
    fun showsTheDangerLevelOfTheRegion() {
        val view = show(AvalancheReportFragment.newInstance(arrayListOf("ar1")))

        // The seeded report rates the danger 2 above 1800 m.
        idleUntil { texts(view).any { it.startsWith(level(2)) } }
    }

    @Test
    fun earlierIssueShowsItsOwnLevel() {
        val view = show(AvalancheReportFragment.newInstance(arrayListOf("ar1"), "ar1", 0))

        // The seeded earlier issue rated it 3.
        idleUntil { texts(view).any { it.startsWith(level(3)) } }
        assertFalse(texts(view).any { it.startsWith(level(2)) })
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }
}
