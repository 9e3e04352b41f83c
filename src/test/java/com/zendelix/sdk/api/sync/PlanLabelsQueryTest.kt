package com.zendelix.sdk.api.sync

import android.app.Application
import android.os.Looper
import androidx.work.testing.WorkManagerTestInitHelper
import com.zendelix.sdk.OA
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.query.ToursRepositoryQuery
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.stubs.apiserver.ApiServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The user's plans are the tours labelled plan: a tours query keeps only them, or leaves them out. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlanLabelsQueryTest {

    private val server = ApiServerStandIn()

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("sdk.api_server")
    }

    @Test
    fun toursQueryKeepsOrLeavesOutThePlans() {
        val app = RuntimeEnvironment.getApplication()
        System.setProperty("sdk.api_server", server.start(0))
        OA.sharedConfiguration = null
        OAX(app).community().user().login("hiker@example.org", "summit-2026").sync()
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val manager = RepositoryManager.instance(app)
        var ready = false
        manager.waitFullyInitialized { ready = it }
        while (!ready) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val plan = manager.tours.createBlocking(Tour.builder().title("Planned ridge").labels(setOf(Label.PLAN)).build())
        val walk = manager.tours.createBlocking(Tour.builder().title("Walked loop").labels(emptySet()).build())

        val plans = manager.tours.loadIds(ToursRepositoryQuery.builder().havingLabel(Label.PLAN).build(), null).sync()!!.ids
        val others = manager.tours.loadIds(ToursRepositoryQuery.builder().notHavingLabel(Label.PLAN).build(), null).sync()!!.ids
        assertEquals(listOf(plan.id), plans)
        assertEquals(listOf(walk.id), others)
    }
}
