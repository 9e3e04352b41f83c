/*
 * Adds twelve titled suggestions to RecentSearches and then repeats one. The stored list must keep
 * the newest first, move a repeat to the front instead of storing it twice, and hold at most ten.
 * It must also return them as plain SearchSuggestion objects.
 */
package app.search

import com.zendelix.sdk.objects.search.SearchSuggestion
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RecentSearchesTest {

    @Test
    fun newestFirstWithoutRepeatsAndAtMostTen() {
        val recents = RecentSearches.getInstance(RuntimeEnvironment.getApplication())
        (1..12).forEach { recents.addSuggestion(SearchSuggestion.builder().title("lake $it").build()) }
        recents.addSuggestion(SearchSuggestion.builder().title("lake 5").build())
        val titles = recents.getSuggestions().map { it.title }
        // After twelve adds the ten kept are lake 12 down to lake 3, since 1 and 2 drop out.
        // Re-adding lake 5 moves it to the front, giving 5, 12 to 6, then 4 and 3.
        assertEquals(listOf("lake 5", "lake 12", "lake 11", "lake 10", "lake 9", "lake 8", "lake 7", "lake 6", "lake 4", "lake 3"), titles)
        // The stored suggestion must come back as exactly SearchSuggestion, not a subclass.
        assertEquals(SearchSuggestion::class.java, recents.getSuggestions().first().javaClass)
    }
}
