/*
 * Signs a user in and creates two offline map items from the user's default map. For each item it
 * registers a region with the map library's OfflineManager, with the item's JSON in the region
 * metadata under an offline_map key. One item keeps the id the store gave it; the other gets an id
 * the store does not have. After OfflineMapsLiveData starts, the test waits until the stored map
 * lists this device's id and one map counts as downloaded. It then checks that both regions still
 * exist.
 */
package app.detail

import android.app.Application
import android.os.Looper
import androidx.work.testing.WorkManagerTestInitHelper
import app.viewmodel.UserViewModel
import com.fasterxml.jackson.databind.node.ObjectNode
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.offline.OfflineManager
import com.mapbox.mapboxsdk.offline.OfflineRegion
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.showcase.offline.OfflineMapManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.ApiServerRule
import testing.idleUntil

/**
 * The offline maps state: a saved offline map whose map region is downloaded on this device gets
 * this device in its devices and shows as downloaded. A region whose map the store does not list,
 * saved a moment ago (as while a save is under way), is kept.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OfflineMapsLiveDataTest {

    @get:Rule val api = ApiServerRule()

    @Test
    fun downloadedRegionRegistersThisDevice() {
        val app = RuntimeEnvironment.getApplication()
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        OAX(app).community().user().login("hiker@example.org", "summit-2026").sync()
        val user = UserViewModel(app).user
        user.observeForever { }
        RepositoryManager.instance(app).requestSync(Repository.Type.USER_PROFILE)
        idleUntil { user.value != null }

        val maps = RepositoryManager.instance(app).getOfflineMaps()
        val userMaps = UserMapsLiveData.getInstance(app)
        userMaps.observeForever { }
        idleUntil { userMaps.value != null }
        // The user's default map supplies the index used to build both bundles.
        val index = userMaps.value!!.getDefaultMap(app)!!
        val bounds = BoundingBox.builder().southWest(ApiLocation(47.4, 11.1)).northEast(ApiLocation(47.5, 11.2)).build()
        // createBlocking returns the saved item, and that item's id is the one loaded again later.
        val map = maps.createBlocking(maps.newItem(OfflineMapManager.buildBundle(index, "Valley", bounds, null, null, false)))
        // The second item is saved, then its JSON copy gets a new id, so its region points at a
        // map the store does not list.
        val unlisted = ObjectMappers.getSharedMapper().valueToTree<ObjectNode>(
            maps.createBlocking(maps.newItem(OfflineMapManager.buildBundle(index, "Lake", bounds, null, null, false)))).put("id", "offline_maps:unlisted")
        for (offlineMap in listOf(ObjectMappers.getSharedMapper().valueToTree<ObjectNode>(map), unlisted)) {
            // LatLngBounds.from takes north, east, south and west (47.5, 11.2, 47.4, 11.1), which
            // is the same box as bounds. The other arguments are zoom 1 to 14 and a pixel ratio of
            // 1.
            OfflineManager.getInstance(app).createOfflineRegion(
                OfflineTilePyramidRegionDefinition("style", LatLngBounds.from(47.5, 11.2, 47.4, 11.1), 1.0, 14.0, 1f),
                ObjectMappers.getSharedMapper().writeValueAsBytes(ObjectMappers.getSharedMapper().createObjectNode().set<ObjectNode>("offline_map", offlineMap)),
                object : OfflineManager.CreateOfflineRegionCallback {
                    // The callbacks ignore the outcome; the region count at the end checks that
                    // both regions were created.
                    override fun onCreate(offlineRegion: OfflineRegion) {}
                    override fun onError(error: String) {}
                })
        }

        val state = OfflineMapsLiveData.getInstance(app)
        state.observeForever { }
        state.start()
        val device = OAX(app).util().uniqueDeviceId()
        // Both conditions are awaited together. Registering the device and counting downloaded
        // maps each finish in their own time.
        idleUntil { maps.load(map.id).sync()?.devices?.contains(device) == true && state.value?.countMaps(true) == 1 }
        assertEquals(1, state.value?.items()?.count { it.isDownloaded })
        var regions = 0
        OfflineManager.getInstance(app).listOfflineRegions(object : OfflineManager.ListOfflineRegionsCallback {
            override fun onList(offlineRegions: Array<OfflineRegion>) { regions = offlineRegions.size }
            override fun onError(error: String) {}
        })
        // The region list is delivered through the main looper, so the looper is idled before the
        // count is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Both regions remain, including the one whose map the store does not list.
        assertEquals(2, regions)
    }
}
