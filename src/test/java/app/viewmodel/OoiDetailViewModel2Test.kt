/*
 * Robolectric tests of OoiDetailViewModel2.loadDetails. One test reads a tour and checks that a
 * repeated call for the same id returns the same LiveData. The other follows the user's own new
 * POI through a saved title change. The first test waits with its own awaitValue loop, the second
 * with idleUntil.
 */
package app.viewmodel

import android.os.Looper
import androidx.lifecycle.LiveData
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Tour
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import testing.ApiServerRule
import testing.idleUntil

@RunWith(RobolectricTestRunner::class)
class OoiDetailViewModel2Test {

    @get:Rule val api = ApiServerRule()

    @Test
    fun detailScreenLoadsTheObjectFromTheServerOnce() {
        val viewModel = OoiDetailViewModel2(RuntimeEnvironment.getApplication())
        val details = viewModel.loadDetails("t1", OoiType.TOUR)
        awaitValue(details)
        // Asking for the TOUR type is expected to yield a Tour instance.
        assertTrue(details.value is Tour)
        assertEquals("Valley ridge loop", details.value!!.title)
        // The screen asks again after a rotation and gets the same source.
        assertSame(details, viewModel.loadDetails("t1", OoiType.TOUR))
    }

    @Test
    fun detailScreenShowsTheUsersOwnUnsyncedObjectAndItsSavedChanges() {
        val app = RuntimeEnvironment.getApplication()
        // The login comes before the POI is created and loaded below.
        OAX(app).community().user().login("hiker@example.org", "summit-2026").sync()
        val pois = RepositoryManager.instance(app).pois
        val poi = pois.create(pois.newItem(null).newBuilder().title("Spring below the hut").build()).sync()!!
        val details = OoiDetailViewModel2(app).loadDetails(poi.id, OoiType.POI)
        idleUntil { details.value?.title == "Spring below the hut" }
        // The update is saved after loading began, and the same LiveData must show the new title,
        // so it follows the stored object rather than a single read.
        pois.update(poi.newBuilder().title("Spring above the hut").build()).sync()
        idleUntil { details.value?.title == "Spring above the hut" }
    }

    private fun awaitValue(liveData: LiveData<*>) {
        // After 30 seconds the loop gives up and leaves the assertions to fail.
        val end = System.currentTimeMillis() + 30_000
        while (liveData.value == null && System.currentTimeMillis() < end) {
            // Advances the main looper by 50 ms so posted work runs, then sleeps 20 ms so
            // background threads can post more.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }
}
