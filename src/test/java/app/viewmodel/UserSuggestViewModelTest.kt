package app.viewmodel

import android.os.Looper
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OA
import com.zendelix.stubs.apiserver.ApiServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserSuggestViewModelTest {

    private val server = ApiServerStandIn().apply { start(0) }

    @After
    fun stop() {
        server.close()
        System.clearProperty(Configuration.API_SERVER_PROPERTY)
        OA.sharedConfiguration = null
    }

    @Test
    fun typedNameGivesTheMatchingUsers() {
        System.setProperty(Configuration.API_SERVER_PROPERTY, server.baseUrl)
        OA.sharedConfiguration = null
        val viewModel = UserSuggestViewModel(RuntimeEnvironment.getApplication())

        viewModel.search("hil")
        assertEquals(true, viewModel.getLoading().value)
        repeat(100) {
            if (viewModel.getLoading().value == true) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        assertEquals(listOf("Hilde Hiker"), viewModel.getSuggestions().value!!.map { it.title })
    }
}
