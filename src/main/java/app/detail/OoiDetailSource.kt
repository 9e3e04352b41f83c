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
 * when stored or saved there (a repository announces a change under the object's local id and
 * "*"), or when a list of the user's changes; a change announced under [ooiId] (as after a
 * membership request) loads it from the server again; while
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
) : SyncLiveData<OoiDetailed>(application, ownTypes.flatMap { anyChange(it) + Repository.Broadcast.createUpdateIntentFilterFor(it, ooiId) }.toTypedArray()) {

    override fun requestSync() = load(force)

    override fun refresh() = load(true)

    override fun onBroadcast(intent: Intent) {
        // A change announced under this id (such as a membership request) may be on the server.
        if (ownTypes.any { Repository.Broadcast.createUpdateIntentFilterFor(it, ooiId).matchAction(intent.action) }) return refresh()
        val type = ownTypes.firstOrNull { type -> anyChange(type).any { it.matchAction(intent.action) } }
        // The user's lists (bookmarks, My Map) are baskets that name the object among their items.
        if (type == Repository.Type.BASKETS || type != null && RepositoryManager.instance(application).getRepository(type)?.hasId(ooiId) == true) requestSync()
    }

    /** Whether a load runs, and the reload asked for meanwhile: one load at a time, so the page gets its answers one after another. */
    private var loading = false
    private var reload: Boolean? = null

    private fun load(update: Boolean) {
        if (loading) return run { reload = update or (reload == true) }
        loading = true
        val options = if (update) CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build() else null
        val token = shareToken
        @Suppress("UNCHECKED_CAST")
        val own = ownTypes.firstNotNullOfOrNull { RepositoryManager.instance(application).getRepository(it)?.load(ooiId) } as BaseRequest<OoiDetailed>?
        val remote = { (if (token != null) api.community().share().load(ooiId, ooiType, token, options) else api.contents().loadOoi(ooiId, ooiType, options)).async { loaded(it) } }
        if (token == null && own != null) own.async { if (it != null) loaded(it) else remote() } else remote()
    }

    private fun loaded(ooi: OoiDetailed?) {
        value = ooi
        loading = false
        reload?.let { reload = null; load(it) }
    }

    private companion object {
        val ownTypes = Repository.Type.values().filterNot { it.name.startsWith("FOREIGN_") }

        /** An object of the type stored (as a challenge signed up for) or updated. */
        fun anyChange(type: Repository.Type) =
            listOf(Repository.Broadcast.createCreateIntentFilterFor(type, "*"), Repository.Broadcast.createUpdateIntentFilterFor(type, "*"))
    }
}
