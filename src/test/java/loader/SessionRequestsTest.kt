/*
 * Runs the sign-in and sign-out loaders of SessionRequests and checks their effects on shared
 * state. That state is the user cached in UserSession, the SDK's active session and the tours held
 * by the RepositoryManager. A tour is created between sign-in and sign-out. drain lets the
 * manager's queued work finish after each step that changes it, before anything is checked.
 */
package loader

import android.app.Application
import android.os.Bundle
import androidx.work.testing.WorkManagerTestInitHelper
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.Tour
import deeplink.UserSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testing.ApiServerRule
import testing.idleUntil
import testing.runLoader

@RunWith(RobolectricTestRunner::class)
// A plain application: the app's own would open the repositories before the server is set.
@Config(application = Application::class)
class SessionRequestsTest {

    @get:Rule val api = ApiServerRule()
    private val app = RuntimeEnvironment.getApplication()

    /** Waits until the repository manager's sync thread has run what was queued before. */
    private fun drain(manager: RepositoryManager) {
        var ready = false
        // The callback's argument is ignored; only the fact that it ran matters here.
        manager.waitFullyInitialized { ready = true }
        idleUntil { ready }
    }

    @Test
    fun signingInLoadsTheUserAndSigningOutClearsSessionAndLocalContent() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val manager = RepositoryManager.instance(app)
        // Cleared first, so the user checked after sign-in can only have come from login2.
        UserSession.user = null

        val params = Bundle().apply {
            putString("login_user_name", "hiker@example.org")
            putString("login_password", "summit-2026")
        }
        // runLoader gives the loader's result. A null from getOrNull means the sign-in result was
        // a failure.
        assertNotNull(runLoader(SessionRequests.login2(app, params))!!.getOrNull())
        // The first sign-in refreshed the deep-link cache with the signed-in user.
        assertEquals("Hilde Hiker", UserSession.user?.title)

        // A tour created while signed in. It must load now and be gone after sign-out.
        val tour = manager.tours.createBlocking(Tour.builder().title("Private loop").build())
        drain(manager)
        assertNotNull(manager.tours.load(tour.id)!!.sync())

        // The logout loader must answer true. drain then lets the manager's work run before the
        // checks below.
        assertEquals(true, runLoader(SessionRequests.logout(app)))
        drain(manager)
        assertNull(OAX(app).community().user().activeSession)
        // ?. is needed because load may give null once the local content is cleared. Either null
        // result passes the check.
        assertNull(manager.tours.load(tour.id)?.sync())
    }
}
