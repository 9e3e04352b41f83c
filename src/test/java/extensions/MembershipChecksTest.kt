/*
 * Checks the membership and permission helpers on users built in place. Permissions are looked up
 * per content type, logon organizations by id, and a pro subscription by the status of the
 * subscription the membership names. pro() varies only that status. The second test checks
 * ActionDialogs.isPremium against null, level 0, level 1 and an active pro membership.
 */
package extensions

import com.zendelix.sdk.objects.ooi.LogonOrganization
import com.zendelix.sdk.objects.ooi.Membership
import com.zendelix.sdk.objects.ooi.Permission
import com.zendelix.sdk.objects.ooi.Subscription
import com.zendelix.sdk.objects.ooi.TypePermissions
import com.zendelix.sdk.objects.ooi.UserPermissions
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.User
import dialogs.ActionDialogs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class MembershipChecksTest {

    /**
     * Both ids are s1, so the membership's named subscription is the one in the list.
     */
    private fun pro(status: Subscription.Status) = Membership.builder().isProUser(true).subscription("s1")
        .subscriptions(listOf(Subscription.builder().id("s1").status(status).build())).build()

    @Test
    fun accountGrantsOnlyWhatItHolds() {
        val user = User.builder()
            .permissions(UserPermissions.builder().content(listOf(
                TypePermissions.builder().type(OoiType.FACILITY).permissions(setOf(Permission.CREATE_OF)).build()
            )).build())
            .logonOrgs(listOf(LogonOrganization.builder().id("org1").build()))
            .build()
        assertEquals(setOf(Permission.CREATE_OF), MembershipChecks.getPermissions(user, OoiType.FACILITY))
        // A type the user has no entry for gives an empty set, and so does a null user, so callers
        // never handle null here.
        assertTrue(MembershipChecks.getPermissions(user, OoiType.TOUR).isEmpty())
        assertTrue(MembershipChecks.getPermissions(null, OoiType.FACILITY).isEmpty())
        assertEquals("org1", MembershipChecks.findLogonOrganization(user, "org1")?.id)
        // An id the user does not have gives null.
        assertNull(MembershipChecks.findLogonOrganization(user, "org2"))

        // A cancelled subscription still counts as a pro subscription; a terminated one does not.
        assertTrue(MembershipChecks.hasProSubscription(pro(Subscription.Status.CANCELLED)))
        assertFalse(MembershipChecks.hasProSubscription(pro(Subscription.Status.TERMINATED)))
        assertFalse(MembershipChecks.hasProSubscription(null))
        // a membership without subscriptions (as a user's profile may carry it) has none running
        assertFalse(MembershipChecks.hasProSubscription(Membership.builder().isProUser(true).build()))
    }

    @Test
    fun premiumNeedsAProUserOrAPaidLevel() {
        assertFalse(ActionDialogs.isPremium(null))
        assertFalse(ActionDialogs.isPremium(User.builder().membership(Membership.builder().level(0).build()).build()))
        // Level 1 alone is enough, without isProUser.
        assertTrue(ActionDialogs.isPremium(User.builder().membership(Membership.builder().level(1).build()).build()))
        // An active pro subscription makes the user premium even with no level set.
        assertTrue(ActionDialogs.isPremium(User.builder().membership(pro(Subscription.Status.ACTIVE)).build()))
    }
}
