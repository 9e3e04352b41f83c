package com.zendelix.showcase.map

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.work.testing.WorkManagerTestInitHelper
import app.viewmodel.UserViewModel
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippetData
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.OAApplication
import layers.InteractionFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import qd.OverlayContent
import testing.ApiServerRule
import testing.idleUntil
import java.time.Duration

/**
 * The shared map of the app's start: the project's base map, the seeded POIs drawn on it as its
 * layer of interactive elements, and a tap on one opening its snippet sheet; a layer switched on
 * in the layer picker; a followed buddy's beacon, whose tap selects the buddy's card.
 */
@RunWith(RobolectricTestRunner::class)
class MapLayersTest {

    @get:Rule
    val api = ApiServerRule()
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
    }

    private lateinit var activity: MainActivity
    private lateinit var mapBox: MapBoxFragment
    private lateinit var map: MapboxMap

    /** The app's start with the map on the project's base map, its camera on [point]; [before] runs ahead of the activity. */
    private fun openMapAt(point: LatLng, before: (Application) -> Unit = {}) {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        before(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it }.get()
        mapBox = activity.supportFragmentManager.fragments
            .flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<MapBoxFragment>().first()
        (mapBox.requireView() as MapView).getMapAsync { map = it }
        idleUntil { ::map.isInitialized && map.style?.uri == "https://maps.example.org/styles/summer.json" }
        mapBox.requestInteraction { it.moveCamera(CameraPosition.Builder().target(point).zoom(13.0).build()) }
    }

    /** Waits until the ids of the contents the map draws at [point] hold what [loaded] asks for. */
    private fun drawnAt(point: LatLng, loaded: (List<String>) -> Boolean) {
        fun drawn() = map.queryRenderedFeatures(map.projection.toScreenLocation(point)).map { it.getStringProperty("id") }
        idleUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            loaded(drawn())
        }
    }

    @Test
    fun theSeededPoisAreDrawnOnTheProjectsBaseMapAndATapOpensTheirSheet() {
        val chapel = LatLng(47.495, 11.100)
        openMapAt(chapel)
        drawnAt(chapel) { "p1" in it }
        // The layer filter offers the categories of the drawn elements.
        assertEquals(View.VISIBLE, activity.mMapFragment.layerFilterFab.visibility)

        val view = mapBox.requireView()

        val (x, y) = map.projection.toScreenLocation(chapel).let { it.x to it.y }
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        fun sheet() = activity.supportFragmentManager.fragments
            .flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<MapSnippetFragment>().firstOrNull { it.isVisible }
        idleUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            sheet()?.getSelectedSnippet() != null
        }
        assertEquals("p1", sheet()!!.getSelectedSnippet()!!.id)
    }

    /** The selected snippet of the map's visible sheet, once one is selected. */
    private fun selectedSnippet() = activity.supportFragmentManager.fragments
        .flatMap { it.childFragmentManager.fragments }
        .filterIsInstance<MapSnippetFragment>().firstOrNull { it.isVisible }?.getSelectedSnippet()

    // A plain application: the repositories are made after the stand-in is set, so the user's pro profile syncs from it.
    @Test
    @Config(application = Application::class)
    fun aTapOnAFollowedBuddysBeaconSelectsHisBuddyCard() {
        val beacon = LatLng(47.5, 11.12)
        openMapAt(beacon) { app ->
            OAApplication.initialize(app)
            OAX(app).community().user().login("hiker@example.org", "summit-2026").sync()
        }
        // the buddy beacon is a pro feature: the signed-in user's profile, with the membership, is there first
        val user = UserViewModel.fromFragment(activity.mMapFragment).apply { observeForever { } }
        RepositoryManager.instance(activity).requestSync(Repository.Type.USER_PROFILE)
        idleUntil { user.value?.membership?.isProUser == true }
        // the buddy's share link follows him and turns the map's buddy layer on
        controller!!.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://share.zendelix.example/bb/bb1002")))
        drawnAt(beacon) { ids -> ids.any { it.endsWith("u1002") } }

        mapBox.onMapClick(beacon)
        idleUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            selectedSnippet() != null
        }
        // the buddy's card (not the user's profile, which the bare beacon's id loads)
        assertEquals(OtherSnippetData.Type.BUDDY_BEACON, (selectedSnippet() as? OtherSnippet)?.data?.type)
        assertEquals("Bernd Biker", selectedSnippet()!!.title)
    }

    @Test
    fun theLayerFiltersButtonOpensTheElementsCategories() {
        val chapel = LatLng(47.495, 11.100)
        openMapAt(chapel)
        drawnAt(chapel) { "p1" in it }

        activity.mMapFragment.layerFilterFab.performClick()
        fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.children?.flatMap { views(it) }?.toList() ?: emptyList())
        val culture = views(activity.mMapFragment.layerFilterFab).single { it.contentDescription == "Culture" }
        assertTrue(culture.isShown)
        // each category has an icon of its own; choosing one leaves only its elements drawn
        val items = (activity.mMapFragment.layerFilterFab.tag as OverlayContent.OverlayGroup).items
        assertEquals(items.size, items.map { it.iconRes }.distinct().size)
        culture.performClick()
        drawnAt(LatLng(47.498, 11.118)) { "h1" !in it }
        drawnAt(chapel) { "p1" in it }
    }

    @Test
    fun aLayerSwitchedOnInTheLayerPickerIsDrawn() {
        val webcam = LatLng(47.490, 11.090)
        openMapAt(webcam)
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<View>(R.id.button_map_layer_selection).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        fun all(fragments: List<Fragment>): List<Fragment> = fragments.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }
        val picker = all(activity.supportFragmentManager.fragments).filterIsInstance<InteractionFragment>().single()
        fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.children?.flatMap { views(it) }?.toList() ?: emptyList())
        views(picker.dialog!!.window!!.decorView).filterIsInstance<CheckBox>()
            .first { it.text == activity.getString(R.string.map_layer_webcams) }.performClick()

        drawnAt(webcam) { "w1" in it }
    }
}
