/*
 * Each test gives AdsSnippetsDataSource a FilterQueryX with a text query, asks loadSnippets for a
 * pager of OoiSnippet and reads its first page synchronously. The pager arrives through a
 * ResultListener and is read right after the call, so the test expects the listener to run before
 * loadSnippets returns. The first test also writes the source to a Parcel, rewinds it and rebuilds
 * the source through CREATOR.
 */
package app.nearby

import android.app.Application
import android.os.Parcel
import com.zendelix.sdk.OAX
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.filter.FilterQueryX
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.paging.Pager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testing.ApiServerRule

/** The map search's source: a filter's text finds the seeded tour, and the filter survives a parcel. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdsSnippetsDataSourceTest {

    @get:Rule val api = ApiServerRule()

    @Test
    fun searchFindsTheSeededTourAndTheFilterSurvivesAParcel() {
        val source = AdsSnippetsDataSource(FilterQueryX.builder().query("ridge loop").build())

        var pager: Pager<OoiSnippet>? = null
        source.loadSnippets(OAX(RuntimeEnvironment.getApplication()), 20, -1, CachingOptions.builder().build(),
            ResultListener { pager = it })
        val titles = pager!!.next()!!.sync().orEmpty().map { it.title }
        // The title list is passed as the failure message, so a miss shows what the search did
        // return.
        assertTrue(titles.toString(), "Valley ridge loop" in titles)

        val parcel = Parcel.obtain()
        source.writeToParcel(parcel, 0)
        // Writing leaves the parcel's position at its end, so it is rewound to 0 before
        // createFromParcel reads it back.
        parcel.setDataPosition(0)
        val restored = AdsSnippetsDataSource.CREATOR.createFromParcel(parcel)
        // Only the query text is compared after the round trip.
        assertEquals("ridge loop", restored.filterQuery.query)
    }

    @Test
    fun aSearchWithoutResultsGivesAnEmptyPage() {
        val source = AdsSnippetsDataSource(FilterQueryX.builder().query("no such place anywhere").build())

        var pager: Pager<OoiSnippet>? = null
        source.loadSnippets(OAX(RuntimeEnvironment.getApplication()), 20, -1, CachingOptions.builder().build(),
            ResultListener { pager = it })
        // A search with no match gives an empty first page, not null.
        assertEquals(emptyList<OoiSnippet>(), pager!!.next()!!.sync())
    }
}
