package com.zendelix.showcase.offline

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.detail.OfflineMapsLiveData
import app.list.decor.SnippetListFragment
import app.offline.DownloadProgressReceiver
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.offline.OfflineManager
import com.mapbox.mapboxsdk.offline.OfflineRegion
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.offlinemap.OfflineMap
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.ApiServerRule
import testing.TestHost
import testing.idleUntil

/**
 * Saving a map area offline: the service runs the download, the renderer keeps the region and the
 * user's offline maps record the area, which the offline mode's list shows; the end is broadcast
 * as a success.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SaveOfflineServiceTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * Signed in as the seeded hiker, runs the save the [request] asks for with the offline maps state
     * started as the app's start (StartupViewModel) starts it, with the user and the map configuration
     * that the download waits for; asserts its success and returns the user's offline maps.
     */
    private fun save(request: Intent): List<OfflineMap> {
        val app = RuntimeEnvironment.getApplication()
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        OAX(app).community().user().login("hiker@example.org", "summit-2026").sync()
        OfflineMapsLiveData.getInstance(app).start()
        val results = mutableListOf<String>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                results += intent.action!!
            }
        }, DownloadProgressReceiver.createIntentFilter())

        Robolectric.buildService(SaveOfflineService::class.java, request).create().startCommand(0, 1)
        idleUntil { !SaveOfflineService.isRunning() }
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(DownloadNotifier.ACTION_SUCCESS, results.last())
        return RepositoryManager.instance(app).offlineMaps.loadOfflineMaps().sync().orEmpty()
    }

    /** The offline mode screen's list of saved maps (built as OfflineModeFragment builds it) shows the one map. */
    private fun assertOfflineListShows(map: OfflineMap) {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val list = SnippetListFragment.newBuilder().setUserOoiSource(false, true, 2500).build()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, list).commitNow()
        idleUntil { list.adapter!!.getAllSnippets().isNotEmpty() }
        assertEquals(listOf(map.title), list.adapter!!.getAllSnippets().map { it.title })
    }

    @Test
    fun savingAnAreaRecordsTheOfflineMapAndItsRegion() {
        val area = LatLngBounds.from(47.50, 11.11, 47.48, 11.08)
        val maps = save(Intent().putExtra(SaveOfflineService.EXTRA_BOUNDS, area).putExtra(SaveOfflineService.EXTRA_MAX_ZOOM, 10))
        assertEquals(1, maps.size)
        var regions: Array<OfflineRegion> = emptyArray()
        OfflineManager.getInstance(RuntimeEnvironment.getApplication()).listOfflineRegions(object : OfflineManager.ListOfflineRegionsCallback {
            override fun onList(offlineRegions: Array<OfflineRegion>) {
                regions = offlineRegions
            }

            override fun onError(error: String) {}
        })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(area, regions.single().definition.bounds)
        assertOfflineListShows(maps.single())
    }

    @Test
    fun savingATourRecordsItsOfflineMapWhichTheOfflineListShows() {
        assertOfflineListShows(save(Intent().putExtra(SaveOfflineService.EXTRA_OOI_ID, "t1")).single())
    }

    @Test
    fun cancellingEndsTheDownloadWithoutAnOfflineMap() {
        val app = RuntimeEnvironment.getApplication()
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val controller = Robolectric.buildService(SaveOfflineService::class.java,
            Intent().putExtra(SaveOfflineService.EXTRA_BOUNDS, LatLngBounds.from(47.50, 11.11, 47.48, 11.08)))
            .create().startCommand(0, 1)
        controller.withIntent(Intent().putExtra(SaveOfflineService.EXTRA_CANCEL, true)).startCommand(0, 2)
        idleUntil { !SaveOfflineService.isRunning() }
        assertEquals(0, RepositoryManager.instance(app).offlineMaps.loadOfflineMaps().sync().orEmpty().size)
    }
}
