/*
 * Bundles an id, the full and snippet json, and a timestamp that is never null after construction.
 */
package com.zendelix.sdk.api.sync.engine

import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.utils.TimestampUtils
import java.util.concurrent.TimeUnit

class ResultObject(
    val id: String,
    val json: ObjectNode,
    val snippetJson: ObjectNode,
    timestamp: String?
) {

    val timestamp: String

    init {
        // A null timestamp falls back to the helper's formatting of 1000 milliseconds.
        this.timestamp = timestamp
            ?: TimestampUtils.iso8601Timestamp(TimeUnit.SECONDS.toMillis(1))
    }
}
