/*
 * Signs in, sets up a test WorkManager and waits until RepositoryManager reports itself fully
 * initialized. It then creates one tour labelled PLAN and one without labels. A
 * ToursRepositoryQuery with havingLabel must return only the first tour's id, and one with
 * notHavingLabel only the second's.
 */
package com.zendelix.sdk.api.sync

import android.app.Application
import androidx.work.testing.WorkManagerTestInitHelper
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.query.ToursRepositoryQuery
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.verbose.Tour
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testing.ApiServerRule
import testing.idleUntil

/** The user's plans are the tours labelled plan: a tours query keeps only them, or leaves them out. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlanLabelsQueryTest {

    @get:Rule val api = ApiServerRule()

    @Test
    fun toursQueryKeepsOrLeavesOutThePlans() {
        val app = RuntimeEnvironment.getApplication()
        OAX(app).community().user().login("hiker@example.org", "summit-2026").sync()
        // The test WorkManager is set up before RepositoryManager.instance is called, the same
        // order the repository sync tests use.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val manager = RepositoryManager.instance(app)
        var ready = false
        // The callback may come later. idleUntil keeps idling until ready is true, so the tours
        // are created only on a fully initialized manager.
        manager.waitFullyInitialized { ready = it }
        idleUntil { ready }
        val plan = manager.tours.createBlocking(Tour.builder().title("Planned ridge").labels(setOf(Label.PLAN)).build())
        // The second tour gets an empty label set, so it carries no PLAN label.
        val walk = manager.tours.createBlocking(Tour.builder().title("Walked loop").labels(emptySet()).build())

        val plans = manager.tours.loadIds(ToursRepositoryQuery.builder().havingLabel(Label.PLAN).build(), null).sync()!!.ids
        val others = manager.tours.loadIds(ToursRepositoryQuery.builder().notHavingLabel(Label.PLAN).build(), null).sync()!!.ids
        // Each list holds exactly one id, so the repository holds no other tours of this user.
        assertEquals(listOf(plan.id), plans)
        assertEquals(listOf(walk.id), others)
    }
}
