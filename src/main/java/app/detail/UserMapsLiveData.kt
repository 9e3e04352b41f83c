/*
 * Chains two loads: updates from the shared UserLiveData decide whether the map configuration is
 * loaded from cache or reloaded fresh. Each non-null configuration is then paired with the current
 * user into a RepositoryStatus, which becomes this LiveData's value. A SharedPreferences-backed
 * UserCache keeps the last seen membership level and modification stamp across launches, so a
 * changed user forces a fresh configuration. The user callback must run before any configuration
 * load, which userLoaded enforces through check calls. Failed loads are retried on the main
 * looper, and the FACTORY singleton holds one instance per application.
 */
package app.detail

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.objects.project.map.MapConfiguration
import com.zendelix.sdk.utils.ConnectivityUtils
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.offline.OfflineMapManager
import logging.Logger2
import app.offline.RepositoryStatus
import mapstore.BroadcastRegistry
import util.SingletonHolder

/**
 * LiveData with a [RepositoryStatus] of the current [User] and its [MapConfiguration]. It only
 * fires once a non-null [MapConfiguration] was loaded.
 */
class UserMapsLiveData private constructor(application: Application) :
    CompositeLiveData<RepositoryStatus>(application) {

    /**
     * The user callback sets this before any configuration request. The loaders and the
     * configuration callback throw IllegalStateException while it is false.
     */
    private var userLoaded = false
    /**
     * Counts quick retries; once it reaches 10, every further retry uses the longer delay.
     */
    private var retryCount = 0

    private var userRepository = UserLiveData.getInstance(application)

    private val configLiveData = MapConfigurationLiveData()

    private val userCache = UserCache(application)

    /**
     * Runs the delayed retries. Pending callbacks are dropped before a new retry is posted and
     * whenever a configuration arrives.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    init {

        addSource(userRepository) { user ->
            val proLevel: Int = userCache.proLevel
            val lastModifiedAt: String? = userCache.lastModifiedAt

            // A missing user or membership counts as level -1.
            val currentUserLevel = user?.membership?.level ?: -1
            val currentLastModifiedAt = user?.meta?.timestamp?.lastModifiedAt
            Logger2.log(
                "UserMapsLiveData",
                "UserLiveData callback: proLevel:$currentUserLevel, lastModifiedAt:$currentLastModifiedAt"
            )

            // A changed level or modification stamp bypasses the configuration cache by calling
            // reloadConfiguration.
            if (proLevel != currentUserLevel) {
                Logger2.log(
                    "UserMapsLiveData",
                    "UserLiveData callback: user proLevel changed: current:$currentUserLevel, lastKnownl=$proLevel"
                )
                userLoaded = true
                configLiveData.reloadConfiguration(userProLevel = currentUserLevel)
            } else if (lastModifiedAt != currentLastModifiedAt) {
                Logger2.log(
                    "UserMapsLiveData",
                    "UserLiveData callback: user lastModifiedAt changed: current:$currentLastModifiedAt, lastKnown=$lastModifiedAt"
                )
                userLoaded = true
                configLiveData.reloadConfiguration(userProLevel = currentUserLevel)
            } else {
                // Without a change, a cached load happens only on the first user callback, unless
                // the developer setting forces a reload every time.
                val isForceReload = OAApplication.developerSettings(application)?.isForceReloadEnabled() == true
                if (isForceReload) {
                    Logger2.log(
                        "UserMapsLiveData",
                        "UserLiveData callback: Force reload via developer settings with user level:$currentUserLevel"
                    )
                    userLoaded = true
                    configLiveData.reloadConfiguration(userProLevel = currentUserLevel)
                } else if (!userLoaded) {
                    Logger2.log("UserMapsLiveData", "UserLiveData callback: !userLoaded")
                    userLoaded = true
                    configLiveData.loadConfiguration(userProLevel = currentUserLevel)
                }
            }
        }

        // A null configuration reaches this callback only when the loader had no earlier value to
        // fall back on, because it keeps the previous value when a request returns null.
        addSource(configLiveData) { configuration ->
            check(userLoaded) { "loadConfiguration was called although user was not loaded" }

            Logger2.log("UserMapsLiveData", "Configuration callback")

            if (configuration != null) {
                // Cancels any pending retry, since a configuration is now available.
                mainHandler.removeCallbacksAndMessages(null)

                Logger2.log("UserMapsLiveData", "Configuration callback: userLoaded and configuration!=nil")
                val userMapPair = RepositoryStatus(userRepository.value, configuration)

                value = userMapPair

                val lastModifiedAt: String? = userRepository.value?.meta?.timestamp?.lastModifiedAt
                // The stamp is stored right away, while the level is stored only inside the
                // offline-map callback below.
                userCache.lastModifiedAt = lastModifiedAt

                val userLevel: Int = userCache.proLevel
                val currentUserLevel: Int = userRepository.value?.membership?.level ?: -1
                // Receives both the cached and the current level. In its callback, a changed level
                // is saved, broadcasts are invalidated, and the same pair is emitted again so
                // observers are notified once more.
                OfflineMapManager.updateOfflineMaps(application, userMapPair, userLevel, currentUserLevel) {
                    if (userLevel != currentUserLevel) {
                        userCache.proLevel = currentUserLevel
                        BroadcastRegistry.getInstance(application).invalidate()
                        value = userMapPair
                        Logger2.log("MapConfigurationLiveData", "async-callback: userLevelChanged: currentUserLevel:$currentUserLevel, lastKnownUserLevel=$userLevel")
                    }
                }
            } else {
                Logger2.logError(
                    "UserMapsLiveData",
                    "Configuration callback: failed to load mapConfiguration: nil"
                )
                val retryDelay: Long

                // For example, with the network up, the first ten failures each retry after 5 s.
                // After that, or while offline, the wait is 15 s.
                if (ConnectivityUtils.isNetworkAvailable(application) && retryCount < 10) {
                    // network is available: retry a limited number of times with a shorter interval
                    retryCount++
                    retryDelay = 5000
                } else {
                    retryDelay = 15000
                }

                //retry with delay
                mainHandler.removeCallbacksAndMessages(null)
                mainHandler.postDelayed({
                    // The level is read when the retry fires, so a user change made in the
                    // meantime is used.
                    val currentUserLevel: Int = userRepository.value?.membership?.level ?: -1
                    configLiveData.reloadConfiguration(
                        userProLevel = currentUserLevel
                    )
                }, retryDelay)
            }
        }
    }

    fun clearCache() {
        userCache.clear()
    }

    /**
     * Holds the loaded configuration. Setting its value triggers the outer class's configuration
     * source callback.
     */
    inner class MapConfigurationLiveData : MutableLiveData<MapConfiguration?>() {

        fun loadConfiguration(
            cachingOptions: CachingOptions = CachingOptions.builder()
                .maxStale(86400)
                .policy(CachingOptions.Policy.UPDATE_BACKGROUND)
                .build(),
            userProLevel: Int
        ) {
            check(userLoaded) { "loadConfiguration was called although user was not loaded" }

            Logger2.log("MapConfigurationLiveData", "loadConfiguration: userProLevel?$userProLevel")
            api.cancel()
            api.projectX().mapConfiguration(cachingOptions).async { configuration ->
                Logger2.log("MapConfigurationLiveData", "loadConfiguration async-callback: userProLevel?$userProLevel, config!=null?${configuration!=null}")
                // A null result re-emits the last value, so after one success a failure never
                // reaches the outer callback as null.
                value = configuration ?: value
            }
        }

        /**
         * Issues the same request with maxStale -1 and policy UPDATE in place of the cached
         * defaults.
         */
        fun reloadConfiguration(userProLevel: Int) {
            check(userLoaded) { "loadConfiguration was called although user was not loaded" }

            Logger2.log("MapConfigurationLiveData", "reloadConfiguration: userProLevel $userProLevel")
            loadConfiguration(
                cachingOptions = CachingOptions.builder()
                    .maxStale(-1)
                    .policy(CachingOptions.Policy.UPDATE)
                    .build(),
                userProLevel = userProLevel
            )

        }
    }

    //region Cache

    class UserCache(context: Context) {

        /**
         * Values persist across launches. Writes use apply, so they are saved asynchronously.
         */
        private val prefs = context.getSharedPreferences(
            SHARED_PREFERENCES_NAME,
            Context.MODE_PRIVATE
        )

        var lastModifiedAt: String?
            get() {
                return prefs.getString(PREF_UPDATED_AT, null)
            }
            set(lastUpdatedAt) {
                prefs.edit()
                    .putString(PREF_UPDATED_AT, lastUpdatedAt)
                    .apply()
            }

        var proLevel: Int
            get() = prefs.getInt(PREF_PRO_LEVEL, Int.MIN_VALUE)
            set(proLevel) {
                prefs.edit()
                    .putInt(PREF_PRO_LEVEL, proLevel)
                    .apply()
            }

        /**
         * Removes both stored values, so the next user callback sees the empty-cache defaults and
         * reloads.
         */
        fun clear() {
            prefs.edit()
                .clear()
                .apply()
        }

        companion object {
            const val SHARED_PREFERENCES_NAME = "user_cache_settings"
            const val PREF_UPDATED_AT = "user_last_modified_at"
            const val PREF_PRO_LEVEL = "user_pro_level"
        }
    }
    //endregion
    companion object FACTORY : SingletonHolder<UserMapsLiveData, Application>(::UserMapsLiveData)
}
