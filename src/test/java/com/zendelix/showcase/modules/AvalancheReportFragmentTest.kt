package com.zendelix.showcase.modules

import android.app.Application
import android.view.View
import app.comments.ui.DangerLevelText
import com.zendelix.sdk.objects.ooi.DangerLevels
import formatting.OoiFormatter
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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

/**
 * The avalanche report screen shows the danger level of the API server's report for the region;
 * opened on an earlier issue, it shows that issue's level instead; its earlier issues are listed
 * by their formatted dates.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AvalancheReportFragmentTest {

    @get:Rule val api = ApiServerRule()
    private val app: Application get() = RuntimeEnvironment.getApplication()

    private fun show(fragment: AvalancheReportFragment): View {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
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

        // The seeded earlier issue rated it 3; its title names the day it is listed under.
        idleUntil { texts(view).any { it.startsWith(level(3)) } }
        assertFalse(texts(view).any { it.startsWith(level(2)) })
        val day = OoiFormatter.create(app).dateFormatter().parse("2026-12-13T06:00:00Z").format(22)
        assertTrue(texts(view).toString(), texts(view).any { it.contains(day) })
    }

    @Test
    fun earlierIssuesAreListedByTheirDates() {
        val view = show(AvalancheReportFragment.newInstance(arrayListOf("ar1")))

        // The seeded earlier issue is valid from 2026-12-13T06:00:00Z.
        val date = OoiFormatter.create(app).dateFormatter().parse("2026-12-13T06:00:00Z").format(22)
        idleUntil { texts(view).contains(date) }
        assertFalse(texts(view).contains("2026-12-13T06:00:00Z"))
    }
}
