package com.zendelix.showcase.map

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.work.testing.WorkManagerTestInitHelper
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.zendelix.showcase.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testing.ApiServerRule
import testing.idleUntil
import java.time.Duration

/**
 * The shared map of the app's start: the project's base map, the seeded POIs drawn on it as its
 * layer of interactive elements, and a tap on one opening its snippet sheet.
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

    @Test
    fun theSeededPoisAreDrawnOnTheProjectsBaseMapAndATapOpensTheirSheet() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it }.get()
        val mapBox = activity.supportFragmentManager.fragments
            .flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<MapBoxFragment>().first()
        val view = mapBox.requireView() as MapView
        var map: MapboxMap? = null
        view.getMapAsync { map = it }
        idleUntil { map?.style?.uri == "https://maps.example.org/styles/summer.json" }

        val chapel = LatLng(47.495, 11.100)
        mapBox.requestInteraction { it.moveCamera(CameraPosition.Builder().target(chapel).zoom(13.0).build()) }
        fun drawn() = map!!.queryRenderedFeatures(map!!.projection.toScreenLocation(chapel), "map-content-layer")
            .map { it.getStringProperty("id") }
        idleUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            "p1" in drawn()
        }

        val (x, y) = map!!.projection.toScreenLocation(chapel).let { it.x to it.y }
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
}
