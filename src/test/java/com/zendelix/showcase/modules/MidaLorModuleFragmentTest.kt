package com.zendelix.showcase.modules

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.midalor.MidaLorViewModel
import app.midalor.WayPointAdapter
import app.midalor.WayPointsFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mapbox.mapboxsdk.geometry.LatLng
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.ooi.snippet.TourSnippet
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.map.MapBoxFragment
import com.zendelix.showcase.map.MapFragment
import java.time.Duration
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
import testing.TestHost
import testing.idleUntil
import testing.texts

/**
 * The route planner in the app: two taps on the map plan a route between them, routed by the API
 * server stand-in; the plan's length shows and saving is offered, the plan is drawn and its way points listed.
 */
@RunWith(RobolectricTestRunner::class)
class MidaLorModuleFragmentTest {

    @get:Rule val api = ApiServerRule()

    @Test
    fun twoTapsOnTheMapPlanARouteWithItsLength() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val planner = MidaLorModuleFragment.newInstance()
        activity.navigator().openFragment(planner, null)
        shadowOf(Looper.getMainLooper()).idle()

        planner.onMapClick(MapFragment(), LatLng(47.5, 10.25))
        // The one-point plan is fitted at a content's zoom, not at the map's deepest, so the next point is in view.
        val mapBox = activity.supportFragmentManager.fragments
            .flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<MapBoxFragment>().first()
        var shown: BoundingBox? = null
        idleUntil { mapBox.requestInteraction { shown = it.boundingBox.takeIf { _ -> ApiLocation(it.center.latitude, it.center.longitude).distanceTo(ApiLocation(47.5, 10.25)) < 1.0 } }; shown != null }
        assertTrue(shown!!.contains(ApiLocation(47.51, 10.26)))
        planner.onMapClick(MapFragment(), LatLng(47.51, 10.26))
        val tour = ViewModelProvider(activity)[MidaLorViewModel::class.java].loadTour(null)
        idleUntil { (tour.value?.path?.segments?.size ?: 0) >= 2 }

        val expected = Math.round(ApiLocation(47.5, 10.25).distanceTo(ApiLocation(47.51, 10.26))).toInt()
        assertEquals(expected, tour.value!!.metrics.length)
        assertEquals(View.VISIBLE, planner.requireView().findViewById<View>(R.id.action_layout_button_container).visibility)
        // The map tools rest above the action bar, so they do not cover Save draft.
        val tools = planner.requireView().findViewById<View>(R.id.tools_card_view)
        val bar = activity.resources.getDimensionPixelSize(R.dimen.tour_planner_action_layout_height)
        idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)).let { tools.translationY <= -bar } }
        // The map shows without the way-point list's sheet (the list is the other item), so the tools cover none of its rows.
        val sheet = BottomSheetBehavior.from(planner.requireView().findViewById<View>(R.id.fragment_container_way_point_list))
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.state)
        // The sheet lies in the list container that MidaLor keeps below the search bar and above the action bar.
        assertTrue(planner.requireView().findViewById<View>(R.id.fragment_container_list).findViewById<View>(R.id.fragment_container_way_point_list) != null)
        // The plan is drawn on the map and its way points are listed.
        idleUntil { mapBox.mapData.segments.size >= 2 }
        val wayPoints = planner.childFragmentManager.fragments.filterIsInstance<WayPointsFragment>().single()
        val rows = wayPoints.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        rows.layout(0, 0, 1080, rows.measuredHeight)
        assertTrue(rows.childCount >= 2)
        // The options row and the tool buttons read as words; focusing the search bar opens the suggestions.
        assertTrue(activity.getString(R.string.routeplanner_routingoptions_title) in texts(wayPoints.requireView().findViewById(R.id.button_routing_options)))
        assertEquals(activity.getString(R.string.action_undo), planner.requireView().findViewWithTag<View>("UNDO").contentDescription)
        planner.requireView().findViewById<View>(R.id.search_bar_input).requestFocus()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(planner.childFragmentManager.fragments.filterIsInstance<search.SuggestFragment>().single().isVisible)
    }

    @Test
    fun deletingAWayPointReportsItsIndex() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val adapter = WayPointAdapter()
        val rows = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(rows)
        adapter.setSnippets(listOf(TourSnippet.builder().id("a").title("A").build(), TourSnippet.builder().id("b").title("B").build()))
        var removed: Int? = null
        adapter.setItemRemoveCallback { index, _ -> removed = index }
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 1920)

        rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.delete_item).performClick()
        assertEquals(1, removed)
    }

    @Test
    fun aDragBackToItsStartLeavesTheNextDragItsOwnStart() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val adapter = WayPointAdapter()
        val rows = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        FrameLayout(activity).addView(rows)
        adapter.setSnippets(listOf("a", "b", "c").map { TourSnippet.builder().id(it).title(it).build() })
        val moves = mutableListOf<Pair<Int, Int>>()
        adapter.setReorderingEnabled(rows, true) { from, to -> moves += from to to }
        val relayout = {
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            rows.layout(0, 0, 1080, 1920)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        val touch = { action: Int, y: Float -> rows.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 20f, y, 0)); relayout() }
        relayout()
        val height = rows.getChildAt(0).height.toFloat()
        // A finger on row 0's handle goes one row down and back, then one on row 1's handle goes one row down.
        for ((start, offsets) in listOf(0 to listOf(0f, 1.2f, -0.2f), 1 to listOf(0f, 1.2f))) {
            val y = (start + 0.5f) * height
            touch(MotionEvent.ACTION_DOWN, y)
            offsets.forEach { touch(MotionEvent.ACTION_MOVE, y + it * height) }
            touch(MotionEvent.ACTION_UP, y + offsets.last() * height)
        }
        assertEquals(listOf(1 to 2), moves)
    }

    private fun MainActivity.navigator() = this as com.zendelix.showcase.framework.BaseFragment.FragmentActionHandler
}
