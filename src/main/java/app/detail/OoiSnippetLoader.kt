/*
 * Keeps a paged list of snippets from one data source and writes the user's edits to that list
 * back to storage. When an action arrives, onAction compares the current page with
 * previousValue(), or uses the current items whole, and then acts according to the data source
 * kind. Basket contents are replaced, items missing from a repository query are deleted, restored
 * or unfollowed, and downloaded offline maps that were removed are deleted from the device. Each
 * write finishes through a callback that reloads the list and requests a sync. The list also
 * reloads on the repository broadcasts chosen by changesOf.
 */
package app.detail

import android.app.Application
import android.content.IntentFilter

import app.cache.CacheManager
import app.nearby.BasketOoiDataSource
import app.nearby.OoiDataSource
import app.nearby.RepositoryQueryOoiDataSource

import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.snippet.OfflineMapSnippetData
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippetData
import com.zendelix.sdk.objects.ooi.verbose.Basket
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.paging.Pager
import com.zendelix.sdk.utils.CollectionUtils

import com.zendelix.showcase.offline.OfflineMapManager

import java.lang.ref.WeakReference

class OoiSnippetLoader(
    application: Application,
    pageSize: Int,
    val dataSource: OoiDataSource,
) : PagerLiveData<OoiSnippet>(
    application,
    pageSize,
    true,
    true,
    changesOf(dataSource),
) {

    /**
     * Runs only when canApplyAction allows it. For example, an old page {a, b, c} and a new page
     * {a, c} give {b} as the ids to delete or restore.
     */
    override fun onAction(action: PagerLiveData.PagerAction) {
        if (!canApplyAction()) {
            return
        }

        // Reading value again lets the code below use a non-null pager.
        val pager = value ?: return
        when (dataSource.kind) {
            OoiDataSource.DataSourceKind.BASKET -> {
                // This cast assumes a BASKET kind is always a BasketOoiDataSource; any other type
                // throws ClassCastException here.
                dataSource as BasketOoiDataSource
                val baskets = RepositoryManager.instance(application).baskets
                // SET writes the ids of every current item to the basket, so removals and the new
                // order are both stored.
                baskets.updateItems(
                    dataSource.basketLocalId,
                    BasketsRepository.Utils.BasketOp.SET,
                    *CollectionUtils.asIdList(pager.items.orEmpty()).toTypedArray()
                ).async(basketCallback(this, Repository.Type.BASKETS))
            }
            OoiDataSource.DataSourceKind.REPOSITORY_QUERY -> {
                dataSource as RepositoryQueryOoiDataSource
                // A MY_MAP query is written like a basket, through the MY_MAP basket id, instead
                // of by deleting or restoring single items.
                if (dataSource.type == Repository.Type.MY_MAP) {
                    val baskets = RepositoryManager.instance(application).baskets
                    baskets.updateItems(
                        BasketsRepository.BasketId.MY_MAP.localId,
                        BasketsRepository.Utils.BasketOp.SET,
                        *CollectionUtils.asIdList(pager.items.orEmpty()).toTypedArray()
                    ).async(basketCallback(this, Repository.Type.BASKETS))
                }
                else {
                    // When there is no previous page, the old set is empty, nothing is left to
                    // delete, and the method returns below.
                    val oldElementIds = CollectionUtils.asIdSet(previousValue()?.items ?: emptyList())
                    val newElementIds = CollectionUtils.asIdSet(pager.items.orEmpty())
                    val elementsToDelete = CollectionUtils.subtraction(oldElementIds, newElementIds)
                    // Reordering or adding items removes no ids, so no repository call is made.
                    if (elementsToDelete.isEmpty()) {
                        return
                    }

                    val manager = RepositoryManager.instance(application)
                    when (dataSource.type) {
                        Repository.Type.OFFLINE,
                        Repository.Type.OFFLINE_MAPS -> {
                            // nothing to do for offline repositories
                        }
                        Repository.Type.BUDDY_BEACON -> {
                            // Removed ids are unfollowed for every action type, not only for
                            // DELETE.
                            manager.buddyBeacon.unfollow(elementsToDelete.toList())
                                .async(repositoryCallback(this, manager.buddyBeacon))
                        }
                        else -> {
                            // When no repository exists for the type, nothing happens.
                            manager.getRepository(dataSource.type)?.let { repository ->
                                when (action) {
                                    PagerLiveData.PagerAction.DELETE -> {
                                        // remove from recently viewed basket
                                        val baskets = RepositoryManager.instance(application).baskets
                                        // Only removed ids that are in the recently viewed basket
                                        // are taken out of it. async(null) passes no callback, so
                                        // this step neither reloads nor syncs.
                                        baskets.updateItems(
                                            BasketsRepository.BasketId.RECENTLY_VIEWED.localId,
                                            BasketsRepository.Utils.BasketOp.REMOVE,
                                            *elementsToDelete.filter {
                                                baskets.isContainedIn(BasketsRepository.BasketId.RECENTLY_VIEWED.localId, it)
                                            }.toTypedArray()
                                        ).async(null)

                                        repository.deleteByIds(elementsToDelete)
                                            .async(repositoryCallback(this, repository))

                                        // Cached entries are dropped right after the delete
                                        // starts, without waiting for its result.
                                        CacheManager.getInstance(application.applicationContext)
                                            .removeByIds(elementsToDelete.toList())
                                    }
                                    PagerLiveData.PagerAction.RESTORE -> {
                                        repository.restoreByIds(elementsToDelete)
                                            .async(repositoryCallback(this, repository))
                                    }
                                    else -> {
                                        // ignore
                                    }
                                }
                            }
                        }
                    }
                }
            }
            OoiDataSource.DataSourceKind.OFFLINE_MAPS -> {
                // Collects the local ids of offline map snippets on the previous page. This is
                // null when there is no previous page, which the null-or-empty check below covers.
                val oldOfflineIds =
                    previousValue()?.items?.mapNotNull { snippet ->
                        if (snippet is OtherSnippet && snippet.data.type == OtherSnippetData.Type.OFFLINE_MAP) {
                            (snippet.data as? OfflineMapSnippetData)?.localOfflineMapId
                        }
                        else {
                            null
                        }
                    }
                val newOfflineIds =
                    pager.items.orEmpty().mapNotNull { snippet ->
                        if (snippet is OtherSnippet && snippet.data.type == OtherSnippetData.Type.OFFLINE_MAP) {
                            (snippet.data as? OfflineMapSnippetData)?.localOfflineMapId
                        }
                        else {
                            null
                        }
                    }
                val downloadedOfflineMapsToDelete = CollectionUtils.subtraction(oldOfflineIds, newOfflineIds)
                if (downloadedOfflineMapsToDelete.isNullOrEmpty()) {
                    return
                }

                // Deletes the downloaded maps whose snippets are no longer in the list.
                OfflineMapManager.removeOfflineMaps(application, downloadedOfflineMapsToDelete.toList())
            }
            else -> {
                // ignore
            }
        }
    }

    /**
     * Actions apply only when the loader is ready and holds a page. Basket and offline map sources
     * always accept them. Queries accept them unless their type is null or PURCHASES, and every
     * other kind refuses them.
     */
    fun canApplyAction(): Boolean {
        if (!isReady) return false

        if (value == null) return false

        when (dataSource.kind) {
            OoiDataSource.DataSourceKind.BASKET,
            OoiDataSource.DataSourceKind.OFFLINE_MAPS -> {
                return true
            }
            OoiDataSource.DataSourceKind.REPOSITORY_QUERY -> {
                val query = (dataSource as? RepositoryQueryOoiDataSource)?.type ?: return false
                return when (query) {
                    Repository.Type.PURCHASES -> false
                    else -> true
                }
            }
            else -> {
                return false
            }
        }
    }

    override fun fetchPage(oax: OAX, pageSize: Int, updateCache: Boolean, listener: (pager: Pager<OoiSnippet>) -> Unit) {
        // A cache update is requested only when updateCache is set; otherwise a stored answer may
        // serve while it updates in the background.
        val cachingOptions = CachingOptions.builder()
            .policy(if (updateCache) CachingOptions.Policy.UPDATE else CachingOptions.Policy.UPDATE_BACKGROUND)
            .build()
        dataSource.loadSnippets(oax, pageSize, -1, cachingOptions, ResultListener(listener))
    }

    companion object {
        /** The stored changes after which the list loads again: of the query's repository, or of the basket it shows. */
        private fun changesOf(dataSource: OoiDataSource): Array<IntentFilter> {
            // A query listens to every id of its type through "*", while a basket listens to its
            // own local id. A query with a null type, or any other source, gets no filters, so
            // broadcasts never reload it.
            val (type, id) = when (dataSource) {
                is RepositoryQueryOoiDataSource -> (dataSource.type ?: return arrayOf()) to "*"
                is BasketOoiDataSource -> Repository.Type.BASKETS to dataSource.basketLocalId
                else -> return arrayOf()
            }
            // Covers the creation, update and deletion of matching entries.
            return arrayOf(Repository.Broadcast.createCreateIntentFilterFor(type, id),
                Repository.Broadcast.createUpdateIntentFilterFor(type, id), Repository.Broadcast.createDeleteIntentFilterFor(type, id))
        }


        /**
         * A null result does nothing. The host is held weakly, so a pending write does not keep it
         * alive. If the host has been collected, the reload is skipped but the sync still runs,
         * because application is captured directly. Changes to the MY_MAP basket sync the MY_MAP
         * type along with the basket type.
         */
        private fun basketCallback(pagerHost: PagerLiveData<*>, type: Repository.Type): (result: Basket?) -> Unit {
            val application = pagerHost.application
            val weakHost = WeakReference(pagerHost)
            return { result: Basket? ->
                result?.let { basket ->
                    weakHost.get()?.load()
                    if (basket.id == BasketsRepository.BasketId.MY_MAP.localId) {
                        RepositoryManager.instance(application).requestSync(type, Repository.Type.MY_MAP)
                    }
                    else {
                        RepositoryManager.instance(application).requestSync(type)
                    }
                }
            }
        }

        /**
         * A null result does nothing. Otherwise the host reloads if it still exists, and the
         * repository's own type is synced.
         */
        private fun repositoryCallback(pagerHost: PagerLiveData<*>, repository: Repository<*>): (result: Any?) -> Unit {
            val application = pagerHost.application
            val weakHost = WeakReference(pagerHost)
            return { result: Any? ->
                result?.let {
                    weakHost.get()?.load()
                    RepositoryManager.instance(application).requestSync(repository.type)
                }
            }
        }

    }

}
