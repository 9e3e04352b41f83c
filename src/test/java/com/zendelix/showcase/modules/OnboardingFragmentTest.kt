package com.zendelix.showcase.modules

import com.zendelix.sdk.OA
import com.zendelix.sdk.OAX
import com.zendelix.showcase.settings.LaunchCounter
import com.zendelix.stubs.apiserver.ApiServerStandIn
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The start offers the onboarding wizard once, and only to a signed-in user. */
@RunWith(RobolectricTestRunner::class)
class OnboardingFragmentTest {

    private val server = ApiServerStandIn()

    @After
    fun stop() {
        server.close()
        System.clearProperty("sdk.api_server")
        OA.sharedConfiguration = null
    }

    @Test
    fun theStartOffersTheWizardOnceToASignedInUser() {
        val app = RuntimeEnvironment.getApplication()
        System.setProperty("sdk.api_server", server.start(0))
        OA.sharedConfiguration = null
        assertFalse(OnboardingFragment.shouldShow(app))

        OAX(app).community().user().login("hiker@example.org", "summit-2026").sync()
        assertTrue(OnboardingFragment.shouldShow(app))

        LaunchCounter(app).markShown("onboarding_wizard")
        assertFalse(OnboardingFragment.shouldShow(app))
    }
}
