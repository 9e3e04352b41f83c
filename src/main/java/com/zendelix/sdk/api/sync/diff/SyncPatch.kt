/*
 * Describes one change: an operation from PatchOp, the key path it targets, an optional JSON value
 * and the timestamp it carries.
 */
package com.zendelix.sdk.api.sync.diff

import com.fasterxml.jackson.databind.JsonNode

public class SyncPatch(public val patchOp: PatchOp, public val path: List<String>, public val value: JsonNode?, public val timestamp: String) {
    public enum class PatchOp {
        SET,
        DELETE,
        ADD,
        REMOVE,
        SET_ID_ARRAY_ORDER,
        SET_ID_ARRAY_VALUE,
        DELETE_ID_ARRAY_VALUE;
    }
}
