package app.detail

import android.app.Application
import android.os.Looper
import androidx.work.testing.WorkManagerTestInitHelper
import app.viewmodel.UserViewModel
import com.zendelix.sdk.OA
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.stubs.apiserver.ApiServerStandIn
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The signed-in user the app shows (UserViewModel over UserLiveData) follows sign-in and sign-out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserLiveDataTest {

    private val server = ApiServerStandIn()

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("sdk.api_server")
    }

    @Test
    fun userFollowsSignInAndSignOut() {
        val app = RuntimeEnvironment.getApplication()
        System.setProperty("sdk.api_server", server.start(0))
        OA.sharedConfiguration = null
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val manager = RepositoryManager.instance(app)
        val user = UserViewModel(app).user
        user.observeForever { }
        idleUntil { user.value == null && (user as UserLiveData).isValueSet }

        OAX(app).community().user().login("hiker@example.org", "summit-2026").sync()
        manager.requestSync(Repository.Type.USER_PROFILE)
        idleUntil { user.value?.title == "Hilde Hiker" }

        manager.logoutUser().sync()
        idleUntil { user.value == null }
        assertNull(user.value)
    }

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }
}
