/*
 * Stores a planned track whose second segment runs from a through a detour point to b, opens it in
 * the track editor, picks a category whose routing engine is manual, and saves. It then reloads
 * the track and expects the second segment cut down to its two end points, the length to be the
 * straight distance between them, the category to be stored, and the editor to have gone back
 * once.
 */
package com.zendelix.showcase.modules

import android.app.Application
import android.widget.Button
import androidx.work.testing.WorkManagerTestInitHelper
import com.zendelix.navigation.R
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.category.Routing
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.geojson.edit.InputType
import com.zendelix.sdk.objects.geojson.edit.PathMeta
import com.zendelix.sdk.objects.geojson.edit.RoutingEngine
import com.zendelix.sdk.objects.geojson.edit.Segment
import com.zendelix.sdk.objects.geojson.edit.TourPath
import com.zendelix.sdk.objects.ooi.verbose.Track
import org.junit.Assert.assertEquals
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
import testing.shownTexts

/**
 * The track editor: choosing a category with manual routing makes the planned track's segments
 * straight lines and recomputes its length; its save button stores the new geometry and closes it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditTrackModuleFragmentTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun manualCategoryStraightensTheTrackAndSaveStoresIt() {
        val app = RuntimeEnvironment.getApplication()
        // The test WorkManager is set up before the repository is first used, so that work it
        // schedules can run under Robolectric.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val a = ApiLocation(47.5, 10.25)
        val detour = ApiLocation(47.52, 10.2)
        val b = ApiLocation(47.51, 10.26)
        val line = GeoJson.builder().type("LineString").coordinates(listOf(a, detour, b)).build()
        // The first segment is a single point at a, and the second is the three-point line; only
        // the second one is expected to change.
        val path = TourPath.builder().segments(listOf(
            Segment.builder().id("s1").main(GeoJson.builder().type("Point").coordinates(listOf(a)).build()).build(),
            Segment.builder().id("s2").main(line).build(),
        )).meta(PathMeta.builder().inputType(InputType.PLANNED).build()).build()
        val tracks = RepositoryManager.instance(app).tracks
        // createBlocking returns the stored track, whose id is then used to open the editor and
        // for every reload below.
        val stored = tracks.createBlocking(Track.builder().title("Ridge").path(path).geoJson(line).build() as Track)

        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val editor = EditTrackModuleFragment.newInstance(stored.id, EditTrackModuleFragment.Origin.EDIT_TRACK)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, editor).commitNow()
        // The editor's view model loads the track asynchronously, so the screen is read only once
        // its data is present.
        idleUntil { editor.editViewModel().ooiData.value != null }
        // The toolbar names the track, the category button is labelled, an uncropped track offers no Undo crop.
        val shown = shownTexts(editor.requireView())
        assertTrue(shown.containsAll(listOf("Ridge", "Category")))
        assertFalse(shown.contains(app.getString(R.string.undo_crop)))

        val manual = CategoryTree.builder().id("walk").title("Walk")
            .routing(Routing.builder().routingEngine(RoutingEngine.MANUAL).build()).build()
        // The category callback is called directly rather than through the picker; the category's
        // routing engine is MANUAL.
        editor.onCategoriesSelected(listOf(manual))
        editor.requireView().findViewById<Button>(R.id.primary_button).performClick()
        // The save is asynchronous, so the test polls the stored copy until segment index 1 is
        // marked as a direct connection.
        idleUntil { tracks.load(stored.id).sync()?.path?.segments?.get(1)?.isDirectConnection == true }

        val saved = tracks.load(stored.id).sync()!!
        // The detour point is gone, and the segment now joins only a and b.
        assertEquals(listOf(a, b), saved.path.segments[1].main.joinedCoordinates())
        // The stored length is compared with the integer part of the straight distance from a to
        // b.
        assertEquals(a.distanceTo(b).toInt(), saved.metrics.length)
        assertEquals("walk", saved.category.id)
        // wentBack counts the back navigations that TestHost records, and exactly one means the
        // save closed the editor.
        assertEquals(1, activity.wentBack)
    }
}
