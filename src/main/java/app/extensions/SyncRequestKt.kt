package app.extensions

import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncTrigger
import com.zendelix.sdk.api.sync.engine.SyncError

/**
 * Syncs the repository and calls [callback] once (on the main thread) when a finished run has
 * done it, with that run's error (null: none).
 */
fun requestSync(
    repositoryManager: RepositoryManager,
    syncTrigger: SyncTrigger,
    repositoriesToSync: Repository.Type,
    callback: (SyncError?) -> Unit,
) {
    val types = listOf(repositoriesToSync)
    repositoryManager.registerSyncStatusListener(object : RepositoryManager.SyncStatusListener {
        override fun onStatusChanged(authority: com.zendelix.sdk.api.sync.SyncAuthority, status: com.zendelix.sdk.api.sync.SyncStatus) {
            if (!status.isRunning && status.doneRepositories.containsAll(types)) {
                repositoryManager.unregisterSyncStatusListener(this)
                callback(status.syncError)
            }
        }
    })
    repositoryManager.requestSync(syncTrigger, types)
}
