package com.zendelix.showcase.modules

import android.app.Application
import android.app.SearchManager
import android.content.Intent
import android.os.Looper
import androidx.work.testing.WorkManagerTestInitHelper
import app.list.decor.SnippetListFragment
import com.zendelix.sdk.OA
import com.zendelix.sdk.api.filter.FilterQueryX
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.map.MapBoxFragment
import com.zendelix.stubs.apiserver.ApiServerStandIn
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The map search: a search for the seeded tour lists it and the map draws it; a new text in the
 * search bar lists what matches it in place of the former results.
 * (Joins helper G's and helper C1's versions of this test: G's copy is to be dropped.)
 */
@RunWith(RobolectricTestRunner::class)
class MapSearchFragmentTest {

    private val server = ApiServerStandIn()
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        server.close()
        System.clearProperty("sdk.api_server")
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun open(filter: FilterQueryX): MapSearchFragment {
        System.setProperty("sdk.api_server", server.start(0))
        OA.sharedConfiguration = null
        val activity = Robolectric.buildActivity(testing.TestHost::class.java).setup().get()
        val fragment = MapSearchFragment.newInstanceWithBuilder(null, SnippetListFragment.newBuilder().setFilterQuery(filter))
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    private fun listedIds(fragment: MapSearchFragment) = fragment.getListFragment()?.snippets.orEmpty().map { it.id }

    @Test
    fun searchOnTheMapShowsTheSeededTourOnTheMap() {
        System.setProperty("sdk.api_server", server.start(0))
        OA.sharedConfiguration = null
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        // A search with a text reaches the app as the search action with the query extra (DeepLinkRouter).
        val intent = Intent("com.google.android.gms.actions.SEARCH_ACTION")
            .setClassName(RuntimeEnvironment.getApplication(), MainActivity::class.java.name)
            .putExtra(SearchManager.QUERY, "ridge loop")
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { controller = it }.get()

        val mapBox = activity.supportFragmentManager.fragments
            .flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<MapBoxFragment>().first()
        fun titles() = mapBox.mapData.shownItems.map { it.title }
        waitFor { "Valley ridge loop" in titles() }

        assertTrue(titles().toString(), "Valley ridge loop" in titles())
        assertTrue(activity.supportFragmentManager.fragments.filterIsInstance<MapSearchFragment>().first().isAdded)
    }

    @Test
    @Config(application = Application::class)
    fun listsTheContentsThatMatchTheSearch() {
        val fragment = open(FilterQueryX.builder().query("ridge loop").build())
        waitFor { listedIds(fragment).isNotEmpty() }

        assertEquals(listOf("t1"), listedIds(fragment))
        assertArrayEquals(arrayOf(ContentListFragmentFactory.ViewType.MAP, ContentListFragmentFactory.ViewType.LIST), fragment.getAvailableViewTypes())
    }

    @Test
    @Config(application = Application::class)
    fun aNewSearchTextReloadsTheShownListWithItsMatches() {
        val fragment = open(FilterQueryX.builder().query("ridge loop").build())
        waitFor { listedIds(fragment).isNotEmpty() }
        val list = fragment.getListFragment()

        fragment.applyQuery(fragment.searchBarFragment, "lake shore")
        waitFor { "t2" in listedIds(fragment) }

        assertTrue(fragment.getListFragment() === list)
        assertTrue(listedIds(fragment).toString(), "t2" in listedIds(fragment) && "t1" !in listedIds(fragment))
    }
}
