/*
 * Robolectric tests of challenge sign-up and check-in with the API server rule active. Each test
 * initializes a test WorkManager, logs in synchronously, and then idles until the expected state
 * arrives. The first test steps one FeedItemViewModel through an unknown id, a known id and
 * declined terms, so the order of its steps matters. The second signs up to a finished challenge
 * and checks that a check-in at its goal point returns nothing.
 */
package app.viewmodel

import android.app.Application
import androidx.work.testing.WorkManagerTestInitHelper
import checkin.PoiCheckIns
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.ChallengeGoal
import com.zendelix.sdk.objects.ooi.ChallengeParticipant
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
        // The test WorkManager is initialized before the login and the view model, which may
        // enqueue work.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        OAX(app).community().user().login("hiker@example.org", "summit-2026").sync()
        val viewModel = FeedItemViewModel(app)
        // Reads the current status on every call, so idleUntil sees each update.
        val status = { viewModel.signupState.value?.state }

        // ERROR must be reached before the second request, which is then expected to move the
        // state away from it.
        viewModel.requestSignup("no-such-challenge", "test")
        idleUntil { status() == ChallengeViewModel2.SignupDialogState.SignupDialogStatus.ERROR }

        viewModel.requestSignup("ch1", "test")
        // Waits for both IDLE and a loaded challenge, since IDLE alone also matches a state
        // without a challenge.
        idleUntil { status() == ChallengeViewModel2.SignupDialogState.SignupDialogStatus.IDLE && viewModel.signupState.value?.challenge != null }
        assertEquals("ch1", viewModel.signupState.value?.challenge?.id)

        // Checked without idling: declining terms is expected to reset to IDLE and drop the
        // challenge at once.
        viewModel.onAcceptTermsResult(false)
        assertEquals(ChallengeViewModel2.SignupDialogState.SignupDialogStatus.IDLE, status())
        assertEquals(null, viewModel.signupState.value?.challenge)
    }

    @Test
    fun aFinishedChallengeTakesNoPoiCheckIn() {
        val app = RuntimeEnvironment.getApplication()
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        OAX(app).community().user().login("hiker@example.org", "summit-2026").sync()
        val goal = ChallengeGoal.builder().collectingPois(listOf(RelatedOoi.builder().id("p3").build())).build()
        val finished = Challenge.builder().id("ch2").title("Chapels in November").isFinished(true).goal(goal)
            .challengeParticipant(ChallengeParticipant.builder().challengeId("ch2").build()).build()
        // The participant carries the challenge id ch2, so this sign-up stores a finished
        // challenge the user takes part in.
        RepositoryManager.instance(app).challenges.signup(finished).sync()
        // At the chapel, a goal POI not collected yet.
        assertNull(PoiCheckIns.getInstance(app).checkIn(ApiLocation(46.005, 7.710)).sync()!!.first)
    }
}
