/*
 * Robolectric test that ProjectPageViewModel's combined LiveData pairs a page with its ad ids and
 * emits exactly one new pair per refresh. The observer collects every emitted pair in order. The
 * waits run the main looper in 50 ms steps, with short sleeps for background work.
 */
package app.viewmodel

import android.os.Looper
import androidx.lifecycle.Observer
import com.zendelix.sdk.objects.project.ProjectPage
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import testing.ApiServerRule

@RunWith(RobolectricTestRunner::class)
class ProjectPageViewModelTest {

    @get:Rule val api = ApiServerRule()

    @Test
    fun discoverPageComesWithItsAdsAndARefreshGivesOneNewPair() {
        val viewModel = ProjectPageViewModel(RuntimeEnvironment.getApplication())
        val pairs = mutableListOf<Pair<ProjectPage?, List<String>?>>()
        viewModel.combined.observeForever(Observer { pairs.add(it) })
        awaitPairs(pairs, 1)
        assertEquals("pg1", pairs.last().first?.id)
        // The ad ids are compared as strings and in this order.
        assertEquals(listOf("500001", "500002", "500003"), pairs.last().second)

        // Pulled to refresh: both sources load again, and the page shows once, when both are back.
        viewModel.refresh()
        awaitPairs(pairs, 2)
        // Extra idling lets any late or duplicate emission arrive before the count is held to
        // exactly 2.
        idle(20)
        assertEquals(2, pairs.size)
        assertEquals("pg1", pairs.last().first?.id)
    }

    private fun awaitPairs(pairs: List<*>, count: Int) {
        val end = System.currentTimeMillis() + 30_000
        // Stops once the count is reached or after 30 seconds, whichever comes first.
        while (pairs.size < count && System.currentTimeMillis() < end) idle(1)
    }

    private fun idle(times: Int) = repeat(times) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
}
