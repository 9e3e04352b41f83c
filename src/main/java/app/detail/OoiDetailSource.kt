package app.detail

import android.app.Application
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/**
 * One object in full from the contents module, by id and, where known, type. [force] and
 * [refresh] ask the server again instead of a stored answer; [language] is the language the
 * screen asked for (the contents module answers in the configured one). With a [shareToken] (from
 * a share link) the object comes through the share module, which also hands out unpublished ones.
 * The user's own objects (also those not synced yet) come from their repositories and load again
 * when saved there.
 */
class OoiDetailSource(
    application: Application,
    val ooiId: String,
    val ooiType: OoiType? = null,
    val language: String? = null,
    private val force: Boolean = false,
    val shareToken: String? = null,
) : SyncLiveData<OoiDetailed>(application, ownTypes.map { Repository.Broadcast.createUpdateIntentFilterFor(it, ooiId) }.toTypedArray()) {

    override fun requestSync() = load(force)

    override fun refresh() = load(true)

    private fun load(update: Boolean) {
        val options = if (update) CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build() else null
        val token = shareToken
        @Suppress("UNCHECKED_CAST")
        val own = ownTypes.firstNotNullOfOrNull { RepositoryManager.instance(application).getRepository(it)?.load(ooiId) } as BaseRequest<OoiDetailed>?
        val request = if (token != null) api.community().share().load(ooiId, ooiType, token, options) else own ?: api.contents().loadOoi(ooiId, ooiType, options)
        request.async { value = it }
    }

    private companion object {
        val ownTypes = Repository.Type.values().filterNot { it.name.startsWith("FOREIGN_") }
    }
}
