package com.zendelix.showcase.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.preference.ListPreference
import app.viewmodel.StartupViewModel
import com.zendelix.navigation.R

/**
 * The app's language: one of the languages it ships, applied to the app (which keeps it over
 * restarts).
 */
class LanguageRegionSettingsFragment : BaseSettingsFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = preferenceManager.context
        val deviceLanguage = StartupViewModel.DeviceLanguage(context)
        preferenceScreen = preferenceManager.createPreferenceScreen(context).apply {
            addPreference(ListPreference(context).apply {
                key = KEY_LANGUAGE
                isPersistent = false
                isIconSpaceReserved = false
                setTitle(R.string.settings_language)
                setDialogTitle(R.string.settings_language)
                setEntries(R.array.settings_language_entries)
                setEntryValues(R.array.settings_language_values)
                // The app's chosen language (kept by the system), else the device language; the
                // device language setting itself stays the start's to compare and store.
                value = AppCompatDelegate.getApplicationLocales()[0]?.language ?: deviceLanguage.getLanguage()
                summaryProvider = ListPreference.SimpleSummaryProvider.getInstance()
                setOnPreferenceChangeListener { _, newValue ->
                    AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(newValue.toString()))
                    true
                }
            })
        }
    }

    private companion object {
        const val KEY_LANGUAGE = "device_language"
    }
}
