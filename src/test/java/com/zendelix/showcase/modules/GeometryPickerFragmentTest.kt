/*
 * Robolectric tests that drive GeometryPickerFragment through its public hooks (onMapClick,
 * onToolAction, submitResult) rather than through touches on the map. They idle the main looper or
 * poll with idleUntil so that posted work settles between steps. The first test adds the picker as
 * a child of OpenerFragment, which collects what it reports. The second starts a point editor with
 * no place and lets the editor open the picker itself, then looks for the saved place in the
 * repository. Each test gives the application a test WorkManager before MainActivity is built.
 */
package com.zendelix.showcase.modules

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.work.testing.WorkManagerTestInitHelper
import com.mapbox.mapboxsdk.geometry.LatLng
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.map.MapBoxFragment
import com.zendelix.showcase.map.MapFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.ApiServerRule
import testing.idleUntil

/**
 * The point picker in the app: a tap on the map sets the point, undo takes it back, redo and save
 * hand the point to the screen that opened the picker.
 */
@RunWith(RobolectricTestRunner::class)
class GeometryPickerFragmentTest {

    /** The screen that opens the picker and hears the picked point. */
    class OpenerFragment : AppFragment(), GeometryPickerFragment.GeometryPickedListener {
        /**
         * Every reported geometry is appended here, so the final single() also fails if the picker
         * reports twice.
         */
        val picked = mutableListOf<GeoJson>()

        /**
         * The view carries the CONTAINER id, so the test can add the picker into it through
         * childFragmentManager.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context).apply { id = CONTAINER }

        override fun onGeometryPicked(picker: GeometryPickerFragment, geometry: GeoJson) {
            picked += geometry
        }
    }

    /**
     * JUnit applies a new rule around each test, and the activity's requests reach it.
     */
    @get:Rule val api = ApiServerRule()

    companion object {
        // generateViewId returns an id that cannot clash with the resource ids; it is made once
        // and shared by both tests.
        private val CONTAINER = View.generateViewId()
    }

    @Test
    fun tappedPointIsHandedOnWhenSaved() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val opener = OpenerFragment()
        // commitNow attaches the opener at once, so its view and the CONTAINER id exist before the
        // picker is added.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, opener).commitNow()
        val picker = GeometryPickerFragment.newInstance()
        // The picker is a child of the opener, and the test expects the opener's listener to get
        // the result.
        opener.childFragmentManager.beginTransaction().add(CONTAINER, picker, "picker").commitNow()
        // Looked up once; the same view is checked after the undo and redo.
        val save = picker.requireView().findViewById<View>(R.id.button_save)

        // The point goes straight to the picker, with a fresh MapFragment as the source, instead
        // of through a touch on the map.
        picker.onMapClick(MapFragment(), LatLng(47.5, 10.25))
        shadowOf(Looper.getMainLooper()).idle()
        // Undo and then redo should bring the point back, so the enabled save button checks that
        // redo restored it.
        picker.onToolAction("UNDO")
        shadowOf(Looper.getMainLooper()).idle()
        picker.onToolAction("REDO")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(save.isEnabled)
        // The picked point is drawn on the map.
        val mapBox = activity.supportFragmentManager.fragments
            .flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<MapBoxFragment>().first()
        // The latitude is compared within 1e-9 because it has passed through double conversions on
        // its way to the map.
        idleUntil { mapBox.mapData.shownItems.any { Math.abs(it.point.latitude - 47.5) < 1e-9 } }
        picker.submitResult()
        shadowOf(Looper.getMainLooper()).idle()

        // Both single() calls fail unless there is exactly one report and that geometry has
        // exactly one coordinate.
        val point = opener.picked.single().coordinates.single()
        assertEquals(47.5, point.latitude, 1e-9)
        assertEquals(10.25, point.longitude, 1e-9)
    }

    @Test
    fun newPlaceIsSavedWithThePointPickedOnTheMap() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A null argument gives the editor with no existing place.
        val editor = EditPoiModuleFragment.newInstance(null)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, editor).commitNow()
        // A new place opens the point picker first; the picker reports to the editor.
        idleUntil { activity.supportFragmentManager.fragments.any { it is GeometryPickerFragment } }
        // The picker is looked for in the activity's fragment manager, not among the editor's
        // children.
        val picker = activity.supportFragmentManager.fragments.filterIsInstance<GeometryPickerFragment>().single()
        picker.onMapClick(MapFragment(), LatLng(47.5, 10.25))
        picker.submitResult()
        // The form is bound only after the picked point has reached the editor's view model.
        idleUntil { editor.editViewModel().ooiData.value?.point?.latitude == 47.5 }
        editor.editViewModel().bindForm { builder, _ -> builder.title("Spring") }
        editor.onSaveClicked()

        val pois = RepositoryManager.instance(activity).pois
        // Each poll reloads all the ids and each place, skipping the ones that load as null, until
        // a place has the typed title and the picked longitude.
        idleUntil { pois.loadIds(null, null).sync()?.ids.orEmpty().mapNotNull { pois.load(it)?.sync() }.any { it.title == "Spring" && it.point?.longitude == 10.25 } }
    }
}
