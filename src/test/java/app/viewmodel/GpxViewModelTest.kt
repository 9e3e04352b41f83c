/*
 * Robolectric tests of GpxViewModel's import and export, run with a test WorkManager and the API
 * server rule. Both import and export return LiveData, which the await helper turns into a plain
 * value. The first test round-trips a two-point track. The second imports a file that declares a
 * DOCTYPE, and the third exports a POI by id as a waypoint.
 */
package app.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.work.testing.WorkManagerTestInitHelper
import com.zendelix.sdk.OA
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testing.ApiServerRule
import testing.idleUntil

/**
 * A GPX file becomes a tour with its track points, and the tour is written back as GPX; a place is
 * written as a waypoint.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GpxViewModelTest {

    @get:Rule val api = ApiServerRule()

    @Test
    fun importedTrackKeepsItsPointsAndExportsThem() {
        // The shared configuration is set to null before the view model is built.
        OA.sharedConfiguration = null
        val app = RuntimeEnvironment.getApplication()
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val gpx = File(app.cacheDir, "ridge.gpx").apply {
            writeText(
                """<?xml version="1.0"?><gpx version="1.1" xmlns="http://www.topografix.com/GPX/1/1"><trk><name>Ridge</name><trkseg>
                <trkpt lat="47.5" lon="10.25"><ele>1200.5</ele></trkpt><trkpt lat="47.51" lon="10.26"/></trkseg></trk></gpx>"""
            )
        }
        val viewModel = GpxViewModel(app)

        // The tour!! fails the test if the import result holds no tour.
        val tour = await(viewModel.importGpx(Uri.fromFile(gpx))).tour!!
        assertEquals("Ridge", tour.title)
        // The second point has no ele element, so its altitude is compared only when hasAltitude()
        // is true and becomes null; the first point keeps 1200.5.
        assertEquals(listOf(Triple(47.5, 10.25, 1200.5), Triple(47.51, 10.26, null)),
            tour.geoJson.coordinates.map { Triple(it.latitude, it.longitude, it.altitude.takeIf { _ -> it.hasAltitude() }) })

        // Exports by the imported tour's id, so the export must find the tour that the import
        // stored.
        val exported = await(viewModel.exportGpx(tour.id, OoiType.TOUR, "Ridge")).file!!.readText()
        // The whole exported text is the failure message, so a mismatch shows what was written.
        assertTrue(exported, exported.contains("<trkpt lat=\"47.5\" lon=\"10.25\"><ele>1200.5</ele></trkpt>") && exported.contains("<name>Ridge</name>"))
    }

    @Test
    fun gpxNamingADocumentTypeIsImportedWithoutLoadingIt() {
        val app = RuntimeEnvironment.getApplication()
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val gpx = File(app.cacheDir, "lake.gpx").apply {
            // The DOCTYPE names an external gpx.dtd; the import must still succeed, and only the
            // title is checked.
            writeText("""<?xml version="1.0"?><!DOCTYPE gpx SYSTEM "gpx.dtd"><gpx version="1.1"><trk><name>Lake</name><trkseg><trkpt lat="47.5" lon="10.25"/></trkseg></trk></gpx>""")
        }
        assertEquals("Lake", await(GpxViewModel(app).importGpx(Uri.fromFile(gpx))).tour?.title)
    }

    @Test
    fun placeIsExportedAsAWaypoint() {
        val app = RuntimeEnvironment.getApplication()
        WorkManagerTestInitHelper.initializeTestWorkManager(app)

        val exported = await(GpxViewModel(app).exportGpx("p1", OoiType.POI, "Valley chapel")).file!!.readText()
        // Only the id p1 is given; the point, the 760.0 elevation and the given name must all
        // appear in one wpt element.
        assertTrue(exported, exported.contains("<wpt lat=\"47.495\" lon=\"11.1\"><ele>760.0</ele><name>Valley chapel</name></wpt>"))
    }

    /**
     * Observes forever so the LiveData is active, idles until a value arrives, and returns it; the
     * !! fails the test if the wait ends without one.
     */
    private fun <T> await(data: LiveData<T>): T {
        data.observeForever { }
        idleUntil { data.value != null }
        return data.value!!
    }
}
