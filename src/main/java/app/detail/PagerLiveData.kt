/*
 * Accumulates the pages of a subclass-supplied pager into one DataResult value. Each
 * initialisation drops the old pager and items, fetches a new pager, and then loads pages one at a
 * time. Every page's items are appended, and the running list is published together with the
 * latest page. After a broadcast, pages keep loading until the item count reaches the size it had
 * before the reload.
 */
package app.detail

import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.Identifiable
import com.zendelix.sdk.paging.Pager
import data.DataResult
import logging.Logger2


import kotlin.math.max

/**
 * LiveData that loads the pages of a [Pager] one after another and accumulates all loaded items.
 */
abstract class PagerLiveData<T : Identifiable>(
        application: Application,

        protected val pageSize: Int,

        private val dedupeResults: Boolean,

        private val autoLoad: Boolean,

        intentFilters: Array<IntentFilter>
) : BroadcastLiveData<DataResult<T>>(application, intentFilters) {

    private var currentPager: Pager<T>? = null
    /**
     * Counts only pages whose result was a non-null list and is used only in log output.
     */
    private var pageIndex = 0
    private var currentRequest: BaseRequest<List<T>>? = null
    protected var loadedItems = mutableListOf<T>()

    protected abstract fun fetchPage(oax: OAX, pageSize: Int, forceRefresh: Boolean, listener: (Pager<T>) -> Unit)

    override fun load() {
        // Forces a refresh only when nothing has been published yet and autoLoad is on.
        initPager2(value == null && autoLoad, false)
    }

    override fun refresh() {
        initPager2(true, false)
    }

    override fun onIntentReceived(intent: Intent) {
        // Reloads without forcing a refresh, but records the current size so the list can be
        // recovered.
        initPager2(false, true)
    }

    /**
     * Loads the next page, or starts a fresh load when no pager exists yet.
     */
    fun queryNextPage2() {
        Logger2.log("PagerLiveData", "pagerLiveData queryNextPage() pager is null?" + (currentPager != null))
        val pager = currentPager
        if (pager != null) {
            loadPage(pager)
        } else {
            load()
        }
    }

    protected fun resetPager(pager: Pager<T>?) {
        currentPager = pager
        pageIndex = 0
        currentRequest?.cancel()
        loadedItems = mutableListOf()
    }

    fun initPager2(forceRefresh: Boolean = false, keepSize: Boolean = false) {
        Logger2.log("PagerLiveData", "pagerLiveData initPager()")
        // Cancels any in-flight request and clears the items before the new pager arrives.
        resetPager(null)
        fetchPage(api, pageSize, forceRefresh) { pager ->
            if (pager != null) {
                pager.contextData["force_refresh"] = forceRefresh

                if (keepSize) {
                    // With no published value the count is -1, which disables recovery.
                    pager.contextData["previous_pager_all_elements_cout"] = value?.items?.size ?: -1
                }

                resetPager(pager)
                loadPage(pager)
            }
        }
    }

    fun appendData(newData: List<T>) {
        value?.let { result ->
            val items: List<T> = ArrayList(newData.subList(max(newData.size - pageSize, 0), newData.size))
            setPagedValue(DataResult(result.pager, newData, items))
        }

    }

    /**
     * Does nothing unless both the current value and dataResult are non-null; loadedItems then
     * becomes a copy of the new items.
     */
    open fun setPagedValue(dataResult: DataResult<T>?) {
        value?.let {
            dataResult?.let {
                loadedItems = dataResult.items.orEmpty().toMutableList()
                super.save(dataResult)
            }
        }

    }

    private fun loadPage(pager: Pager<T>) {
        Logger2.log("PagerLiveData", "loading page $pageIndex")

        // A null request leaves the value untouched.
        currentRequest = pager.next()

        Logger2.log("PagerLiveData", "current request null ${currentRequest} , ${currentRequest == null}")

        currentRequest?.async { items ->
            handlePageResult(this, pager, items)
        }
    }

    enum class  PagerAction {
        DELETE,
        RESTORE
    }

    abstract fun onAction(action: PagerAction)

    fun delete(){
        onAction(PagerAction.DELETE)
    }

    companion object {
        private fun <T : Identifiable> handlePageResult(pagerLive: PagerLiveData<T>, pager: Pager<T>, items: List<T>?) {
            var lItems : List<T>? = items
            if (pagerLive.dedupeResults) {
                // distinct works within one page only, so duplicates across pages remain.
                lItems = items?.let { it.distinct() }
            }

            lItems?.let { lItems ->
                pagerLive.loadedItems.addAll(lItems)

                Logger2.log("PagerLiveData", "added ${lItems.size} elements for page ${pagerLive.pageIndex}")

                Logger2.log("PagerLiveData", "all elements have size ${pagerLive.loadedItems.size} at page ${pagerLive.pageIndex}")

                pagerLive.pageIndex++

                val previousPagerSize = (pager.contextData["previous_pager_all_elements_cout"] as? Int) ?: -1
                // we have old loadedData and we have to recover to it
                if (previousPagerSize > 0 &&
                        previousPagerSize > pagerLive.loadedItems.size &&
                        pager.hasNext()) {
                    // For example, with a previous size of 45 and 20-item pages, publishing waits
                    // until 60 items are loaded, because 20 and 40 are still below 45 while
                    // hasNext holds.
                    Logger2.log("PagerLiveData", "Trying to recover to $previousPagerSize elements, current size is ${pagerLive.loadedItems.size}")
                    pagerLive.loadPage(pager)
                    return
                }
            }

            // A null page result is still published, with the accumulated items unchanged.
            pagerLive.value = DataResult(pager, pagerLive.loadedItems, lItems)

        }
    }

 }
