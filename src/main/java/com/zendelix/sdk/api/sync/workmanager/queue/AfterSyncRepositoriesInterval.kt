package com.zendelix.sdk.api.sync.workmanager.queue

/**
 * The queue is synced after the repositories have synced.
 */
object AfterSyncRepositoriesInterval : QueueInterval()
