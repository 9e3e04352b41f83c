/*
 * Checks that the app's feature set is locked for a signed-in user without a membership and
 * unlocked for a pro member. The user is read from UserSession.
 */
package com.zendelix.showcase

import com.zendelix.sdk.objects.ooi.Membership
import com.zendelix.sdk.objects.ooi.verbose.User
import deeplink.UserSession
import features.FeatureAccess
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FeatureLockTest {

    @After
    fun signOut() {
        // UserSession.user is shared state, and clearing it keeps a later test from starting
        // signed in.
        UserSession.user = null
    }

    @Test
    fun paidFeaturesAreLockedUnlessTheUserHoldsAMembership() {
        val app = RuntimeEnvironment.getApplication()
        UserSession.user = User.builder().id("u1").build()
        assertTrue(OAApplication.getFeatureSet(app)!!.isLocked())
        var offline: Boolean? = null
        // The callback runs before requireOfflineAccess returns; otherwise offline would still be
        // null and !! would throw. A fresh, unattached Fragment is enough here.
        FeatureAccess.requireOfflineAccess(androidx.fragment.app.Fragment()) { offline = it }
        assertFalse(offline!!)

        // The same user id with a pro membership unlocks the feature set.
        UserSession.user = User.builder().id("u1").membership(Membership.builder().isProUser(true).build()).build()
        assertFalse(OAApplication.getFeatureSet(app)!!.isLocked())
    }
}
