/*
 * A Robolectric test that checks OnboardingFragment.shouldShow three times: before a login, after
 * it, and after the wizard is marked as shown. After each test the shared SDK configuration is
 * cleared.
 */
package com.zendelix.showcase.modules

import com.zendelix.sdk.OA
import com.zendelix.sdk.OAX
import com.zendelix.showcase.settings.LaunchCounter
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.ApiServerRule

/** The start offers the onboarding wizard once, and only to a signed-in user. */
@RunWith(RobolectricTestRunner::class)
class OnboardingFragmentTest {

    @get:Rule val api = ApiServerRule()

    @After
    fun stop() {
        OA.sharedConfiguration = null
    }

    @Test
    fun theStartOffersTheWizardOnceToASignedInUser() {
        val app = RuntimeEnvironment.getApplication()
        assertFalse(OnboardingFragment.shouldShow(app))

        OAX(app).community().user().login("hiker@example.org", "summit-2026").sync()
        assertTrue(OnboardingFragment.shouldShow(app))

        // shouldShow turns false again here although no logout has happened.
        LaunchCounter(app).markShown("onboarding_wizard")
        assertFalse(OnboardingFragment.shouldShow(app))
    }
}
