package app.viewmodel

import android.app.Application
import androidx.work.testing.WorkManagerTestInitHelper
import com.zendelix.sdk.OAX
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testing.ApiServerRule
import testing.idleUntil

/**
 * Signing up for a challenge from a list screen: an unknown challenge ends in ERROR, a known one
 * without terms signs up at once and ends IDLE with the challenge kept; declining terms resets.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChallengeSignupTest {

    @get:Rule val api = ApiServerRule()

    @Test
    fun signupStatesFollowTheChallengeAndTheResult() {
        val app = RuntimeEnvironment.getApplication()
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
}
