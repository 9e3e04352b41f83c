/*
 * Binds a detail view of one Track to two repositories from RepositoryManager, the own tracks and
 * the foreign tracks, and forwards them to OoiDetailViewModel with the id, the bundle and the
 * filters. Unlike the other detail classes here, the filters are a constructor parameter, so a
 * caller may pass its own array, and they are built from ooiId only when that argument is omitted.
 * applyChanges edits a loaded Track through its builder.
 */
package app.detail

import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder
import com.zendelix.sdk.objects.ooi.verbose.Track

/**
 *  Handles registration to synchronization broadcasts for [Track] objects.
 *
 */
class TrackLiveData @JvmOverloads constructor(
    application: Application,
    ooiId: String? = null,
    bundle: Bundle? = null,
    intentFilters: Array<IntentFilter> = buildFilters(ooiId)
) : OoiDetailViewModel<Track>(
    application,
    RepositoryManager.instance(application).tracks,
    RepositoryManager.instance(application).foreignTracks,
    ooiId,
    bundle,
    intentFilters
) {

    /**
     * Returns a new Track built from a copy of data's builder after block has run on it.
     */
    override fun applyChanges(data: Track, block: OoiDetailedBuilder<*, *>.() -> Unit): Track {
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
            // Because ooiId defaults to null, TrackLiveData(application) takes the else branch and
            // gets two reset filters plus TRACKS update and delete with "*". A real id also adds
            // FOREIGN_TRACKS, giving six filters.
            return if (ooiId != null) {
                arrayOf(
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                    Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TRACKS, ooiId),
                    Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.TRACKS, ooiId),
                    Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FOREIGN_TRACKS, ooiId),
                    Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FOREIGN_TRACKS, ooiId)
                )
            } else {
                arrayOf(
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                    Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TRACKS, "*"),
                    Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.TRACKS, "*")
                )
            }
        }
    }
}
