/*
 * Detail view model for a gastronomy entry, backed by the gastronomy and foreign gastronomy
 * repositories. The base class gets broadcast filters chosen once from the id. With an id, they
 * match updates and deletes of that entry in both repositories; without one, they match wildcard
 * updates and deletes in the main repository only. Both cases also react to sync manager resets.
 */
package app.detail

import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.Gastronomy
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder

class GastronomyDetailViewModel(
        application: Application,
        ooiId: String?,
        savedStateHandle: Bundle?
) : OoiDetailViewModel<Gastronomy>(
        application,
        RepositoryManager.instance(application).gastronomies,
        RepositoryManager.instance(application).foreignGastronomies,
        ooiId,
        savedStateHandle,
        createFilters(ooiId)
) {

    /**
     * Applies the caller's builder block to a builder made from data and returns the built object.
     */
    override fun applyChanges(data: Gastronomy, block: OoiDetailedBuilder<*, *>.() -> Unit): Gastronomy {
        return data.newBuilder().apply { block() }.build()
    }

    companion object {

        private fun createFilters(ooiId: String?): Array<IntentFilter> {
            // A null id means no single entry is targeted, so the filters match every gastronomy
            // through the wildcard id.
            if (ooiId != null) {
                val repoType = Repository.Type.GASTRONOMIES
                val foreignRepoType = Repository.Type.FOREIGN_GASTRONOMIES
                return arrayOf(
                        IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                        IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),

                        // Filter for this Gastronomy
                        Repository.Broadcast.createUpdateIntentFilterFor(repoType, ooiId),
                        Repository.Broadcast.createDeleteIntentFilterFor(repoType, ooiId),
                        Repository.Broadcast.createUpdateIntentFilterFor(foreignRepoType, ooiId),
                        Repository.Broadcast.createDeleteIntentFilterFor(foreignRepoType, ooiId)
                )
            } else {
                // Foreign gastronomies get no filter in this branch.
                val repoType = Repository.Type.GASTRONOMIES
                return arrayOf(
                        IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                        IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),

                        // Filter for all the Gastronomies
                        Repository.Broadcast.createUpdateIntentFilterFor(repoType, "*"),
                        Repository.Broadcast.createDeleteIntentFilterFor(repoType, "*")
                )
            }
        }

    }

}
