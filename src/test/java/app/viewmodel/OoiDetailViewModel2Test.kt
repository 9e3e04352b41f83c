package app.viewmodel

import android.os.Looper
import androidx.lifecycle.LiveData
import com.zendelix.sdk.OA
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.stubs.apiserver.ApiServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OoiDetailViewModel2Test {

    private val server = ApiServerStandIn()

    @Before
    fun setUp() {
        server.start(0)
        System.setProperty("sdk.api_server", server.baseUrl)
        OA.sharedConfiguration = null
    }

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("sdk.api_server")
    }

    @Test
    fun detailScreenLoadsTheObjectFromTheServerOnce() {
        val viewModel = OoiDetailViewModel2(RuntimeEnvironment.getApplication())
        val details = viewModel.loadDetails("t1", OoiType.TOUR)
        awaitValue(details)
        assertTrue(details.value is Tour)
        assertEquals("Valley ridge loop", details.value!!.title)
        // The screen asks again after a rotation and gets the same source.
        assertSame(details, viewModel.loadDetails("t1", OoiType.TOUR))
    }

    private fun awaitValue(liveData: LiveData<*>) {
        for (i in 0 until 100) {
            if (liveData.value != null) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }
}
