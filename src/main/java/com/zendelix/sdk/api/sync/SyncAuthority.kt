package com.zendelix.sdk.api.sync

/**
 * The group of repositories a sync status is reported for.
 */
enum class SyncAuthority {
    COMMUNITY
}
