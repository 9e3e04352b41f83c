package app.detail

import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity

/**
 *  Handles registration to synchronization broadcasts for [TeamActivity] objects.
 *
 */
class TeamActivityLiveData(
    application: Application,
    ooiId: String?,
    bundle: Bundle?
) : OoiDetailViewModel<TeamActivity>(
    application,
    RepositoryManager.instance(application).teamActivities,
    null,
    ooiId,
    bundle,
    buildFilters(ooiId)
) {

    /**
     * block receives the builder before build(), so whatever it sets ends up in the returned
     * TeamActivity.
     */
    override fun applyChanges(data: TeamActivity, block: OoiDetailedBuilder<*, *>.() -> Unit): TeamActivity {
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
            // A null id becomes "*", so each call returns four filters. There is no foreign
            // repository here (null is passed above), so only TEAM_ACTIVITIES is watched.
            return arrayOf(
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TEAM_ACTIVITIES, ooiId ?: "*"),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.TEAM_ACTIVITIES, ooiId ?: "*")
            )
        }
    }

}
