package search

import android.app.Application
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.search.RecentSearches
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.search.CoordinateSuggestion
import com.zendelix.sdk.objects.search.EnterCoordinatesSuggestion
import com.zendelix.sdk.objects.search.LocationSuggestion
import com.zendelix.sdk.objects.search.OoiSuggestion
import com.zendelix.sdk.objects.search.SearchSuggestion
import com.zendelix.sdk.objects.search.Suggestion
import com.zendelix.stubs.billing.AppStoreBilling
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testing.TestHost
import testing.idleUntil

/** The suggestions of a user who may enter coordinates: each section's header stands above its first item, and "enter coordinates" is no recent search. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SuggestFragmentTest {

    class Host : TestHost(), SuggestFragment.Listener {
        var entered = 0
        override fun onOoiSuggestionSelected(fragment: SuggestFragment, suggestion: OoiSuggestion) = Unit
        override fun onSearchSuggestionSelected(fragment: SuggestFragment, suggestion: SearchSuggestion) = Unit
        override fun onLocationSuggestionSelected(fragment: SuggestFragment, suggestion: LocationSuggestion) = Unit
        override fun onCoordinateSuggestionSelected(fragment: SuggestFragment, suggestion: CoordinateSuggestion) = Unit
        override fun onEnterCoordinatesSelected(fragment: SuggestFragment, suggestion: EnterCoordinatesSuggestion?) {
            entered++
        }
    }

    @After
    fun unpaid() = AppStoreBilling.setPurchases(emptyList())

    @Test
    fun enterCoordinatesIsNotRememberedAndHeadersStandAboveTheirSection() {
        val app = RuntimeEnvironment.getApplication()
        AppStoreBilling.setPurchases(listOf(AppStoreBilling.Purchase("pro_subscription", "token", true)))
        RecentSearches.getInstance(app).addSuggestion(SearchSuggestion.builder().title("Ridge").build())
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        val suggest = SuggestFragment.newInstance(null, false, false, true)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, suggest).commitNow()
        val list = suggest.requireView() as RecyclerView
        val enter = app.getString(R.string.enter_coordinates)
        fun row(title: String) = (0 until list.childCount).map { list.getChildAt(it) as ViewGroup }
            .firstOrNull { (it.getChildAt(1) as TextView).text == title }
        idleUntil { row("Ridge") != null && row(enter) != null }

        assertEquals(app.getString(R.string.recently_searched), (row("Ridge")!!.getChildAt(0) as TextView).text)
        row(enter)!!.performClick()

        assertEquals(1, activity.entered)
        assertEquals(listOf(Suggestion.Type.SEARCH), RecentSearches.getInstance(app).getSuggestions().map { it.type }.distinct())
    }
}
