package deeplink

import android.content.Context
import com.zendelix.sdk.OAX

/** What the deep-link part of the app keeps about the signed-in user. */
class DeepLinkStore {

    /**
     * The signed-in user that [UserSession] hands to the feature set (paid features of deep-linked
     * screens), reloaded from the server after a sign-in. Blocks: call it off the main thread.
     */
    class Cache private constructor(private val context: Context) {

        /** Loads the user of the active session into [UserSession]; null without a session. */
        fun refresh() {
            val oax = OAX(context)
            val userId = oax.community().user().activeSession?.userId
            UserSession.user = userId?.let { oax.contents().loadUsers(listOf(it)).sync()?.firstOrNull() }
        }

        companion object {
            @Volatile
            private var instance: Cache? = null

            @JvmStatic
            fun getInstance(context: Context): Cache =
                instance?.takeIf { it.context === context.applicationContext }
                    ?: Cache(context.applicationContext).also { instance = it }
        }
    }
}
