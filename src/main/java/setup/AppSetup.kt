package setup

import android.content.Context
import androidx.preference.PreferenceManager
import util.ResourceLookup

/**
 * The app's one-time work on a fresh start: the settings get the default values that the settings
 * tree (xml/preferences) declares, without overwriting values the user has set.
 */
object AppSetup {

    @JvmStatic
    fun run(context: Context) {
        val preferencesResId = ResourceLookup.getIdentifier(context, "preferences", "xml")
        if (preferencesResId != 0) {
            PreferenceManager.setDefaultValues(context, preferencesResId, false)
        }
    }
}
