package app.detail

import android.app.Application
import androidx.work.testing.WorkManagerTestInitHelper
import app.viewmodel.UserViewModel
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
import org.robolectric.annotation.Config
import testing.ApiServerRule
import testing.idleUntil

/**
 * The offline maps state: a saved offline map whose map region is downloaded on this device gets
 * this device in its devices and shows as downloaded.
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
        val index = userMaps.value!!.getDefaultMap(app)!!
        val bounds = BoundingBox.builder().southWest(ApiLocation(47.4, 11.1)).northEast(ApiLocation(47.5, 11.2)).build()
        val map = maps.createBlocking(maps.newItem(OfflineMapManager.buildBundle(index, "Valley", bounds, null, null, false)))
        val metadata = ObjectMappers.getSharedMapper().createObjectNode().putPOJO("offline_map", map)
        OfflineManager.getInstance(app).createOfflineRegion(
            OfflineTilePyramidRegionDefinition("style", LatLngBounds.from(47.5, 11.2, 47.4, 11.1), 1.0, 14.0, 1f),
            ObjectMappers.getSharedMapper().writeValueAsBytes(metadata),
            object : OfflineManager.CreateOfflineRegionCallback {
                override fun onCreate(offlineRegion: OfflineRegion) {}
                override fun onError(error: String) {}
            })

        val state = OfflineMapsLiveData.getInstance(app)
        state.observeForever { }
        state.start()
        val device = OAX(app).util().uniqueDeviceId()
        idleUntil { maps.load(map.id).sync()?.devices?.contains(device) == true && state.value?.countMaps(true) == 1 }
        assertEquals(1, state.value?.items()?.count { it.isDownloaded })
    }
}
