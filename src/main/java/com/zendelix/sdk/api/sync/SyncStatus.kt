package com.zendelix.sdk.api.sync

import com.zendelix.sdk.api.sync.engine.SyncError

/**
 * The state of the syncs of one [SyncAuthority]: whether a run is going on, the repositories asked
 * for, those syncing now and those done, the first error of the run, the local ids not yet synced
 * by repository and the time (ms) of the last run that ended without error.
 */
class SyncStatus(
    val isRunning: Boolean,
    val queriedRepositories: List<Repository.Type>,
    val currentRepositories: List<Repository.Type>,
    val doneRepositories: List<Repository.Type>,
    val syncError: SyncError?,
    val unsyncedObjectIds: Map<Repository.Type, List<String>>,
    val lastCompleteSyncTimestamp: Long?,
) {
    val unsyncedObjectIdsCount: Int get() = unsyncedObjectIds.values.sumOf { it.size }
}
