/*
 * Builds a query for the project's recommended baskets and hands it to a ProjectBasketsDataSource
 * inside an OoiSnippetLoader. It starts the loader, waits for a non-empty page of items and checks
 * the ids of that page.
 */
package datasource

import android.app.Application
import app.detail.OoiSnippetLoader
import com.zendelix.sdk.api.project.ProjectBasketsQuery
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testing.ApiServerRule
import testing.idleUntil

/** The menu's "recommended lists": the project's baskets load from the API server as a list. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProjectBasketsDataSourceTest {

    @get:Rule val api = ApiServerRule()

    @Test
    fun recommendedListsAreTheProjectsBaskets() {
        val app = RuntimeEnvironment.getApplication()
        val query = ProjectBasketsQuery.builder().selection(ProjectBasketsQuery.Selection.RECOMMENDED).build()

        val loader = OoiSnippetLoader(app, 10, ProjectBasketsDataSource(query))
        // The empty observer keeps the loader observed for the whole test. It is attached before
        // start and never removed.
        loader.observeForever { }
        loader.start()
        // The wait is for a non-empty item list, not just a non-null value, so an empty first
        // result does not end it. The assertion then needs exactly this one id.
        idleUntil { loader.value?.items?.isNotEmpty() == true }
        assertEquals(listOf("b-valley"), loader.value?.items?.map { it.id })
    }
}
