/*
 * Checks that a NearbyQueryPagerSource survives being written and read back as a Parcelable
 * OoiDataSource and keeps its NEARBY_QUERY kind. An OoiDataPager built on the restored source must
 * then page the server's points of interest near tour t1. The test turns the main looper itself,
 * for at most 30 seconds, until the pager posts a value.
 */
package app.nearby

import android.os.Looper
import android.os.Parcel
import app.detail.OoiDataPager
import com.zendelix.sdk.api.nearby.NearbyQuery
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import testing.ApiServerRule

@RunWith(RobolectricTestRunner::class)
class OoiDataPagerTest {

    @get:Rule val api = ApiServerRule()

    @Test
    fun parceledNearbySourcePagesTheServersPoisNearATour() {
        // The list screen gets its source parceled in its arguments.
        val parcel = Parcel.obtain()
        parcel.writeParcelable(NearbyQueryPagerSource(NearbyQuery.builder().id("t1").type(OoiType.POI).build()), 0)
        parcel.setDataPosition(0)
        // Passing the test's class loader lets readParcelable find the source's class.
        val source = parcel.readParcelable<OoiDataSource>(javaClass.classLoader)!!
        assertEquals(OoiDataSource.DataSourceKind.NEARBY_QUERY, source.kind)

        val pager = OoiDataPager(RuntimeEnvironment.getApplication(), 10, source)
        pager.observeForever { }
        pager.start()
        val end = System.currentTimeMillis() + 30_000
        // Each round runs 50 ms of the main looper's clock and then sleeps 20 ms of real time, so
        // work on other threads can finish between rounds.
        while (pager.value == null && System.currentTimeMillis() < end) idle()
        assertEquals(listOf("p1", "p2"), pager.value?.items?.map { it.id })
        // Both points arrive on the first page, and no further page remains.
        assertFalse(pager.value!!.pager!!.hasNext())
    }

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
}
