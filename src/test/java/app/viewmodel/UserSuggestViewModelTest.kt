/*
 * Checks that UserSuggestViewModel turns a typed name fragment into the matching users from the
 * local API server. Its loading flag must be true right after search is called.
 */
package app.viewmodel

import android.os.Looper
import com.zendelix.sdk.OA
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.ApiServerRule

@RunWith(RobolectricTestRunner::class)
class UserSuggestViewModelTest {

    @get:Rule val api = ApiServerRule()

    @After
    fun stop() {
        // Resets the shared SDK configuration after each test, so later tests start without it.
        OA.sharedConfiguration = null
    }

    @Test
    fun typedNameGivesTheMatchingUsers() {
        val viewModel = UserSuggestViewModel(RuntimeEnvironment.getApplication())

        viewModel.search("hil")
        assertEquals(true, viewModel.getLoading().value)
        val end = System.currentTimeMillis() + 30_000
        // Polls for up to 30 seconds, idling the main looper each round. This lets results posted
        // to the looper arrive so that loading can turn false.
        while (viewModel.getLoading().value == true && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf("Hilde Hiker"), viewModel.getSuggestions().value!!.map { it.title })
    }
}
