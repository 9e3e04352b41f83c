/*
 * Drives SearchViewModel under Robolectric to check what its suggestions LiveData offers. One test
 * switches the store purchases between none and a pro subscription and looks for the
 * coordinate-entry suggestion. The other stores a recent search and then feeds ten type-ahead
 * results through onUpdate. Purchases set in AppStoreBilling outlast a test, so the @After step
 * resets them to an empty list.
 */
package app.viewmodel

import app.search.RecentSearches
import com.zendelix.sdk.objects.search.SearchSuggestion
import com.zendelix.sdk.objects.search.Suggestion
import com.zendelix.stubs.billing.AppStoreBilling
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SearchViewModelTest {

    private val context = RuntimeEnvironment.getApplication()

    @After
    fun unpaid() {
        AppStoreBilling.setPurchases(emptyList())
    }

    /**
     * Builds a fresh view model on each call, so the current purchase state is read anew. The !!
     * fails the test if the suggestions value is still unset right after construction.
     */
    private fun offersCoordinateEntry(): Boolean {
        val viewModel = SearchViewModel(context)
        val suggestions = viewModel.getSuggestions()
        viewModel.clearSuggestions()
        return suggestions.value!!.suggestions.any { it.type == Suggestion.Type.ENTER_COORDINATES }
    }

    @Test
    fun coordinateEntryIsOfferedOnlyOnceThePaidContentIsBought() {
        assertFalse(offersCoordinateEntry())

        AppStoreBilling.setPurchases(listOf(AppStoreBilling.Purchase("pro_subscription", "token", true)))
        assertTrue(offersCoordinateEntry())
    }

    @Test
    fun tenTypeAheadResultsLeaveNoRoomForRecentSearches() {
        // The recent search is stored before the view model is built. The expected list holds only
        // the ten ridge titles, so the recent entry must be left out rather than appended.
        RecentSearches.getInstance(context).addSuggestion(SearchSuggestion.builder().title("lake").build())
        val viewModel = SearchViewModel(context)
        val suggestions = viewModel.getSuggestions()
        viewModel.onUpdate((1..10).map { SearchSuggestion.builder().title("ridge $it").build() })
        assertEquals((1..10).map { "ridge $it" }, suggestions.value!!.suggestions.map { it.title })
    }
}
