/*
 * Pairs a queued item's string id with its Jackson JSON object.
 */
package com.zendelix.sdk.api.sync.workmanager.queue

import com.fasterxml.jackson.databind.node.ObjectNode

class QueueObject(val id: String, val json: ObjectNode, )
