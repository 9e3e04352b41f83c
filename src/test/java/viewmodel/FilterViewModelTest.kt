/*
 * Drives FilterViewModel on a plain Application under Robolectric. A search source goes in through
 * setDataSource, and edits go through the filter state the view model exposes. The resulting query
 * is then read back from the data source that state builds.
 */
package viewmodel

import android.app.Application
import app.nearby.AdsSnippetsDataSource
import com.zendelix.sdk.api.filter.FilterQueryX
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The filter screen's edits become the search source it hands back; a reset drops them, all but the kind of content. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FilterViewModelTest {

    @Test
    fun editsBecomeTheSearchSourceAndResetDropsThem() {
        val viewModel = FilterViewModel(RuntimeEnvironment.getApplication())
        // The free-text query "ridge" set here is checked after the edits, to show that the edits
        // keep it.
        viewModel.setDataSource(AdsSnippetsDataSource(FilterQueryX.builder().query("ridge").build()))
        val state = viewModel.getFilterState()
        assertTrue(state.isOoiSelectionEnabled())

        state.setOoiType(OoiType.POI)
        state.getParameters().categories(setOf("c-hiking"))
        state.getParameters().addActivityScaleParameterValue("difficulty", "g1", "1", "3")
        // This second value for the same group g1 replaces the first rather than being added, so
        // only "2" to "4" is expected below.
        state.getParameters().addActivityScaleParameterValue("difficulty", "g1", "2", "4")
        val query = (state.getDataSource() as AdsSnippetsDataSource).filterQuery

        assertEquals("ridge", query.query)
        assertEquals(OoiType.POI, state.getOoiType())
        assertEquals(setOf("c-hiking"), query.categories)
        assertEquals(mapOf("g1" to ("2" to "4")), query.getActivityScaleValues("difficulty"))

        // After the reset the categories are expected to be empty, while the POI type set before
        // the edits is expected to stay.
        state.clearChanges()
        assertTrue(state.getQuery().categories.isEmpty())
        assertEquals(OoiType.POI, state.getOoiType())
    }
}
