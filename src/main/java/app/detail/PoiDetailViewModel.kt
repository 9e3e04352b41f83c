/*
 * Detail view model for a POI, backed by the POI and foreign POI repositories. The filters handed
 * to the base class are fixed at construction. With an id, they cover that POI's updates and
 * deletes in both repositories; without one, the wildcard id covers all POIs in the main
 * repository only. Both cases include sync manager resets.
 */
package app.detail

import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder
import com.zendelix.sdk.objects.ooi.verbose.Poi

class PoiDetailViewModel(
        application: Application,
        ooiId: String?,
        savedStateHandle: Bundle?
) : OoiDetailViewModel<Poi>(
        application,
        RepositoryManager.instance(application).pois,
        RepositoryManager.instance(application).foreignPois,
        ooiId,
        savedStateHandle,
        createFilters(ooiId)
) {

    /**
     * Returns the object built after the caller's block has run on a builder made from data.
     */
    override fun applyChanges(data: Poi, block: OoiDetailedBuilder<*, *>.() -> Unit): Poi {
        return data.newBuilder().apply { block() }.build()
    }

    companion object {

        private fun createFilters(ooiId: String?): Array<IntentFilter> {
            // With an id, foreign POI broadcasts are matched too, so the detail view reacts to
            // changes of that id in either repository.
            if (ooiId != null) {
                val repoType = Repository.Type.POIS
                val foreignRepoType = Repository.Type.FOREIGN_POIS
                return arrayOf(
                        IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                        IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),

                        // Filter for this POI
                        Repository.Broadcast.createUpdateIntentFilterFor(repoType, ooiId),
                        Repository.Broadcast.createDeleteIntentFilterFor(repoType, ooiId),
                        Repository.Broadcast.createUpdateIntentFilterFor(foreignRepoType, ooiId),
                        Repository.Broadcast.createDeleteIntentFilterFor(foreignRepoType, ooiId)
                )
            } else {
                // No foreign POI filter is added without an id.
                val repoType = Repository.Type.POIS
                return arrayOf(
                        IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                        IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),

                        // Filter for all the POIs
                        Repository.Broadcast.createUpdateIntentFilterFor(repoType, "*"),
                        Repository.Broadcast.createDeleteIntentFilterFor(repoType, "*")
                )
            }
        }

    }

}
