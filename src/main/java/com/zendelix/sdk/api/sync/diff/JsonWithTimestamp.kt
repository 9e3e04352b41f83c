/*
 * Pairs a JSON object with the timestamp string that versions it.
 */
package com.zendelix.sdk.api.sync.diff

import com.fasterxml.jackson.databind.node.ObjectNode

public class JsonWithTimestamp(public val json: ObjectNode, public val timestamp: String)
