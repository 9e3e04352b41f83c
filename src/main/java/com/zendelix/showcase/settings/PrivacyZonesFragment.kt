/*
 * Extends the consent screen by appending a privacy zones section after the consent preferences on
 * each user emission. The section shows how many private zones the account defines. It offers two
 * ways to open PrivateZonesFragment through the parent fragment's navigator: clicking that row or
 * pressing a link button.
 */
package com.zendelix.showcase.settings

import android.os.Bundle
import androidx.preference.Preference
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.AccountSettings
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.framework.BaseFragment
import privatezones.PrivateZonesFragment

class PrivacyZonesFragment : ConsentPreferenceFragment() {

    /**
     * This must come after super.onChanged, because populateAttribute clears the screen and would
     * remove a section added before it.
     */
    override fun onChanged(user: User?) {
        super.onChanged(user)

        val accountSettings = user?.accountSettings

        addPrivacyZonesSection(accountSettings)
    }

    fun addPrivacyZonesSection(accountSettings: AccountSettings?) {
        // A null user or null account settings adds nothing.
        accountSettings ?: return

        val privacyZonesCategory = createCategory(
                requireContext(),
                getString(R.string.title_privacy_privacyZones),
                getString(R.string.privacy_privacyZones),
                false)
        preferenceScreen.addPreference(privacyZonesCategory)

        Preference(requireContext()).apply {
            setPersistent(false)
            // A null zone list counts as 0, so the title is the label text followed by " 0".
            setTitle("${getString(R.string.privacy_definedZones)} ${accountSettings.privateZones?.size ?: 0}")
            setOnPreferenceClickListener {
                // The cast requires the parent fragment to be a BaseFragment. A null navigator
                // consumes the click without navigating.
                val parentFragment = parentFragment as BaseFragment
                val facade = parentFragment.navigator
                        ?: return@setOnPreferenceClickListener true

                facade.openFragment(PrivateZonesFragment.newInstance(), null)

                true
            }
        }.also {
            privacyZonesCategory.addPreference(it)
        }

        ButtonPreference(requireContext()).apply {
            setPersistent(false)
            setLayoutResource(de.alpstein.alpregio.HochschwarzwaldAndroid.R.layout.preference_button_link)
            setSelectable(false)
            setTitle(getString(R.string.privacyZones_show))
            setClickListener {
                val parentFragment = parentFragment as BaseFragment
                val facade = parentFragment.navigator
                        ?: return@setClickListener

                facade.openFragment(PrivateZonesFragment.newInstance(), null)
            }
        }.also {
            privacyZonesCategory.addPreference(it)
        }
    }

    companion object {
        /**
         * Uses the same argument Bundle as the parent's factory, but creates this subclass.
         */
        fun newInstance(consentType: String, categoryWithSummary: Boolean): PrivacyZonesFragment {
            return Bundle().apply {
                putString(ARG_TYPE, consentType)
                putBoolean(ARG_CATEGORY_WITH_SUMMARY, categoryWithSummary)
            }.let {
                PrivacyZonesFragment()
                        .apply {
                            arguments = it
                        }
            }
        }
    }
}
