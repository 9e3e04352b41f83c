/*
 * Holds one sync object with its local json and timestamp, an optional server copy, and a sync
 * state.
 */
package com.zendelix.sdk.api.sync.store.objects

import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Holds a sync data object.
 */
class SyncObject(
    val id: String,
    val localId: String,
    val parentId: String?,
    val localJson: ObjectNode,
    val localTimestamp: String,
    val serverJson: ObjectNode?,
    val serverTimestamp: String?,
    val state: State
) {

    enum class State(val rawValue: String) {
        NEW("new"),
        UPDATED("updated"),
        SYNCING("syncing"),
        SYNCED("synced"),
        DELETED("deleted");

        companion object {
            @JvmStatic
            fun fromValue(rawValue: String?): State {
                // Matching is exact and case-sensitive; null or unknown text such as "SYNCED"
                // falls back to NEW.
                return values().firstOrNull { it.rawValue == rawValue } ?: NEW
            }
        }
    }
}
