package resources

import com.zendelix.sdk.R

/**
 * The app's settings the SDK reads.
 */
object AppResources {
    /** Whether the repositories sync with the server. */
    @JvmField val SYNC_ENABLED = R.bool.sync__enabled
}
