/*
 * Robolectric tests that drive MapBoxFragment inside a host activity implementing its MapListener,
 * where each callback appends to a list the tests read. Map changes are requested through
 * requestInteraction callbacks. Because camera moves, taps and location updates are handled on the
 * main looper, each test idles that looper before reading the recorded lists. The tests cover
 * camera moves, taps on the empty map and on markers, location gating, marker display and
 * selection, and detection of an offline region. A second class serves the project's map
 * configuration through ApiServerRule and follows base map changes.
 */
package com.zendelix.showcase.map

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import app.offline.OfflineMapsIndex
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.zendelix.navigation.R
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.offline.OfflineManager
import com.mapbox.mapboxsdk.offline.OfflineRegion
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.project.map.BaseMapStyle
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import snippets.OfflineSnippetFactory
import testing.ApiServerRule
import testing.idleUntil
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MapBoxFragmentTest {

    /**
     * A recording host: the callbacks append to public lists, while onCameraIdle and
     * onMapLongClick record nothing and a long click returns false.
     */
    class HostActivity : AppCompatActivity(), MapBoxFragment.MapListener {
        val cameras = mutableListOf<Pair<CameraPosition, LatLngBounds>>()

        override fun onCreate(savedInstanceState: Bundle?) {
            // setTheme has to come before super.onCreate to take effect for the views that are
            // inflated afterwards.
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }

        override fun onCameraChanged(mapBoxFragment: MapBoxFragment, cameraPosition: CameraPosition, visibleBounds: LatLngBounds) {
            cameras += cameraPosition to visibleBounds
        }

        override fun onCameraIdle(mapBoxFragment: MapBoxFragment) {}

        val taps = mutableListOf<LatLng>()

        /**
         * Returns the result of add, which is true for this list, so every tap is answered with
         * true.
         */
        override fun onMapClick(fragment: MapBoxFragment, point: LatLng) = taps.add(point)

        override fun onMapLongClick(fragment: MapBoxFragment, point: LatLng) = false

        val locations = mutableListOf<Location>()

        val selected = mutableListOf<OoiSnippet>()

        override fun onSnippetSelected(mapBoxFragment: MapBoxFragment, snippet: OoiSnippet) {
            selected += snippet
        }

        override fun onLocationChanged(mapBoxFragment: MapBoxFragment, location: Location) {
            locations += location
        }

        val baseMaps = mutableListOf<OfflineMapsIndex>()

        override fun onBaseMapChanged(mapBoxFragment: MapBoxFragment, configFile: OfflineMapsIndex) {
            baseMaps += configFile
        }
    }

    @Test
    fun interactionMovesTheCameraAndTheListenerHearsOfIt() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = MapBoxFragment.newInstance()
        // commitNow attaches the fragment and creates its view synchronously, before any
        // interaction is requested.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        val target = LatLng(47.9, 8.5)
        var moved = false
        // The completion callback gets a cancelled flag; moved turns true only if the move
        // completed without being cancelled.
        fragment.requestInteraction { interaction ->
            interaction.moveCamera(CameraPosition.Builder().target(target).zoom(12.0).build(), true) { _, cancelled ->
                moved = !cancelled
            }
        }
        // Idling runs the queued camera move and its callbacks; without this, moved would still be
        // false.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(moved)
        // last() takes the newest report, because the list may hold earlier camera positions.
        val (position, bounds) = activity.cameras.last()
        assertEquals(47.9, position.target.latitude, 1e-9)
        assertEquals(12.0, position.zoom, 1e-9)
        // The visible bounds reported with the position must contain the target.
        assertTrue(bounds.contains(target))
        // A later interaction reads the zoom back, so the fragment's own state has to agree with
        // what the listener heard.
        fragment.requestInteraction { assertEquals(12.0, it.zoom, 1e-9) }
    }

    @Test
    fun tapOnTheMapReachesTheListenerWithItsPosition() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = MapBoxFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val view = fragment.requireView()
        // The camera is centred so that the view's centre maps to a known coordinate.
        fragment.requestInteraction { it.moveCamera(CameraPosition.Builder().target(LatLng(47.9, 8.5)).zoom(12.0).build()) }
        shadowOf(Looper.getMainLooper()).idle()

        // A tap on the view's centre is on the camera's target.
        val (x, y) = view.width / 2f to view.height / 2f
        val time = SystemClock.uptimeMillis()
        // A down and an up at the same point, 50 ms apart, form a tap; the times come from
        // uptimeMillis, the clock MotionEvent uses.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        // A second of looper time lets any delayed gesture handling run before the taps are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // single() fails if the tap was reported zero times or more than once.
        val tap = activity.taps.single()
        // The tolerance is 1e-6 rather than 1e-9 because this point is converted back from screen
        // pixels.
        assertEquals(47.9, tap.latitude, 1e-6)
        assertEquals(8.5, tap.longitude, 1e-6)

        // A tap on a drawn content selects it instead.
        val hut = OfflineSnippetFactory.create(activity, ApiLocation(47.9, 8.5))
        fragment.requestInteraction { it.show(it.builder.elementsBuilder.setElements(listOf(hut))) }
        // Times are offset by 1000 ms so this gesture is separate from the first tap.
        view.dispatchTouchEvent(MotionEvent.obtain(time + 1000, time + 1000, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time + 1000, time + 1050, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf(hut.id), activity.selected.map { it.id })
        // taps still holds one entry, so the marker tap went to onSnippetSelected and not to
        // onMapClick.
        assertEquals(1, activity.taps.size)
    }

    @Test
    fun deviceLocationReachesTheListenerOnlyWhileEnabled() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // The fine location permission is granted before the fragment is added.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val fragment = MapBoxFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val manager = activity.getSystemService(LocationManager::class.java)
        // Builds a GPS fix stamped with the current time; the longitude stays at 8.5, so only the
        // latitude tells the three fixes apart.
        fun fix(latitude: Double) = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            longitude = 8.5
            time = System.currentTimeMillis()
        }

        // 47.0 is sent before location is enabled and 48.0 after it is disabled; only 47.9, sent
        // while enabled, may reach the listener.
        shadowOf(manager).simulateLocation(fix(47.0))
        fragment.setLocationEnabled(true)
        shadowOf(manager).simulateLocation(fix(47.9))
        fragment.setLocationEnabled(false)
        shadowOf(manager).simulateLocation(fix(48.0))
        // A single idle at the end delivers every queued callback, so a fix forwarded while
        // location was off would show up here as well.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(47.9), activity.locations.map { it.latitude })
    }

    @Test
    fun mapDrawsTheGivenContentsAsMarkersAndKeepsTheSelection() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = MapBoxFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val hut = OfflineSnippetFactory.create(activity, ApiLocation(47.9, 8.5))
        val peak = OfflineSnippetFactory.create(activity, ApiLocation(47.8, 8.4))
        val view = fragment.requireView() as MapView
        var map: MapboxMap? = null
        // Keeps the MapboxMap so its markers can be read directly after the looper idles.
        view.getMapAsync { map = it }

        fragment.requestInteraction { it.show(it.builder.elementsBuilder.setElements(listOf(hut, peak))) }
        fragment.requestInteraction { it.showSnippet(peak, false, null) }
        shadowOf(Looper.getMainLooper()).idle()

        // The marker titles are expected in the same order as the list passed to setElements.
        assertEquals(listOf(hut.title, peak.title), map!!.markers.map { it.title })
        fragment.requestInteraction {
            assertEquals(peak.id, it.selectedOoi?.id)
            assertEquals(47.8, it.center.latitude, 1e-9)
            // clearSnippet drops the selection, then hideOoi removes the hut's marker, leaving
            // only the peak's.
            it.clearSnippet(peak)
            assertNull(it.selectedOoi)
            it.perform(it.mapActions().hideOoi(hut))
        }
        assertEquals(listOf(peak.title), map!!.markers.map { it.title })
    }

    @Test
    fun areaSavedOfflineIsKnownOnceTheCameraRests() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = MapBoxFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // LatLngBounds.from takes north, east, south and west, so the area spans latitudes 47.8 to
        // 48.0 and longitudes 8.4 to 8.6. The first camera target, 47.9 and 8.5, lies inside it;
        // the second, 46.0 and 7.0, lies outside.
        val saved = LatLngBounds.from(48.0, 8.6, 47.8, 8.4)
        // The region is created with empty metadata, zoom 1 to 12 and pixel ratio 1; both
        // callbacks ignore their result, so a failed creation shows only in the final assertions.
        OfflineManager.getInstance(activity).createOfflineRegion(
            OfflineTilePyramidRegionDefinition("style", saved, 1.0, 12.0, 1f), ByteArray(0),
            object : OfflineManager.CreateOfflineRegionCallback {
                override fun onCreate(offlineRegion: OfflineRegion) {}
                override fun onError(error: String) {}
            })
        // Lets the region creation finish before the camera moves.
        shadowOf(Looper.getMainLooper()).idle()

        var inside = false
        // Each flag starts opposite to its expected value, so a read that never runs fails the
        // test.
        var outside = true
        fragment.requestInteraction { it.moveCamera(CameraPosition.Builder().target(LatLng(47.9, 8.5)).zoom(12.0).build()) }
        shadowOf(Looper.getMainLooper()).idle()
        // isInOfflineArea is read only after the looper has idled, once the camera has come to
        // rest.
        fragment.requestInteraction { inside = it.isInOfflineArea }
        fragment.requestInteraction { it.moveCamera(CameraPosition.Builder().target(LatLng(46.0, 7.0)).zoom(12.0).build()) }
        shadowOf(Looper.getMainLooper()).idle()
        fragment.requestInteraction { outside = it.isInOfflineArea }

        assertTrue(inside)
        assertFalse(outside)
    }
}

/** A base map that a screen sets is the one the map's listener hears of, with the project's map configuration served. */
@RunWith(RobolectricTestRunner::class)
class MapBoxFragmentBaseMapTest {

    /**
     * Serves the project's map configuration that the fragment loads.
     */
    @get:Rule val api = ApiServerRule()

    @Test
    fun baseMapSetByAScreenIsTheOneTheListenerHears() {
        val activity = Robolectric.buildActivity(MapBoxFragmentTest.HostActivity::class.java).setup().get()
        val fragment = MapBoxFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // The project's base map in its first style, once the map configuration is loaded.
        idleUntil { activity.baseMaps.size == 1 }

        fragment.requestInteraction { it.setBaseMap("bm1", BaseMapStyle.Name.WINTER) }
        // Waiting for exactly two reports makes the newest one the result of setBaseMap and not
        // the initial one.
        idleUntil { activity.baseMaps.size == 2 }
        // The newest report carries the map id and the style that were passed to setBaseMap.
        assertEquals("bm1", activity.baseMaps.last().map.id)
        assertEquals(BaseMapStyle.Name.WINTER, activity.baseMaps.last().style)
    }
}
