/*
 * Keeps version bookkeeping and a default API server choice in a private SharedPreferences file,
 * and builds a plain-text support summary. Reading storedVersionState compares the saved version
 * code with the built-in one and never writes. recordVersionState classifies and saves the result,
 * so a second call after it reports VersionUnchanged. The API server is stored as one of three
 * string resource values and mapped back to a Configuration.ApiServer on load.
 */
package com.zendelix.showcase.settings

import android.content.Context
import android.os.Build
import com.zendelix.navigation.R
import com.zendelix.sdk.Configuration
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AppVersionInfo(context: Context) {

    private val preferences = context.getSharedPreferences(
        PREFERENCES_NAME,
        Context.MODE_PRIVATE
    )

    /**
     * Recomputed on each read. A missing key (default -1) gives VersionInstall, a smaller saved
     * code gives VersionUpdate, and an equal or larger one gives VersionUnchanged. Example: a
     * saved 3492000 yields VersionUpdate(3492000, 3492318).
     */
    val storedVersionState: VersionState
        get() {
            val storedVersionCode = preferences.getInt(PREF_APP_VERSION_CODE, -1)

            return if (storedVersionCode == -1) {
                VersionInstall(3492318)
            } else if (storedVersionCode < 3492318) {
                VersionUpdate(storedVersionCode, 3492318)
            } else {
                VersionUnchanged
            }
        }

    /**
     * Saves the new code with an install or update timestamp, so later reads of storedVersionState
     * return VersionUnchanged. apply() writes to disk asynchronously, but the in-memory values
     * change at once.
     */
    fun recordVersionState(): VersionState {
        val versionState = storedVersionState

        when (versionState) {
            is VersionInstall -> preferences.edit()
                .putInt(PREF_APP_VERSION_CODE, versionState.versionCode)
                .putLong(PREF_APP_INSTALL_TIME, System.currentTimeMillis())
                .apply()
            is VersionUpdate -> preferences.edit()
                .putInt(PREF_APP_VERSION_CODE, versionState.newVersionCode)
                .putLong(PREF_APP_UPDATE_TIME, System.currentTimeMillis())
                .apply()
            VersionUnchanged -> {
                // Nothing to do.
            }
        }

        return versionState
    }

    /**
     * Checks production first, then approval, then development. A server matching none stores
     * null, which removes the key, so loadDefaultApiServer then returns null.
     */
    fun storeDefaultApiServer(context: Context, apiServer: Configuration.ApiServer) {
        val optionValue = when {
            apiServer.isProduction -> context.getString(R.string.preference_value_app_developer_api_server_production)
            apiServer.isApproval -> context.getString(R.string.preference_value_app_developer_api_server_approval)
            apiServer.isDevelopment -> context.getString(R.string.preference_value_app_developer_api_server_development)
            else -> null
        }

        preferences.edit().putString(PREF_DEFAULT_API_SERVER, optionValue).apply()
    }

    /**
     * Matches against the same resource strings used when storing, so a stored value that no
     * longer equals any of them maps to null.
     */
    fun loadDefaultApiServer(context: Context): Configuration.ApiServer? {
        val optionValue = preferences.getString(PREF_DEFAULT_API_SERVER, null)
                ?: return null
        val production = context.getString(R.string.preference_value_app_developer_api_server_production)
        val approval = context.getString(R.string.preference_value_app_developer_api_server_approval)
        val development = context.getString(R.string.preference_value_app_developer_api_server_development)

        return when (optionValue) {
            production -> Configuration.ApiServer.production()
            approval -> Configuration.ApiServer.approval()
            development -> Configuration.ApiServer.development()
            else -> null
        }
    }

    companion object {

        private const val PREFERENCES_NAME = "version_info_preferences"

        private const val PREF_APP_VERSION_CODE = "app_version_code"
        private const val PREF_APP_INSTALL_TIME = "app_install_time"
        private const val PREF_APP_UPDATE_TIME = "app_update_time"

        private const val PREF_DEFAULT_API_SERVER = "version_default_api_server"

        private val versionName: String = "3.13.11 (3492318)"

        /**
         * Formatted once, when the companion object is first used, in the device's default locale
         * and time zone.
         */
        private val buildDate: String = SimpleDateFormat(
            "dd.MM.yyyy HH:mm:ss", Locale.getDefault()
        ).format(Date(1692764314244L))

        val version: String
            @JvmStatic
            get() = versionName

        /**
         * Builds display name and name, fixed build lines, a blank line, then device model with
         * codename and Android release with API level, one item per line.
         */
        @JvmStatic
        fun buildSupportInfo(context: Context): String {
            val sb = StringBuilder()
            sb.append(context.getString(R.string.app__display_name)).append(" (").append(context.getString(R.string.app__name)).append(")\n")
            sb.append("com.example.guideapp").append("\n")
            sb.append(versionName).append("\n")
            sb.append(buildDate).append("\n")
            sb.append("master (58a8fb0e33)\n")
            sb.append("fastlane_deploy_internal_aab\n")
            sb.append("release (noFirebaseNoFacebookNoAdmobNoIap)\n\n")
            sb.append("${Build.MODEL} (${Build.DEVICE})\n")
            sb.append("Android ${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})\n")

            return sb.toString()
        }
    }
}
