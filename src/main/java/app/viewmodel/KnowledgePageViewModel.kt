/*
 * Loads a knowledge page snippet by name and pairs it with the current user from the shared
 * UserLiveData session. A KnowledgePageLoader fetches the snippet, and a CompositeLiveData listens
 * to both the loader and the session. The composite emits a pair only after the session has
 * emitted at least once. A repeated name reuses the current result, and a new name replaces it.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.CompositeLiveData
import app.detail.SyncLiveData
import app.detail.UserLiveData
import app.extensions.IdChecker
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.snippet.KnowledgePageSnippet
import com.zendelix.sdk.objects.ooi.verbose.User

/**
 * KnowledgePageViewModel
 *
 */
class KnowledgePageViewModel(application: Application) : AndroidViewModel(application) {

    private var pageResult: CompositeLiveData<Pair<KnowledgePageSnippet?, User?>>? = null
    private var loader: KnowledgePageLoader? = null
    /**
     * Set on the first session emission and never reset, so it stays true when a later page name
     * replaces the loader.
     */
    private var userLoaded: Boolean = false

    private var session = UserLiveData.getInstance(getApplication())

    override fun onCleared() {
        super.onCleared()
        loader?.stop()
        pageResult?.stop()
    }

    fun loadKnowledgePage(name: String): LiveData<Pair<KnowledgePageSnippet?, User?>> {
        val existingResult = pageResult
        if (existingResult != null && loader?.pageName == name) {
            return existingResult
        }

        existingResult?.stop()

        // Loader & Livedata that will merge the results
        val loader = KnowledgePageLoader(getApplication(), name)
        this.loader = loader
        val result = CompositeLiveData<Pair<KnowledgePageSnippet?, User?>>(getApplication())
        // Add sources and merge, if user is loaded as well
        result.addSource(loader) {
            if (userLoaded) {
                result.value = Pair<KnowledgePageSnippet?, User?>(it, session.value)
            }
        }
        // Example: the snippet arrives first and nothing is emitted; when the session then emits,
        // the pair (snippet, user) is published from here.
        result.addSource(session) {
            userLoaded = true
            if (this.loader?.value != null) {
                result.value = Pair<KnowledgePageSnippet?, User?>(this.loader?.value, it)
            }
        }
        result.start()

        pageResult = result
        return result
    }

    fun refreshKnowledgePage() {
        loader?.requestSync()
    }

    private class KnowledgePageLoader(application: Application, val pageName: String) : SyncLiveData<KnowledgePageSnippet>(application, null) {
        override fun requestSync() {
            loadSnippet()
        }

        override fun refresh() {
            loadSnippet(CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build())
        }

        fun loadSnippet(cachingOptions: CachingOptions? = null) {
            // Names that IdChecker accepts as ids load through contents; any other name is looked
            // up through platformData.
            if (IdChecker.isId(pageName)) {
                api.contents().loadKnowledgePageSnippet(pageName, cachingOptions).async(::onContentsLoaded)
            } else {
                api.platformData().lookupKnowledgePageSnippet(pageName, cachingOptions).async(::onPlatformLoaded)
            }
        }

        private fun onContentsLoaded(snippet: KnowledgePageSnippet?) {
            value = snippet
        }

        private fun onPlatformLoaded(snippet: KnowledgePageSnippet?) {
            value = snippet
        }
    }
}
