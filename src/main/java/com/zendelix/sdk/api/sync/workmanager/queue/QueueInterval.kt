/*
 * Sealed base for the interval kinds a Queue lists and checks by type.
 */
package com.zendelix.sdk.api.sync.workmanager.queue

sealed class QueueInterval
