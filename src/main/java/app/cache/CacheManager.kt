package app.cache

import android.content.Context
import com.zendelix.sdk.api.sync.LocalObjectCache
import util.SingletonHolder

/**
 * The app's handle on the locally cached copies of contents: a deleted content's cached snippet
 * and detail are dropped so that no list or detail shows it again.
 */
class CacheManager private constructor(context: Context) {

    private val objectCache = LocalObjectCache(context.applicationContext)

    fun remove(id: String) {
        removeByIds(listOf(id))
    }

    fun removeByIds(ids: List<String>) {
        objectCache.remove(ids)
    }

    companion object : SingletonHolder<CacheManager, Context>(::CacheManager)
}
