package com.zendelix.showcase

import android.app.Application
import android.content.Context
import androidx.preference.PreferenceManager
import com.zendelix.navigation.R
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OA
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.workmanager.queue.QueueManager
import com.zendelix.sdk.logging.FileLogger
import com.zendelix.sdk.logging.StackedLogger
import com.zendelix.showcase.buddybeacon.BuddyBeaconSender
import deeplink.AppFeatureSet
import deeplink.UserSession
import localization.FormatUtils

/**
 * The app's Application: it configures the SDK, opens the repositories and schedules the queues
 * at start, and gives WorkManager its configuration (no library initializer runs).
 */
class OAApplication : Application(), androidx.work.Configuration.Provider {

    override val workManagerConfiguration: androidx.work.Configuration
        get() = androidx.work.Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        initialize(this)
    }

    companion object {

        /**
         * Builds the SDK's shared configuration with the API server of the developer setting
         * (else the build's: the system property sdk.api_server or the string sdk__api_server),
         * and a log file (app.log) written while the support-debug setting is on, sets up the
         * repositories and schedules the queues. Called again when the settings change.
         */
        @JvmStatic
        fun initialize(context: Context) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val supportDebugKey = context.getString(R.string.preference_key_app_general_activate_support_debug)
            val logFile = FileLogger(context, "app.log").apply { setLogEnabled { preferences.getBoolean(supportDebugKey, false) } }
            val builder = Configuration.builder(context).logger(StackedLogger(logFile))
            apiServerSetting(context)?.let { builder.apiServer(it) }
            OA.sharedConfiguration = builder.build()
            FormatUtils.context = context.applicationContext
            RepositoryManager.instance(context)
            QueueManager.getInstance(context.applicationContext).setup()
            BuddyBeaconSender.start(context)
        }

        /** The features of the app for the signed-in user; null without a context. */
        @JvmStatic
        fun getFeatureSet(context: Context?): AppFeatureSet? = context?.let { AppFeatureSet(it, UserSession.user) }

        /** The developer settings kept in the default preferences. */
        @JvmStatic
        fun developerSettings(context: Context): DeveloperSettings? = DeveloperSettings(context)

        /** The server that the developer setting chooses; null for the build's default. */
        private fun apiServerSetting(context: Context): Configuration.ApiServer? {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            return when (preferences.getString(context.getString(R.string.preference_key_app_developer_api_server), null)) {
                context.getString(R.string.preference_value_app_developer_api_server_production) -> Configuration.ApiServer.production()
                context.getString(R.string.preference_value_app_developer_api_server_approval) -> Configuration.ApiServer.approval()
                context.getString(R.string.preference_value_app_developer_api_server_development) -> Configuration.ApiServer.development()
                context.getString(R.string.preference_value_app_developer_api_server_other) ->
                    preferences.getString(context.getString(R.string.preference_key_app_developer_api_server_other_hostname), null)
                        ?.takeIf { it.isNotBlank() }?.let { Configuration.ApiServer.other(it) }
                else -> null
            }
        }
    }

    /** Developer switches: reloading the map configuration on every user change. */
    class DeveloperSettings(private val context: Context) {
        fun isForceReloadEnabled(): Boolean = PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean(context.getString(R.string.preference_key_app_developer_force_reload_map_configuration), false)
    }
}
