package extensions

import com.zendelix.sdk.objects.ooi.Membership
import com.zendelix.sdk.objects.ooi.verbose.User
import app.extensions.findCurrentSubscription
import ud.PayedContentType

/** What the membership screen shows of the signed-in user. */
object UserChecks {

    /** The membership's current subscription is one of the pro plus content. */
    @JvmStatic
    fun isProPlus(membership: Membership): Boolean =
        membership.findCurrentSubscription()?.payedContentId == PayedContentType.SUBSCRIPTION_PRO_PLUS.payedContentId

    /** The name the user shows to others. */
    @JvmStatic
    fun displayName(user: User): String? = user.title

    /** The user's profile picture, the primary image of the profile. */
    @JvmStatic
    fun avatarId(user: User) = user.primaryImage
}
