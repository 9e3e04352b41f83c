package com.zendelix.sdk.api.sync.workmanager.queue

/**
 * A periodic [QueueInterval] of [millis] milliseconds.
 *
 * @param background Whether to run in background.
 */
data class PeriodicInterval(val millis: Long, val background: Boolean = false) : QueueInterval()
