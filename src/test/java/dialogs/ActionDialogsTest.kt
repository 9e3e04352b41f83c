/*
 * Puts a signed-in user with membership level 0 into UserSession. It then runs the login gate and
 * the pro gate of ActionDialogs, each on a new fragment, and checks the answers their callbacks
 * give, in call order.
 */
package dialogs

import androidx.fragment.app.Fragment
import com.zendelix.sdk.objects.ooi.Membership
import com.zendelix.sdk.objects.ooi.verbose.User
import deeplink.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActionDialogsTest {

    @After
    fun signOut() {
        // UserSession.user is shared between tests, so it is cleared after each one.
        UserSession.user = null
    }

    @Test
    fun signedInUserWithoutMembershipPassesTheLoginGateButNotTheProGate() {
        UserSession.user = User.builder().membership(Membership.builder().level(0).build()).build()
        val answers = mutableListOf<Boolean>()

        // Both callbacks append to the same list, so its order shows which gate gave which answer.
        ActionDialogs.requireLogin(Fragment()) { answers += it }
        ActionDialogs.confirmWithProAccess(Fragment()) { answers += it }

        // false sends the caller to the paywall or the feature's help page
        assertEquals(listOf(true, false), answers)
    }
}
