/*
 * Robolectric test of BusyState under the plain Application class. It sets a tour's path, moves
 * the own position twice, and then reads the drawn contents from selectionData.
 */
package app.viewmodel

import android.app.Application
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.verbose.Tour
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testing.ApiServerRule

/** What a map screen draws: the device's own position moves among the drawn contents without taking a tour's path away. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BusyStateTest {

    @get:Rule val api = ApiServerRule()

    @Test
    fun ownPositionFixesKeepTheOriginalPathOfTheTour() {
        val state = BusyState(RuntimeEnvironment.getApplication())
        val tour = Tour.builder().id("t1").title("Ridge walk").build()
        // The path is set before any location is selected, so the later selections must keep it
        // rather than replace the drawn map.
        state.setOriginalPath(mapOf(tour to "original path"))

        state.selectLocation(ApiLocation(47.5, 11.1), showLocationPoi = true)
        // A second fix must move the single own-position entry to 47.51, not add another one; the
        // filter on its id checks exactly that.
        state.selectLocation(ApiLocation(47.51, 11.1), showLocationPoi = true)

        val drawn = state.selectionData.value!!.oois
        assertEquals("original path", drawn[tour])
        assertEquals(listOf(ApiLocation(47.51, 11.1)), drawn.keys.filter { it.id == "location_own_position" }.map { it.point })
    }
}
