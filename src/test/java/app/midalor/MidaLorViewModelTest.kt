/*
 * Each test builds a MidaLorViewModel, calls loadTour to get the LiveData holding the plan, and
 * edits the plan by adding points, a GPX file or a search suggestion. The await helper observes a
 * LiveData forever and polls with idleUntil until a predicate holds, then returns the matching
 * value. It serves the tour, the busy state, the events and the navigation requests alike. The
 * checks read the plan's segments and metrics, the snippets kept beside it, and the undo and redo
 * state. Closing the API server before an edit makes the next routing fail.
 */
package app.midalor

import android.app.Application
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.work.testing.WorkManagerTestInitHelper
import app.viewmodel.BusyState
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.search.SuggestQuery
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.search.OoiSuggestion
import com.zendelix.showcase.settings.RoutePlannerSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import testing.ApiServerRule
import testing.idleUntil

/**
 * The route planner routes each new segment through the navigation module of the SDK (served by
 * the API server stand-in) and keeps the plan's length; a failed routing takes the edit back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MidaLorViewModelTest {

    @get:Rule val api = ApiServerRule()
    /**
     * The two points are 0.01 degree apart on each axis, about 1.1 km north and 0.75 km east, so
     * the line between them is roughly 1.3 km long.
     */
    private val start = ApiLocation(47.5, 10.25)
    private val end = ApiLocation(47.51, 10.26)

    @Test
    fun routeBetweenTwoPointsHasTheLengthOfItsLine() {
        val viewModel = MidaLorViewModel(RuntimeEnvironment.getApplication())
        val tour = viewModel.loadTour(null)
        viewModel.addPoint(start)
        viewModel.addPoint(end)
        // The first point gives one segment and the second adds a routed one, so two segments mean
        // both points are planned.
        val planned = await(tour) { it.path.segments.size == 2 }

        val segment = planned.path.segments[1]
        // The second segment is routed rather than a direct connection, and its line runs exactly
        // from start to end.
        assertFalse(segment.isDirectConnection)
        assertEquals(listOf(start, end), segment.main.joinedCoordinates())
        // The plan's length is start.distanceTo(end) rounded, so it covers that one line and
        // nothing more.
        assertEquals(Math.round(start.distanceTo(end)).toInt(), planned.metrics.length)
        assertTrue(viewModel.hasChanges())
        // There is one snippet per point, titled "A" and "B" in the order the points were added.
        assertEquals(listOf("A", "B"), viewModel.snippets.map { it.title })

        // Saving stores the plan as the user's tour and then asks to edit it.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        // The test WorkManager is set up just before this, because saving stores the plan through
        // the repository.
        viewModel.save()
        await(viewModel.navigationRequests()) { it == MidaLorViewModel.NavigationRequest.EDIT_TOUR }
        // Loading by the tour's id reads the stored tour back, and its length must match the
        // plan's.
        val stored = RepositoryManager.instance(RuntimeEnvironment.getApplication()).tours.load(tour.value!!.id).sync()!!
        assertEquals(planned.metrics.length, stored.metrics.length)
        // After saving, the view model reports no unsaved changes.
        assertFalse(viewModel.hasChanges())

        // Undo takes the second point back, and the plan has no length any more.
        viewModel.undo()
        // With only the first point left there is no routed line, so the length drops to 0, and
        // the removed point can be redone.
        assertEquals(0, await(tour) { it.path.segments.size == 1 }.metrics.length)
        assertTrue(viewModel.canRedo())
    }

    @Test
    fun aChangedRoutingOptionRoutesThePlanAgain() {
        val viewModel = MidaLorViewModel(RuntimeEnvironment.getApplication())
        val tour = viewModel.loadTour(null)
        viewModel.addPoint(start)
        viewModel.addPoint(end)
        val planned = await(tour) { it.path.segments.size == 2 }

        RoutePlannerSettings(RuntimeEnvironment.getApplication()).setIncludeFerries(true)
        // The settings change is picked up at once: the state is BUSY before any idling. The wait
        // below matches a new tour object by identity, and an equal length shows that the same
        // route came back.
        assertEquals(BusyState.State.BUSY, viewModel.busyState().value)
        val replanned = await(tour) { it !== planned }
        assertEquals(planned.metrics.length, replanned.metrics.length)
    }

    @Test
    fun failedRoutingKeepsThePlanAndReportsTheError() {
        val viewModel = MidaLorViewModel(RuntimeEnvironment.getApplication())
        val tour = viewModel.loadTour(null)
        viewModel.addPoint(start)
        await(tour) { it.path.segments.size == 1 }
        // With the server closed, the next routing request fails.
        api.server.close()

        viewModel.addPoint(end)
        await(viewModel.busyState()) { it == BusyState.State.ERROR }
        assertEquals(1, tour.value!!.path.segments.size)
        // Only the event text's prefix is matched, so whatever follows ROUTING_ERROR does not
        // matter.
        assertTrue(viewModel.events().value.toString().startsWith("ROUTING_ERROR"))
        // The failed edit is not left on the undo stack: one undo reaches the empty plan.
        viewModel.undo()
        // One undo empties the history, so the failed second point never joined it.
        assertFalse(viewModel.canUndo())
    }

    @Test
    fun gpxTrackBecomesAPlanAlongItsLineAndABrokenFileIsReported() {
        val app = RuntimeEnvironment.getApplication()
        val viewModel = MidaLorViewModel(app)
        val tour = viewModel.loadTour(null)
        val gpx = File(app.cacheDir, "ridge.gpx").apply {
            writeText("""<?xml version="1.0"?><gpx version="1.1" xmlns="http://www.topografix.com/GPX/1/1"><trk><name>Ridge</name><trkseg>
                <trkpt lat="47.5" lon="10.25"/><trkpt lat="47.52" lon="10.2"/><trkpt lat="47.51" lon="10.26"/></trkseg></trk></gpx>""")
        }
        // The track's three points end up in the plan's second segment, and the track's name
        // becomes the last snippet's title.
        viewModel.loadGpx(Uri.fromFile(gpx))
        val imported = await(tour) { it.path.segments.size == 2 }
        assertEquals(MidaLorViewModel.RoutingEvent.GPX_IMPORT_FINISHED, viewModel.events().value)
        assertEquals(3, imported.path.segments[1].main.joinedCoordinates().size)
        assertEquals("Ridge", viewModel.snippets.last().title)

        // A URI to a file that was never written gives the invalid-file event and leaves the two
        // imported segments as they were.
        viewModel.loadGpx(Uri.fromFile(File(app.cacheDir, "missing.gpx")))
        await(viewModel.events()) { it == MidaLorViewModel.RoutingEvent.GPX_IMPORT_ERROR_INVALID_FILE }
        assertEquals(2, tour.value!!.path.segments.size)
    }

    @Test
    fun hutPickedFromTheSearchIsAddedAtItsPoint() {
        val viewModel = MidaLorViewModel(RuntimeEnvironment.getApplication())
        val tour = viewModel.loadTour(null)
        // The suggestion comes from the SDK's search, and single fails unless exactly one
        // suggestion is titled "Ridge hut".
        val suggestions = OAX(RuntimeEnvironment.getApplication()).search().suggest(SuggestQuery.builder().query("hut").build()).sync()!!
        viewModel.addOoiSuggestion(suggestions.filterIsInstance<OoiSuggestion>().single { it.title == "Ridge hut" })

        // One suggestion gives one segment with one coordinate, which must be the hut's point.
        val point = await(tour) { it.path.segments.size == 1 }.path.segments[0].main.joinedCoordinates().single()
        // The 1e-9 tolerance only absorbs double rounding, so the point must match the hut's
        // coordinates.
        assertEquals(47.498, point.latitude, 1e-9)
        assertEquals(11.118, point.longitude, 1e-9)
        assertEquals("Ridge hut", viewModel.snippets.single().title)
    }

    @Test
    fun sharedTemplateTourIsReadWithItsShareToken() {
        val viewModel = MidaLorViewModel(RuntimeEnvironment.getApplication())
        // Besides the id, loadTour takes the tour's share token; the tour read with it has two
        // segments, and their snippets sit at the two listed points.
        await(viewModel.loadTour(null, "300100", "tok-300100")) { it.path.segments.size == 2 }
        assertEquals(listOf(ApiLocation(47.49, 11.1), ApiLocation(47.495, 11.12)), viewModel.snippets.map { it.point })
    }

    /**
     * Returns the first value for which done holds; a null value never satisfies the wait, and the
     * observer stays attached after the helper returns.
     */
    private fun <T> await(data: LiveData<T>, done: (T) -> Boolean): T {
        data.observeForever { }
        idleUntil { data.value?.let(done) == true }
        return data.value!!
    }
}
