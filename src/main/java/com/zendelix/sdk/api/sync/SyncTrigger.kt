package com.zendelix.sdk.api.sync

/**
 * What started a sync: the user, a forced run that skips the repositories' own checks, or the app
 * itself (after a change, on start).
 */
enum class SyncTrigger {
    USER,
    FORCED,
    AUTOMATIC
}
