/*
 * Holds the detail view model for a social group, read from the social groups repository. Its data
 * reloads on the two sync manager reset broadcasts, and also on updates or deletions of the given
 * group id, or of any group when ooiId is null. applyChanges gives back an object built from the
 * group's builder after the caller's block has edited it.
 */
package app.detail

import android.app.Application
import android.content.IntentFilter
import android.os.Bundle

import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder
import com.zendelix.sdk.objects.ooi.verbose.SocialGroup

class SocialGroupLoader(
    application: Application,
    ooiId: String?,
    savedStateData: Bundle?
) : OoiDetailViewModel<SocialGroup>(
    application,
    RepositoryManager.instance(application).socialGroups,
    null,
    ooiId,
    savedStateData,
    if (ooiId != null) {
        /**
         * With an id, only changes to that one group trigger a reload.
         */
        arrayOf(
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
            Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.SOCIAL_GROUPS, ooiId),
            Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.SOCIAL_GROUPS, ooiId)
        )
    }
    else {
        // Without an id, the "*" filters match changes to any social group.
        arrayOf(
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
            Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.SOCIAL_GROUPS, "*"),
            Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.SOCIAL_GROUPS, "*")
        )
    }
) {

    // The block runs on the builder before build(), so the edits appear in the object that is
    // returned.
    override fun applyChanges(data: SocialGroup, block: OoiDetailedBuilder<*, *>.() -> Unit): SocialGroup {
        return data.newBuilder()
            .also { block.invoke(it) }
            .build()
    }

}
