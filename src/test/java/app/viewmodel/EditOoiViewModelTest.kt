package app.viewmodel

import android.app.Application
import androidx.work.testing.WorkManagerTestInitHelper
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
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
 * The edit screen's view model: a new point of interest, edited and saved, reaches the API server
 * through the sync it requests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditOoiViewModelTest {

    @get:Rule val api = ApiServerRule()

    @Test
    fun savedEditSyncsToTheServer() {
        val app = RuntimeEnvironment.getApplication()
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

        // The My Map update of a new object may sync it before its own save has finished.
        idleUntil { events.isNotEmpty() && oax.community().synchronization().loadPoiIds().sync()?.ids?.isNotEmpty() == true }
        assertEquals(listOf(EditOoiViewModel.NavigationEvent.CLOSE_SAVED), events)
        assertEquals("Spring below the hut", viewModel.ooiData.value?.title)
    }
}
