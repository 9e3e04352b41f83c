/*
 * Signs a user in with ApiServerRule active, then syncs the user profile until UserViewModel holds
 * that user. It confirms the user has no pro membership before testing MapContentLiveData. Flags
 * stored as on beforehand must read as off once the live data is observed. The pro-only setters
 * must leave their flags false, while the webcam flag set afterwards does turn on.
 */
package app.detail

import android.app.Application
import android.content.Context
import androidx.work.testing.WorkManagerTestInitHelper
import app.viewmodel.UserViewModel
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testing.ApiServerRule
import testing.idleUntil

/**
 * The map content for a signed-in user without a pro membership: My Map, recent tracks and buddy
 * beacons stay off even when asked for (or stored on earlier), while free layers switch on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MapContentLiveDataTest {

    @get:Rule val api = ApiServerRule()

    @Test
    fun proOnlyLayersStayOffForAUserWithoutPro() {
        val app = RuntimeEnvironment.getApplication()
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        // Stored on from an earlier (pro) session.
        app.getSharedPreferences("user_map_content_preferences", Context.MODE_PRIVATE).edit()
            .putBoolean("my_map_enabled", true).putBoolean("buddy_beacon_enabled", true).commit()

        OAX(app).community().user().login("biker@example.org", "gravel-road").sync()
        val user = UserViewModel(app).user
        // Observing the LiveData keeps it active so that it receives values. The observer does
        // nothing itself.
        user.observeForever { }
        RepositoryManager.instance(app).requestSync(Repository.Type.USER_PROFILE)
        idleUntil { user.value != null }
        // The membership may be null, and comparing with true treats that case as not pro.
        assertFalse(user.value!!.membership?.isProUser == true)

        val content = MapContentLiveData(app)
        content.observeForever { }
        // The test waits until both stored true values read as off, rather than checking right
        // away.
        idleUntil { !content.isMyMapEnabled() && !content.isBuddyBeaconEnabled() }

        // Each pro-only setter is asked to turn its flag on, and each flag must still read false
        // immediately afterwards.
        content.setMyMapEnabled(true)
        content.setRecentTracksEnabled(true)
        content.setBuddyBeaconEnabled(true)
        assertFalse(content.isMyMapEnabled())
        assertFalse(content.isRecentTracksEnabled())
        assertFalse(content.isBuddyBeaconEnabled())

        content.isWebcamsEnabled = true
        assertTrue(content.isWebcamsEnabled)
    }
}
