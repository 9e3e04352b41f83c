package accountsettings

import androidx.fragment.app.Fragment
import com.zendelix.navigation.R
import com.zendelix.showcase.settings.PrivacyZonesFragment

/** The account's privacy settings: the consent attribute "privacy" and the user's privacy zones. */
class PrivacySettingsFragment : AccountSettingsPage() {

    override fun createSettings(): Fragment = PrivacyZonesFragment.newInstance("privacy", true)

    companion object {
        @JvmStatic
        fun create(): PrivacySettingsFragment =
            PrivacySettingsFragment().apply { arguments = titled(R.string.settings_privacy) }
    }
}
