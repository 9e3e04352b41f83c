package com.zendelix.sdk.api.sync.engine

import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Holds media information (id and json).
 */
class MediaResultObject(val id: String, val json: ObjectNode)
