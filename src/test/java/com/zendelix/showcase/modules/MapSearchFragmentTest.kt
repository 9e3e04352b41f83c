/*
 * Robolectric tests of MapSearchFragment in two hosts. startOnTheMapSearch builds the full
 * MainActivity and keeps its ActivityController, so tearDown can end it and tests can send it new
 * intents. open places the fragment alone in a TestHost with a FilterQueryX that decides its first
 * load; the tests that use it run with a plain Application through @Config. Tests act through
 * views, IME actions, intents and public methods such as applyQuery and startSearchButton. They
 * then poll with idleUntil on the listed ids from listedIds, or on the items that the
 * MapBoxFragment shows.
 */
package com.zendelix.showcase.modules

import android.app.Application
import android.app.SearchManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.work.testing.WorkManagerTestInitHelper
import app.categories.CategoryPickerFragment
import app.list.decor.SnippetListFragment
import app.viewmodel.BusyState
import com.zendelix.navigation.R
import com.zendelix.sdk.api.filter.FilterQueryX
import com.zendelix.sdk.objects.BoundingBox
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.zendelix.sdk.objects.ooi.Membership
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.IntentFactory
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.offline.OfflineDownloadFragment
import com.zendelix.showcase.map.MapBoxFragment
import deeplink.UserSession
import ooitypepicker.OoiTypePickerDialog
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import testing.ApiServerRule
import testing.TestHost
import testing.idleUntil
import testing.texts

/**
 * The map search: a search for the seeded tour lists it and the map draws it; a new text in the
 * search bar lists what matches it in place of the former results; a filter applied on the filter
 * screen narrows them.
 */
@RunWith(RobolectricTestRunner::class)
class MapSearchFragmentTest {

    /**
     * JUnit applies a new server rule around each test; the tests' ids and titles come from what
     * it serves.
     */
    @get:Rule
    val api = ApiServerRule()
    /**
     * Set only when MainActivity is built through a kept controller; tests using open leave it
     * null.
     */
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun tearDown() {
        // Pauses, stops and destroys the activity in lifecycle order; the safe calls do nothing
        // when no controller was kept.
        controller?.pause()?.stop()?.destroy()
    }

    /** The app's start: its activity and the map tab's search. */
    private fun startOnTheMapSearch(): Pair<MainActivity, MapSearchFragment> {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        // also stores the controller for tearDown and for newIntent calls in the tests.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it }.get()
        // first() fails if setup has not placed a MapSearchFragment directly in the activity's
        // fragment manager.
        return activity to activity.supportFragmentManager.fragments.filterIsInstance<MapSearchFragment>().first()
    }

    private fun open(filter: FilterQueryX): MapSearchFragment {
        // TestHost holds the fragment alone, without MainActivity's other screens.
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val fragment = MapSearchFragment.newInstanceWithBuilder(null, SnippetListFragment.newBuilder().setFilterQuery(filter))
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /**
     * getListFragment is null while no search list is shown (for example after End search), so
     * this returns an empty list rather than failing.
     */
    private fun listedIds(fragment: MapSearchFragment) = fragment.getListFragment()?.snippets.orEmpty().map { it.id }

    @Test
    fun searchOnTheMapShowsTheSeededTourOnTheMap() {
        // This test builds MainActivity with its own intent, so it sets up WorkManager itself
        // instead of using startOnTheMapSearch.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        // A search with a text reaches the app as the search action with the query extra (DeepLinkRouter).
        val intent = Intent("com.google.android.gms.actions.SEARCH_ACTION")
            .setClassName(RuntimeEnvironment.getApplication(), MainActivity::class.java.name)
            .putExtra(SearchManager.QUERY, "ridge loop")
        // The intent is given at build time, so the activity handles the search during setup.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { controller = it }.get()

        // The MapBoxFragment may sit one level below a top-level fragment, so those fragments and
        // their direct children are searched; deeper nesting would not be found.
        val mapBox = activity.supportFragmentManager.fragments
            .flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<MapBoxFragment>().first()
        // A local function, so each poll reads the map's current items.
        fun titles() = mapBox.mapData.shownItems.map { it.title }
        idleUntil { "Valley ridge loop" in titles() }
        assertTrue(activity.supportFragmentManager.fragments.filterIsInstance<MapSearchFragment>().first().isAdded)
    }

    @Test
    fun aTextTypedInTheIdleSearchListsAndMarksItsMatchesAndOffersToEndTheSearch() {
        val (activity, search) = startOnTheMapSearch()
        val mapBox = activity.supportFragmentManager.fragments
            .flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<MapBoxFragment>().first()
        val input = search.requireView().findViewById<EditText>(R.id.search_bar_input)
        assertTrue(input.isShown)

        // Focus, text and then the IME search action, in the order a keyboard search delivers
        // them.
        input.requestFocus()
        input.setText("chapel")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Waits for exactly two results before it checks that the suggestions are hidden.
        idleUntil { listedIds(search).size == 2 }
        assertTrue(search.suggestFragment.isHidden)

        // Sorted, because the test does not fix the order of the list.
        assertEquals(listOf("p1", "p3"), listedIds(search).sorted())
        assertTrue(search.requireView().findViewById<View>(R.id.fragment_container_list).isShown)
        // While a search runs, the start button's label reads EndSearch.
        assertEquals(activity.getString(R.string.EndSearch), search.startSearchButton.textView.text.toString())
        // containsAll allows the map to show other items next to the two matches.
        idleUntil { mapBox.mapData.shownItems.map { it.title }.containsAll(listOf("Valley chapel", "Lake shore chapel")) }
    }

    @Test
    fun theShareSitesRoutesLinkListsTheTours() {
        val (activity, _) = startOnTheMapSearch()
        // newIntent delivers the link to the running activity, as a link opened from outside
        // would.
        controller!!.newIntent(Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://www.zendelix.example/en/routes/")))
        // During the switch the current fragment may not be a MapSearchFragment; the safe cast and
        // == true keep the poll going until it is.
        idleUntil { (activity.currentFragment as? MapSearchFragment)?.let { listedIds(it).sorted() == listOf("t1", "t2") } == true }
    }

    @Test
    fun aSearchWithoutResultsSaysSo() {
        val (_, search) = startOnTheMapSearch()
        val input = search.requireView().findViewById<EditText>(R.id.search_bar_input)
        // An area search is started first, so a list exists before the query.
        search.startSearchButton.performClick()
        idleUntil { listedIds(search).isNotEmpty() }

        input.requestFocus()
        // A text that no seeded content matches.
        input.setText("zzqx")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The empty view must be both shown and filled with text, not just visible.
        idleUntil { search.emptyView.isShown && search.emptyView.text.text.isNotEmpty() }
        assertTrue(listedIds(search).isEmpty())
    }

    @Test
    @Config(application = Application::class)
    fun listsTheContentsThatMatchTheSearch() {
        // The query comes in the FilterQueryX, so the list loads with no typing.
        val fragment = open(FilterQueryX.builder().query("ridge loop").build())
        idleUntil { listedIds(fragment).isNotEmpty() }

        assertEquals(listOf("t1"), listedIds(fragment))
        // The array comparison also fixes the order: MAP before LIST.
        assertArrayEquals(arrayOf(ContentListFragmentFactory.ViewType.MAP, ContentListFragmentFactory.ViewType.LIST), fragment.getAvailableViewTypes())
    }

    @Test
    @Config(application = Application::class)
    fun aNewSearchTextReloadsTheShownListWithItsMatches() {
        val fragment = open(FilterQueryX.builder().query("ridge loop").build())
        idleUntil { listedIds(fragment).isNotEmpty() }
        // Kept to show that the new query reloads this same list instead of replacing it.
        val list = fragment.getListFragment()

        // The fragment's own search bar is passed as the source of the query.
        fragment.applyQuery(fragment.searchBarFragment, "lake shore")
        idleUntil { "t2" in listedIds(fragment) }

        assertTrue(fragment.getListFragment() === list)
        // The ids are the failure message, so a failed check shows what was listed.
        assertTrue(listedIds(fragment).toString(), "t1" !in listedIds(fragment))
    }

    @Test
    fun theFilterButtonOpensTheFilterScreenWhoseResultsNarrowTheList() {
        val (activity, search) = startOnTheMapSearch()
        search.applyQuery(search.searchBarFragment, "lake shore")
        // Results of both types must be listed before filtering, so that the narrowed result is a
        // real change.
        idleUntil { listedIds(search).containsAll(listOf("p3", "t2")) }

        search.requireView().findViewById<View>(R.id.list_filter_button).performClick()
        // isResumed makes the wait last until the filter screen is on top and running, not just
        // added.
        idleUntil { activity.supportFragmentManager.fragments.any { it is FilterModuleFragment && it.isResumed } }
        val filter = activity.supportFragmentManager.fragments.filterIsInstance<FilterModuleFragment>().first()
        // the type picker closes on Place and the place's category picker lists the categories of places
        filter.requireView().findViewById<View>(R.id.filter_module_ooi_selection).performClick()
        idleUntil { filter.childFragmentManager.fragments.any { it is OoiTypePickerDialog && it.isResumed } }
        val picker = filter.childFragmentManager.fragments.filterIsInstance<OoiTypePickerDialog>().single()
        ((picker.requireView() as ViewGroup).getChildAt(0) as ViewGroup).let { types -> (0 until types.childCount).map { types.getChildAt(it) as TextView } }
            .single { it.text == activity.getString(R.string.ooi_type_title_poi) }.performClick()
        // The category picker opens in the filter screen's child fragment manager once Place is
        // picked.
        idleUntil { filter.childFragmentManager.fragments.any { it is CategoryPickerFragment && it.isResumed } }
        val categories = filter.childFragmentManager.fragments.filterIsInstance<CategoryPickerFragment>().single()
        idleUntil { texts(categories.requireView()).containsAll(listOf("Culture", "Nature")) }
        // The category rows are expected to be TextViews; the cast fails otherwise.
        val rows = categories.requireView().findViewById<ViewGroup>(R.id.category_picker_rows)
        (0 until rows.childCount).map { rows.getChildAt(it) as TextView }.single { it.text == "Culture" }.performClick()
        // Runs the toolbar menu item whose id is 0; the next wait expects the picker to be removed
        // after it.
        categories.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(0, 0)
        idleUntil { !categories.isAdded }
        // The filter screen's action button sends the filter back to the search.
        filter.requireView().findViewById<View>(R.id.standard_action_button).performClick()

        // The filter screen closes and the search shows the filter's results.
        idleUntil { search.isResumed && listedIds(search) == listOf("p3") }
        // none() checks that no filter screen is left added, not only that it is hidden.
        assertTrue(activity.supportFragmentManager.fragments.none { it is FilterModuleFragment && it.isAdded })
        // opened again, it names the chosen category, found in the type's category tree
        search.requireView().findViewById<View>(R.id.list_filter_button).performClick()
        idleUntil { activity.supportFragmentManager.fragments.any { it is FilterModuleFragment && it.isResumed && "Culture" in texts(it.requireView()) } }
    }

    @Test
    fun endSearchEndsTheAreaSearchAndASecondOneOpensItsFilter() {
        val (activity, search) = startOnTheMapSearch()
        val filterButton = search.requireView().findViewById<View>(R.id.list_filter_button)
        search.startSearchButton.performClick()
        // The first tap starts an area search; its list and the filter button then appear.
        idleUntil { search.getListFragment() != null && filterButton.isShown }

        search.startSearchButton.performClick()
        // A second tap on the same button ends the search and removes the list.
        idleUntil { search.getListFragment() == null }
        assertEquals(activity.getString(R.string.StartSearch), search.startSearchButton.textView.text.toString())
        assertTrue(!filterButton.isShown)

        // A third tap starts a new search, checking that the button still works after an end.
        search.startSearchButton.performClick()
        idleUntil { filterButton.isShown }
        filterButton.performClick()
        idleUntil { activity.supportFragmentManager.fragments.any { it is FilterModuleFragment && it.isResumed } }
    }

    @Test
    fun theTravelGuideButtonOpensTheVisibleRegionInTheSheet() {
        val (_, search) = startOnTheMapSearch()
        // Loads the regions for a fixed box; the wait goes on until one of them is the visible
        // region.
        search.geoRegionViewModel.loadRegions(BoundingBox.create(doubleArrayOf(11.0, 47.4, 11.2, 47.6)))
        idleUntil { search.geoRegionViewModel.getVisibleRegion().value != null }

        search.travelGuideButton.performClick()
        // Both must hold: the map's view model is idle again and its custom snippet names the
        // region.
        idleUntil { search.getMapViewModel().busyState.value == BusyState.State.IDLE && search.getMapViewModel().customSnippet?.title == "Alpine valley" }
        // its card shows in the map's snippet sheet
        idleUntil { search.isMapOpen() }
    }

    @Test
    fun theMapListButtonSwitchesASearchOnTheMapToItsList() {
        val (_, search) = startOnTheMapSearch()
        search.startSearchButton.performClick()
        idleUntil { listedIds(search).isNotEmpty() }
        val list = search.requireView().findViewById<View>(R.id.fragment_container_list)
        val switch = search.requireView().findViewById<View>(R.id.fab_map_list_switch)
        // A search starts on the map, with its list hidden.
        assertFalse(list.isShown)

        // Each tap on the switch toggles between list and map.
        switch.performClick()
        assertTrue(list.isShown)
        switch.performClick()
        assertFalse(list.isShown)
    }

    @Test
    fun endSearchWorksAgainAfterAContentsSheetClosed() {
        val (activity, search) = startOnTheMapSearch()
        search.startSearchButton.performClick()
        idleUntil { listedIds(search).isNotEmpty() }

        // Selecting the first listed snippet opens its sheet over the map.
        activity.onSnippetSelectedEvent(activity.mMapFragment, search.getListFragment()!!.snippets.first())
        idleUntil { search.isMapOpen() }
        activity.onBackPressed()
        // Waits until the sheet has closed and the start button takes clicks again, and only then
        // taps it.
        idleUntil { !search.isMapOpen() && search.startSearchButton.isClickable }
        search.startSearchButton.performClick()
        idleUntil { search.getListFragment() == null }
    }

    @Test
    fun theMapHasItsControlsAgainWhenOfflineModeCloses() {
        val (activity, search) = startOnTheMapSearch()
        // Offline mode opens on top of the search, which then pauses.
        activity.openFragment(OfflineModeFragment(), null)
        idleUntil { !search.isResumed }

        activity.popFragment(null)
        idleUntil { search.isResumed }
        // Runs the work posted while resuming before the fullscreen state is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isMapFullscreen())
    }

    @Test
    fun saveANewMapAreaFromOfflineModeOpensTheMapsDownloadOfTheArea() {
        val (activity, search) = startOnTheMapSearch()
        val mapBox = activity.supportFragmentManager.fragments
            .flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<MapBoxFragment>().first()
        // requestInteraction hands the test the map, whose camera is moved to a fixed point at
        // zoom 12.
        mapBox.requestInteraction { it.moveCamera(CameraPosition.Builder().target(LatLng(47.49, 11.1)).zoom(12.0).build()) }
        activity.openFragment(OfflineModeFragment(), null)
        idleUntil { !search.isResumed }
        // A session user with a level 1 membership is set before the intent arrives.
        UserSession.user = User.builder().membership(Membership.builder().level(1).build()).build()

        // Offline mode's "Save a new map area" (OfflineModeFragment.kt:316) reaches the app as this intent.
        controller!!.newIntent(IntentFactory.offlineMapsIntent(activity))
        // The download fragment is looked up under its class name as its tag, in the search's
        // child fragment manager.
        idleUntil { search.isResumed && search.childFragmentManager.findFragmentByTag(OfflineDownloadFragment::class.java.name) != null }
    }
}
