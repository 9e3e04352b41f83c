package com.zendelix.sdk.api.sync.store.images

import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Holds the information for the image table.
 */
class SyncMedia(
    val type: Type,
    val backendId: String,
    val localId: String,
    val parentId: String?,
    val json: ObjectNode,
    val dataUri: String,
    val timestamp: String,
    val state: State
) {

    /**
     * The state of the image file.
     */
    enum class State(val rawValue: String) {
        NEW("new"), SYNCED("synced");

        companion object {
            @JvmStatic
            fun from(string: String?): State {
                // An unknown or null raw value maps to NEW, so unrecognised states count as
                // unsynced.
                return values().firstOrNull { it.rawValue == string } ?: NEW
            }
        }
    }

    /**
     * The type of the data file (e.g. ([IMAGE] or [DOCUMENT]).
     */
    enum class Type(val rawValue: String) {
        IMAGE("sync_data_image"), DOCUMENT("sync_data_document");

        companion object {
            @JvmStatic
            fun allRawValues(): Set<String> {
                // Raw values are distinct, so the set holds one entry per type.
                return values().map { it.rawValue }.toSet()
            }

            @JvmStatic
            fun from(rawValue: String?): Type? {
                // Unlike State.from, an unknown raw value yields null instead of a default.
                return values().firstOrNull { type -> type.rawValue == rawValue }
            }
        }
    }
}
