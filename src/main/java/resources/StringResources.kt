package resources

import com.zendelix.sdk.R

/**
 * The string resources of the sync error messages.
 */
object StringResources {
    @JvmField val notLoggedIn = R.string.sync_error_not_logged_in
    @JvmField val networkAvailable = R.string.sync_error_network_available
    @JvmField val networkUnavailable = R.string.sync_error_network_unavailable
    @JvmField val syncCancelled = R.string.sync_error_cancelled
    @JvmField val unknownError = R.string.sync_error_unknown
}
