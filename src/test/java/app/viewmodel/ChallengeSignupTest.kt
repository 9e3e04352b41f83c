package app.viewmodel

import android.app.Application
import android.os.Looper
import androidx.work.testing.WorkManagerTestInitHelper
import com.zendelix.sdk.OA
import com.zendelix.sdk.OAX
import com.zendelix.stubs.apiserver.ApiServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Signing up for a challenge from a list screen: an unknown challenge ends in ERROR, a known one
 * without terms signs up at once and ends IDLE with the challenge kept; declining terms resets.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChallengeSignupTest {

    private val server = ApiServerStandIn()

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("sdk.api_server")
    }

    @Test
    fun signupStatesFollowTheChallengeAndTheResult() {
        val app = RuntimeEnvironment.getApplication()
        System.setProperty("sdk.api_server", server.start(0))
        OA.sharedConfiguration = null
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        OAX(app).community().user().login("hiker@example.org", "summit-2026").sync()
        val viewModel = FeedItemViewModel(app)
        val status = { viewModel.signupState.value?.state }

        viewModel.requestSignup("no-such-challenge", "test")
        idleUntil { status() == ChallengeViewModel2.SignupDialogState.SignupDialogStatus.ERROR }

        viewModel.requestSignup("ch1", "test")
        idleUntil { status() == ChallengeViewModel2.SignupDialogState.SignupDialogStatus.IDLE && viewModel.signupState.value?.challenge != null }
        assertEquals("ch1", viewModel.signupState.value?.challenge?.id)

        viewModel.onAcceptTermsResult(false)
        assertEquals(ChallengeViewModel2.SignupDialogState.SignupDialogStatus.IDLE, status())
        assertEquals(null, viewModel.signupState.value?.challenge)
    }

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }
}
