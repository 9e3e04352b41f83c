/*
 * Starts MainActivity with a search intent, waits for the map to show items, makes the session
 * user a Pro member, and then enters UTM coordinates through the map search's coordinate form. The
 * local enter function opens the form, selects the UTM option, fills the visible coordinate fields
 * in order and confirms. A zone given without a band letter must show the invalid-UTM error and
 * leave the camera target where it was. After going back, the same easting and northing with zone
 * 32T must move the camera to latitude 45 and longitude 9.
 */
package com.zendelix.showcase.modules

import android.app.SearchManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.work.testing.WorkManagerTestInitHelper
import app.coordinates.CoordinateField
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.Membership
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.map.MapBoxFragment
import deeplink.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import testing.ApiServerRule
import testing.idleUntil

/**
 * The map search's "enter coordinates" for a Pro member: a UTM coordinate typed in the entry moves
 * the map to that point; a malformed one shows the form's error and leaves the map where it was.
 */
@RunWith(RobolectricTestRunner::class)
class EnterCoordinatesTest {

    @get:Rule
    val api = ApiServerRule()
    /**
     * Kept so that tearDown can take the activity through pause, stop and destroy after each test;
     * it stays null if the activity was never built.
     */
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
    }

    /**
     * Collects every descendant of the given type depth-first, each parent before its own
     * children; the group itself is never included.
     */
    private fun <T : View> ViewGroup.all(type: Class<T>): List<T> = (0 until childCount).map { getChildAt(it) }
        .flatMap { (if (type.isInstance(it)) listOf(type.cast(it)!!) else emptyList()) + ((it as? ViewGroup)?.all(type) ?: emptyList()) }

    @Test
    fun aUtmCoordinateMovesTheMapAndAMalformedOneShowsTheError() {
        val app = RuntimeEnvironment.getApplication()
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        // The intent is addressed to MainActivity by class name and carries the search query
        // "ridge loop".
        val intent = Intent("com.google.android.gms.actions.SEARCH_ACTION")
            .setClassName(app, MainActivity::class.java.name).putExtra(SearchManager.QUERY, "ridge loop")
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { controller = it }.get()
        // Only top-level fragments and their direct children are searched, so fragments nested any
        // deeper are not found.
        fun fragments() = activity.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
        val search = fragments().filterIsInstance<MapSearchFragment>().first()
        var camera: CameraPosition? = null
        // The value is read right after requestInteraction returns, so the callback must already
        // have run by then, or the !! throws.
        fun camera(): CameraPosition {
            fragments().filterIsInstance<MapBoxFragment>().first().requestInteraction { camera = it.cameraPosition }
            return camera!!
        }
        idleUntil { fragments().filterIsInstance<MapBoxFragment>().first().mapData.shownItems.isNotEmpty() }
        // The shell's signed-in user: a Pro member.
        UserSession.user = User.builder().id("u1001").membership(Membership.builder().isProUser(true).build()).build()

        fun enter(zone: String, easting: String, northing: String): ViewGroup {
            // The coordinate entry appears as a PaywallModuleFragment, and its fields are used
            // only once its view exists.
            search.onEnterCoordinatesSelected(search.suggestFragment, null)
            idleUntil { fragments().any { it is PaywallModuleFragment && it.view != null } }
            val entry = fragments().filterIsInstance<PaywallModuleFragment>().first().requireView() as ViewGroup
            entry.all(RadioButton::class.java).first { it.text == "Universal Transverse Mercator" }.performClick()
            // Only the fields visible after choosing UTM are kept, and they are filled in order as
            // zone, easting and northing.
            val utm = entry.all(CoordinateField::class.java).filter { it.isShown }
            listOf(zone, easting, northing).forEachIndexed { index, text -> utm[index].setText(text) }
            entry.all(TextView::class.java).first { it.isShown && it.text == activity.getString(R.string.coordinates_confirm) }.performClick()
            return entry
        }

        val before = camera().target
        // The only difference from the accepted entry below is the missing band letter in the
        // zone.
        val refused = enter("32", "500000", "4982950")
        assertTrue(refused.all(TextView::class.java).any { it.isShown && it.text == activity.getString(R.string.coordinates_invalidutm) })
        assertEquals(before, camera().target)

        // Going back closes the refused form, so enter opens a fresh one.
        activity.onBackPressedDispatcher.onBackPressed()
        enter("32T", "500000", "4982950")
        // The camera moves asynchronously, so the test polls until the latitude is within 1e-4
        // degrees of 45.
        idleUntil { Math.abs(camera().target!!.latitude - 45.0) < 1e-4 }
        assertEquals(9.0, camera().target!!.longitude, 1e-4)
    }
}
