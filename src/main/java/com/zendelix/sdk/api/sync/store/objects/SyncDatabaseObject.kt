/*
 * Carries one stored object's local id, timestamp and json.
 */
package com.zendelix.sdk.api.sync.store.objects

import com.fasterxml.jackson.databind.node.ObjectNode

class SyncDatabaseObject(val localId: String, val timestamp: String, val json: ObjectNode)
