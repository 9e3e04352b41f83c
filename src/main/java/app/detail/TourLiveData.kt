/*
 * Binds a detail view of one Tour to two repositories from RepositoryManager, the own tours and
 * the foreign tours, and hands both to OoiDetailViewModel with the id, the bundle and the
 * broadcast filters. The filters come from the companion and are built before the superclass
 * constructor runs, so they can use only ooiId. applyChanges supplies the way a loaded Tour is
 * edited through its builder.
 */
package app.detail

import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder
import com.zendelix.sdk.objects.ooi.verbose.Tour

/**
 *  Handles registration to synchronization broadcasts for [Tour] objects.
 *
 */
class TourLiveData(
    application: Application,
    ooiId: String?,
    bundle: Bundle?
) : OoiDetailViewModel<Tour>(
    application,
    RepositoryManager.instance(application).tours,
    RepositoryManager.instance(application).foreignTours,
    ooiId,
    bundle,
    buildFilters(ooiId)
) {

    /**
     * Builds a new Tour from a builder copied off data after block has edited it, so callers get
     * the new instance rather than data.
     */
    override fun applyChanges(data: Tour, block: OoiDetailedBuilder<*, *>.() -> Unit): Tour {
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
            // With an id, the two reset actions plus update and delete for both TOURS and
            // FOREIGN_TOURS give six filters; with null, "*" takes the place of the id and only
            // TOURS is covered.
            return if (ooiId != null) {
                arrayOf(
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                    Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TOURS, ooiId),
                    Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.TOURS, ooiId),
                    Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FOREIGN_TOURS, ooiId),
                    Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FOREIGN_TOURS, ooiId)
                )
            } else {
                arrayOf(
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                    Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TOURS, "*"),
                    Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.TOURS, "*")
                )
            }
        }
    }

}
