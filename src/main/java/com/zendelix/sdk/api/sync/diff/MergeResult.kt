/*
 * Holds a merge outcome: the generated patches, the chosen JSON value and its timestamp.
 */
package com.zendelix.sdk.api.sync.diff

import com.fasterxml.jackson.databind.JsonNode

public class MergeResult<T: JsonNode?>(public val patches: List<SyncPatch>, public val json: T, public val timestamp: String)
