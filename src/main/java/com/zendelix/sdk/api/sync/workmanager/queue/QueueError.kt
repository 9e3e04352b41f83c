/*
 * Failure outcomes a handler may return for a batch, where null means success; from turns a raw
 * string back into a value, or null when unmatched.
 */
package com.zendelix.sdk.api.sync.workmanager.queue

enum class QueueError(val rawValue: String) {

    FAILED_CONTINUE_SYNC("failed_continue_sync"),
    FAILED_CONTINUE_SYNC_CLEAR_QUEUE("failed_continue_sync_clear_queue");

    companion object {
        @JvmStatic
        fun from(rawValue: String?): QueueError? {
            return values().firstOrNull { it.rawValue == rawValue }
        }
    }
}
