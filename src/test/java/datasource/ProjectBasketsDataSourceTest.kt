package datasource

import android.app.Application
import android.os.Looper
import app.detail.OoiSnippetLoader
import com.zendelix.sdk.OA
import com.zendelix.sdk.api.project.ProjectBasketsQuery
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

/** The menu's "recommended lists": the project's baskets load from the API server as a list. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProjectBasketsDataSourceTest {

    private val server = ApiServerStandIn()

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("sdk.api_server")
    }

    @Test
    fun recommendedListsAreTheProjectsBaskets() {
        val app = RuntimeEnvironment.getApplication()
        System.setProperty("sdk.api_server", server.start(0))
        OA.sharedConfiguration = null
        val query = ProjectBasketsQuery.builder().selection(ProjectBasketsQuery.Selection.RECOMMENDED).build()

        val loader = OoiSnippetLoader(app, 10, ProjectBasketsDataSource(query))
        loader.observeForever { }
        loader.start()
        val end = System.currentTimeMillis() + 30_000
        while (loader.value?.items.isNullOrEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(loader.value?.items?.isNotEmpty() == true)
        assertEquals(listOf("b-valley"), loader.value?.items?.map { it.id })
    }
}
