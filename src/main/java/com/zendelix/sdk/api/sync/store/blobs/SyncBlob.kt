/*
 * Describes a stored blob: its parent, key, optional metadata, data location and timestamp.
 */
package com.zendelix.sdk.api.sync.store.blobs

import com.fasterxml.jackson.databind.node.ObjectNode

class SyncBlob(
    val parentId: String,
    val key: String,
    val metadata: ObjectNode?,
    val dataUri: String,
    val timestamp: String
)
