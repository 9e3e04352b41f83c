package extensions

import app.extensions.hasActiveMembership
import com.zendelix.sdk.objects.ooi.LogonOrganization
import com.zendelix.sdk.objects.ooi.Membership
import com.zendelix.sdk.objects.ooi.Permission
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.User

/** What the signed-in user's account allows, read from the user and membership objects. */
object MembershipChecks {

    /** The user's logon organization with [organizationId], or null. */
    @JvmStatic
    fun findLogonOrganization(user: User?, organizationId: String?): LogonOrganization? =
        user?.logonOrgs?.firstOrNull { it.id == organizationId }

    /** What the user may do with content of [type]; empty when the account grants nothing for it. */
    @JvmStatic
    fun getPermissions(user: User?, type: OoiType): Set<Permission> =
        user?.permissions?.content?.firstOrNull { it.type == type }?.permissions ?: emptySet()

    /** A pro membership that runs on a current subscription. */
    @JvmStatic
    fun hasProSubscription(membership: Membership?): Boolean =
        membership?.isProUser == true && hasActiveMembership(membership)

    /** The name to show when the user has no first name: the display name, else the last name. */
    @JvmStatic
    fun fallbackName(user: User?): String? =
        user?.displayName()?.takeIf { it.isNotBlank() } ?: user?.lastName?.takeIf { it.isNotBlank() }

    /** Pro+: the membership level above pro (level 2 and up). */
    @JvmStatic
    fun isProPlus(membership: Membership): Boolean = membership.level > 1
}
