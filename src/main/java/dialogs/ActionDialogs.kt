package dialogs

import app.extensions.isPremium
import com.zendelix.sdk.objects.ooi.verbose.User

/** Checks and prompts before actions that need an account or a paid membership. */
object ActionDialogs {

    /** The user holds a pro or paid membership; no user holds none. */
    @JvmStatic
    fun isPremium(user: User?): Boolean = user?.membership?.isPremium() == true
}
