/*
 * Gives the account's notification page its shared layout and toolbar from AccountSettingsPage,
 * with a consent preference list as its settings and the title set by create.
 */
package accountsettings

import androidx.fragment.app.Fragment
import com.zendelix.navigation.R
import com.zendelix.showcase.settings.ConsentPreferenceFragment

/** The account's notification settings: the user's consent attribute "notifications". */
class NotificationSettingsFragment : AccountSettingsPage() {

    override fun createSettings(): Fragment = ConsentPreferenceFragment.newInstance("notifications", true)

    companion object {
        @JvmStatic
        fun create(): NotificationSettingsFragment =
            NotificationSettingsFragment().apply { arguments = titled(R.string.settings_notifications) }
    }
}
