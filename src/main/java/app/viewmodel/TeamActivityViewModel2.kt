/*
 * Gives EditOoiViewModel a TeamActivityLiveData as its repository. Form edits are applied to a
 * builder made from the first loaded activity, and the result is saved back through that same
 * repository.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import app.detail.OoiDetailViewModel
import app.detail.TeamActivityLiveData
import app.extensions.observeForeverOnce
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity

/**
 * Edits a [TeamActivity] loaded through [TeamActivityLiveData].
 */
class TeamActivityViewModel2(application: Application) : EditOoiViewModel<TeamActivity, TeamActivity.Builder>(application) {

    override fun createRepository(
        application: Application,
        ooiId: String?,
        arguments: Bundle?,
        extras: Bundle?
    ): OoiDetailViewModel<TeamActivity> {
        // arguments is not used; only ooiId and extras reach the live data.
        return TeamActivityLiveData(application, ooiId, extras)
    }

    override fun bindForm(block: (TeamActivity.Builder, TeamActivity) -> Unit) {
        // Reacts to a single emission. When it is null, the block does not run and nothing is
        // saved.
        repositoryLiveData.observeForeverOnce { activity ->
            activity?.let {
                val builder = it.newBuilder()
                block(builder, it)
                // Saves whatever the block left in the builder, even when it changed nothing.
                repositoryLiveData.save(builder.build())
            }
        }
    }
}
