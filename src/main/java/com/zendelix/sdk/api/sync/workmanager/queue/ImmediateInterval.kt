package com.zendelix.sdk.api.sync.workmanager.queue

/**
 * Objects added to the queue are synced at once.
 */
object ImmediateInterval : QueueInterval()
