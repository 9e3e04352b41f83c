/*
 * Binds a detail view of one Task to two repositories from RepositoryManager, the own tasks and
 * the foreign tasks, and passes both to OoiDetailViewModel along with the id, the bundle and a set
 * of broadcast filters. The filters come from the companion and are built before the superclass
 * constructor runs, so they can depend only on ooiId. applyChanges is the one hook this class
 * supplies, and it edits a loaded Task through its builder.
 */
package app.detail

import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder
import com.zendelix.sdk.objects.ooi.verbose.Task

/**
 *  Handles registration to synchronization broadcasts for [Task] objects.
 *
 */
class TaskLiveData(
    application: Application,
    ooiId: String?,
    bundle: Bundle?
) : OoiDetailViewModel<Task>(
    application,
    RepositoryManager.instance(application).tasks,
    RepositoryManager.instance(application).foreignTasks,
    ooiId,
    bundle,
    buildFilters(ooiId)
) {

    /**
     * Copies data into a new builder, lets block edit that builder, and returns the freshly built
     * Task rather than data itself.
     */
    override fun applyChanges(data: Task, block: OoiDetailedBuilder<*, *>.() -> Unit): Task {
        return data.newBuilder()
            .also { block(it) }
            .build()
    }

    companion object {
        /**
         *  Add intent filters for sync manager resets and for updates and deletion
         *  of the given [ooiId].
         *
         *  If [ooiId] is `null` we're interested in all broadcasts, otherwise only in
         *  actions concerning the given [ooiId].
         */
        private fun buildFilters(ooiId: String?): Array<IntentFilter> {
            // A given id yields six filters covering both TASKS and FOREIGN_TASKS; a null id
            // yields four, and FOREIGN_TASKS is then not listed.
            return if (ooiId != null) {
                arrayOf(
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                    Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TASKS, ooiId),
                    Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.TASKS, ooiId),
                    Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FOREIGN_TASKS, ooiId),
                    Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FOREIGN_TASKS, ooiId)
                )
            } else {
                arrayOf(
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                    Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TASKS, "*"),
                    Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.TASKS, "*")
                )
            }
        }
    }

}
