package app.detail

import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.Condition
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder

/**
 * The condition report being edited (a new one from [extras] when [ooiId] is null), kept in the
 * user's conditions and reloaded when that report changes or the repositories are reset.
 */
class ConditionRepository(
    application: Application,
    ooiId: String?,
    extras: Bundle?,
) : OoiDetailViewModel<Condition>(
    application,
    RepositoryManager.instance(application).conditions,
    null,
    ooiId,
    extras,
    arrayOf(
        IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
        IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.CONDITIONS, ooiId ?: "*"),
        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.CONDITIONS, ooiId ?: "*"),
    ),
) {

    override fun applyChanges(changeSource: Condition, changeStatement: OoiDetailedBuilder<*, *>.() -> Unit): Condition =
        changeSource.newBuilder().also { changeStatement(it) }.build()
}
