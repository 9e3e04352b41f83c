package deeplink

import com.zendelix.sdk.objects.ooi.verbose.User

/** The signed-in user as the shell last saw it (null when signed out); the feature set reads it. */
object UserSession {
    @JvmStatic
    @Volatile
    var user: User? = null
}
