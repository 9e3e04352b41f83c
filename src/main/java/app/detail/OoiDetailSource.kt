package app.detail

import android.app.Application
import android.content.Intent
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
 * when saved there (a repository announces a change under the object's local id and "*"); while
 * a repository holds the id but answers nothing (as during the first sync), the contents module
 * answers instead.
 */
class OoiDetailSource(
    application: Application,
    val ooiId: String,
    val ooiType: OoiType? = null,
    val language: String? = null,
    private val force: Boolean = false,
    val shareToken: String? = null,
) : SyncLiveData<OoiDetailed>(application, ownTypes.map { Repository.Broadcast.createUpdateIntentFilterFor(it, "*") }.toTypedArray()) {

    override fun requestSync() = load(force)

    override fun refresh() = load(true)

    override fun onBroadcast(intent: Intent) {
        val type = ownTypes.firstOrNull { Repository.Broadcast.createUpdateIntentFilterFor(it, "*").matchAction(intent.action) }
        if (type != null && RepositoryManager.instance(application).getRepository(type)?.hasId(ooiId) == true) requestSync()
    }

    private fun load(update: Boolean) {
        val options = if (update) CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build() else null
        val token = shareToken
        @Suppress("UNCHECKED_CAST")
        val own = ownTypes.firstNotNullOfOrNull { RepositoryManager.instance(application).getRepository(it)?.load(ooiId) } as BaseRequest<OoiDetailed>?
        val remote = { (if (token != null) api.community().share().load(ooiId, ooiType, token, options) else api.contents().loadOoi(ooiId, ooiType, options)).async { value = it } }
        if (token == null && own != null) own.async { if (it != null) value = it else remote() } else remote()
    }

    private companion object {
        val ownTypes = Repository.Type.values().filterNot { it.name.startsWith("FOREIGN_") }
    }
}
