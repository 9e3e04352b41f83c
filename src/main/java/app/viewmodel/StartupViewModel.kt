/*
 * On creation it starts the shared offline-maps LiveData and keeps an observer on it until the
 * ViewModel is cleared. It compares the stored language with the system language and, when they
 * differ, resets caches in the background before saving the system language. Version events are
 * checked separately, and a matching upgrade triggers a logout.
 */
package app.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Observer
import app.detail.OfflineMapsLiveData
import state.OfflineSnippetsState
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.showcase.settings.VersionState
import com.zendelix.showcase.settings.VersionUpdate

/**
 * Runs startup tasks: clears caches after the device language changed and
 * logs the user out after an update across a specific version code.
 */
class StartupViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Cancelled in onCleared.
     */
    val oax = OAX(application)
    /**
     * The same instance must be used for observeForever and removeObserver.
     */
    val localeObserver = LocaleObserver()

    init {
        OfflineMapsLiveData.getInstance(application).apply {
            start()
            observeForever(localeObserver)
        }

        // The language is saved only in the completion callback after the reset. A reset that does
        // not finish therefore leaves the mismatch in place for the next check.
        if (isLanguageChanged()) {
            oax.util().block {
                CacheClearViewModel.resetAndSync(application)
            }.async {
                DeviceLanguage(application).run {
                    setLanguage(systemLanguage)
                }
            }
        }
    }

    /**
     * With previous 849126 and new 849127 the result is true. With previous 849127 and new 849200,
     * or any non-VersionUpdate state, the result is false.
     */
    fun isUpgradeEvent(versionEvent: VersionState?): Boolean {
        return when (versionEvent) {
            is VersionUpdate -> {
                // An update crossing version code 849126 requires a logout
                versionEvent.previousVersionCode <= 849126 && versionEvent.newVersionCode > 849126
            }
            else -> false
        }
    }

    fun isLanguageChanged(): Boolean {
        val deviceLanguage = DeviceLanguage(getApplication())

        // With no stored value, getLanguage returns systemLanguage, so a first start counts as
        // unchanged.
        return deviceLanguage.getLanguage() != deviceLanguage.systemLanguage
    }

    fun onVersionEvent(versionEvent: VersionState) {
        if (isUpgradeEvent(versionEvent)) {
            // Started with a null callback, so its outcome is not acted on.
            RepositoryManager.instance(getApplication())
                .logoutUser()
                .async(null)
        }
    }

    override fun onCleared() {
        super.onCleared()
        oax.cancel()

        // Mirrors the init block by detaching the observer before stopping.
        OfflineMapsLiveData.getInstance(getApplication()).apply {
            removeObserver(localeObserver)
            stop()
        }
    }

    class DeviceLanguage(context: Context) {
        val systemLanguage = context.getString(R.string.app__system_language_code)
        private val prefs: SharedPreferences = context.getSharedPreferences("device_language_settings", Context.MODE_PRIVATE)

        fun getLanguage(): String {
            // Falls back to systemLanguage both when no key is stored and when the stored value is
            // null.
            return prefs.getString("device_language", systemLanguage) ?: systemLanguage
        }

        fun setLanguage(newLanguage: String) {
            prefs.edit().putString("device_language", newLanguage).apply()
        }
    }

    // Keeps the offline maps data observed; its changes are not acted on
    class LocaleObserver : Observer<OfflineSnippetsState?> {
        override fun onChanged(value: OfflineSnippetsState?) {

        }
    }
}
