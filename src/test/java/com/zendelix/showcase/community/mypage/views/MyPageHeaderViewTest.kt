/*
 * Checks the user page header's counts before and after a completed sync. It signs in, waits until
 * RepositoryManager reports full initialization, and then creates local content: two tours, one
 * labelled PLAN, and three baskets. It binds the same header twice, with SyncStatus values that
 * differ only in their last-complete-sync time. A null time gives hyphens for routes and
 * collections, and a timestamp gives counts from that content. The username is shown from the
 * first bind on.
 */
package com.zendelix.showcase.community.mypage.views

import android.app.Application
import android.widget.TextView
import androidx.work.testing.WorkManagerTestInitHelper
import com.zendelix.navigation.R
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.verbose.Basket
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.ooi.verbose.User
import formatting.OoiFormatter
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testing.ApiServerRule
import testing.idleUntil

/**
 * The user page's header shows the user's counts once a sync has completed (routes without plans,
 * collections less the two built-in lists), and hyphens before.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MyPageHeaderViewTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Every field but the last is empty or false, so lastCompleteSync alone decides between
     * hyphens and counts.
     */
    private fun status(lastCompleteSync: Long?) =
        SyncStatus(false, emptyList(), emptyList(), emptyList(), null, emptyMap(), lastCompleteSync)

    @get:Rule val api = ApiServerRule()

    @Test
    fun countsShowAfterACompleteSyncAndHyphensBefore() {
        OAX(app).community().user().login("hiker@example.org", "summit-2026").sync()
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val manager = RepositoryManager.instance(app)
        var ready = false
        // The callback's flag is polled by idleUntil, so content is created only once
        // initialization has completed.
        manager.waitFullyInitialized { ready = it }
        idleUntil { ready }
        manager.tours.createBlocking(Tour.builder().title("Ridge").build())
        // A tour labelled PLAN is not counted as a route, so two tours give "1".
        manager.tours.createBlocking(Tour.builder().title("Plan").labels(setOf(Label.PLAN)).build())
        // Three baskets give "3", so the built-in lists are not added to the count.
        listOf("Lakes", "Peaks", "Huts").forEach { manager.baskets.createBlocking(Basket.builder().title(it).build()) }
        val header = MyPageHeaderView(app, Robolectric.buildAttributeSet().build())
        val user = User.builder().id("u").firstName("Hilde").build()
        val bind = { status: SyncStatus -> header.bind(OAX(app), OAGlide.with(app), OoiFormatter.create(app), user, status) }
        val text = { id: Int -> header.findViewById<TextView>(id).text.toString() }
        val hyphen = app.getString(R.string.no_value_hyphen)

        bind(status(null))
        // The header may fill in its texts after bind returns, so the test waits rather than
        // asserting at once.
        idleUntil { text(R.id.text_routes_count) == hyphen && text(R.id.text_collections_count) == hyphen }
        assertEquals("Hilde", text(R.id.text_username))

        bind(status(System.currentTimeMillis()))
        idleUntil { text(R.id.text_routes_count) == "1" && text(R.id.text_collections_count) == "3" }
        // No tracks were created, so the tracks count is "0" once a sync has completed.
        assertEquals("0", text(R.id.text_tracks_count))
    }
}
