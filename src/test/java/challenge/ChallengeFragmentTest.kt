/*
 * Hosts ChallengeFragment for challenge ch1 in a test activity and waits for its list to load from
 * the local API server. It then lays the list out so its rows exist as child views, and reads
 * position and name from each row.
 */
package challenge

import android.app.Application
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.ApiServerRule
import testing.TestHost
import testing.idleUntil
import testing.texts

/** A challenge's leaderboard lists the server's participants from the first, by position and name. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChallengeFragmentTest {

    @get:Rule val api = ApiServerRule()

    @Test
    fun leaderboardListsTheParticipantsByPositionAndName() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val fragment = ChallengeFragment().newBuilder().challengeId("ch1").build()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        val list = fragment.recyclerView!!
        // Four participants are expected. The adapter count is polled because the data arrives
        // asynchronously.
        idleUntil { list.adapter?.itemCount == 4 }
        // A RecyclerView creates child views only during layout. An exact 1080 by 4000 size gives
        // all four rows room to be laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        assertEquals(listOf("1 Hilde Hiker", "2 Bernd Biker", "3 Gina Guide", "4 Otto Outdoor"),
            (0 until list.childCount).map { texts(list.getChildAt(it)).let { row -> row[1] + " " + row[2] } })
    }
}
