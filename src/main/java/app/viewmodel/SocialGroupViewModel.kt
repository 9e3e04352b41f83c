/*
 * Backs editing of a social group. createRepository supplies a SocialGroupLoader as the
 * repository, and getUser exposes the shared current-user live data. bindForm waits for the loaded
 * group, applies one edit through a builder and saves the result.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import app.detail.OoiDetailViewModel
import app.detail.SocialGroupLoader
import app.detail.SyncLiveData
import app.detail.UserLiveData
import app.extensions.observeForeverOnce
import com.zendelix.sdk.objects.ooi.verbose.SocialGroup
import com.zendelix.sdk.objects.ooi.verbose.User

class SocialGroupViewModel(application: Application) :
    EditOoiViewModel<SocialGroup, SocialGroup.Builder>(application) {

    private var userLiveData: SyncLiveData<User>? = null

    fun getUser(): LiveData<User> {
        userLiveData?.let { return it }

        // The shared instance is started on the first call and cached, so repeated calls return
        // the same live data.
        val instance = UserLiveData.getInstance(getApplication()).apply { start() }
        userLiveData = instance
        return instance
    }

    // region Overrides

    override fun createRepository(
        application: Application,
        ooiId: String?,
        arguments: Bundle?,
        savedInstanceState: Bundle?
    ): OoiDetailViewModel<SocialGroup> {
        return SocialGroupLoader(application, ooiId, savedInstanceState)
    }

    // endregion

    // region Updates

    override fun bindForm(block: (SocialGroup.Builder, SocialGroup) -> Unit) {
        // The group emitted by repositoryLiveData is handed to updateGroup together with this view
        // model.
        repositoryLiveData.observeForeverOnce { updateGroup(block, this, it) }
    }

    // endregion

    companion object {
        private fun updateGroup(block: (SocialGroup.Builder, SocialGroup) -> Unit, viewModel: SocialGroupViewModel, group: SocialGroup?) {
            // A null group means nothing has loaded, so no edit is applied and nothing is saved.
            @Suppress("NAME_SHADOWING") val group = group ?: return

            val builder = group.newBuilder()
            // block edits a builder copied from the group and also receives the unchanged group to
            // read from.
            block(builder, group)
            viewModel.repositoryLiveData.save(builder.build())
        }
    }
}
