package deeplink

import android.content.Context
import app.extensions.isPremium
import com.zendelix.navigation.R
import com.zendelix.sdk.OA
import com.zendelix.sdk.logging.FileLogger
import com.zendelix.sdk.logging.StackedLogger
import com.zendelix.sdk.objects.ooi.verbose.User

/**
 * What this app offers: the build's debug and developer switches (bools app__debug_enabled,
 * app__developer_mode) and the paid features, which stay locked unless the user holds a pro or
 * paid membership.
 */
class AppFeatureSet(private val context: Context, private val user: User?) {

    fun isDebugEnabled(): Boolean = context.resources.getBoolean(R.bool.app__debug_enabled)

    fun isDeveloperMode(): Boolean = context.resources.getBoolean(R.bool.app__developer_mode)

    /** The paid features are locked for a user without a pro or paid membership and when signed out. */
    fun isLocked(): Boolean = user?.membership?.isPremium() != true

    /** The paid features: short buddy-beacon intervals, weather, manual route segments. */
    fun isEnabled(): Boolean = !isLocked()

    fun isWeatherEnabled(): Boolean = isEnabled()

    fun isManualSegmentsEnabled(): Boolean = isEnabled()

    fun isRecommendationsEnabled(): Boolean = context.resources.getBoolean(R.bool.app__recommendations_enabled)

    companion object {
        /** Whether the app writes its log: a (not confidential) file log of the SDK's configuration records now. */
        @JvmStatic
        fun isLogWritingEnabled(): Boolean {
            val logger = OA.sharedConfiguration?.logger ?: return false
            val loggers = (logger as? StackedLogger)?.loggers ?: listOf(logger)
            return loggers.any { it is FileLogger && !it.isConfidentialLogger() && it.isLogEnabled() }
        }
    }
}
