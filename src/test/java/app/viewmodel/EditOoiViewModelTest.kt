package app.viewmodel

import android.app.Application
import android.os.Looper
import androidx.work.testing.WorkManagerTestInitHelper
import com.zendelix.sdk.OA
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.stubs.apiserver.ApiServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The edit screen's view model: a new point of interest, edited and saved, reaches the API server
 * through the sync it requests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditOoiViewModelTest {

    private val server = ApiServerStandIn()

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("sdk.api_server")
    }

    @Test
    fun savedEditSyncsToTheServer() {
        val app = RuntimeEnvironment.getApplication()
        System.setProperty("sdk.api_server", server.start(0))
        OA.sharedConfiguration = null
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val oax = OAX(app)
        oax.community().user().login("hiker@example.org", "summit-2026").sync()
        // The app keeps the signed-in user observed; a new content waits for it to fill in its author.
        val user = UserViewModel(app).user
        user.observeForever { }
        RepositoryManager.instance(app).requestSync(Repository.Type.USER_PROFILE)
        idleUntil { user.value != null }

        val viewModel = PoiViewModel(app)
        viewModel.initialize(null, null)
        viewModel.ooiData.observeForever { }
        idleUntil { viewModel.ooiData.value != null }
        viewModel.bindForm { builder, _ -> builder.title("Spring below the hut") }
        val events = mutableListOf<EditOoiViewModel.NavigationEvent>()
        viewModel.navigationEvents.observeForever { events += it }
        viewModel.saveAndNavigate(EditOoiViewModel.NavigationEvent.CLOSE_SAVED)

        idleUntil { oax.community().synchronization().loadPoiIds().sync()?.ids?.isNotEmpty() == true }
        assertEquals(listOf(EditOoiViewModel.NavigationEvent.CLOSE_SAVED), events)
        assertEquals("Spring below the hut", viewModel.ooiData.value?.title)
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
