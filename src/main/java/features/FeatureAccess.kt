package features

import androidx.fragment.app.Fragment
import com.zendelix.sdk.objects.ooi.verbose.User
import deeplink.UserSession
import dialogs.ActionDialogs

/**
 * Access to the paid map features (premium layers, 3D flight, My Map, offline maps, Skyline):
 * granted to a user with a pro or paid membership only. The require* forms answer for the
 * signed-in user.
 */
object FeatureAccess {

    @JvmStatic
    fun hasPremiumAccess(user: User?): Boolean = ActionDialogs.isPremium(user)

    @JvmStatic
    fun hasFlightAccess(user: User?): Boolean = hasPremiumAccess(user)

    @JvmStatic
    fun hasMyMapAccess(user: User?): Boolean = hasPremiumAccess(user)

    @JvmStatic
    fun requireMyMapAccess(fragment: Fragment, result: (Boolean) -> Unit) = result(hasMyMapAccess(UserSession.user))

    @JvmStatic
    fun requireOfflineAccess(fragment: Fragment, result: (Boolean) -> Unit) = result(hasPremiumAccess(UserSession.user))

    @JvmStatic
    fun requireSkylineAccess(fragment: Fragment, result: (Boolean) -> Unit) = result(hasPremiumAccess(UserSession.user))
}
