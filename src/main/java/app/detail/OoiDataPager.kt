package app.detail

import android.app.Application
import android.content.IntentFilter
import app.nearby.OoiDataSource
import com.zendelix.sdk.OAX
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.paging.Pager

/**
 * Pages the contents of an [OoiDataSource], [pageSize] at a time; a refresh asks the server again.
 */
class OoiDataPager(
        application: Application,
        pageSize: Int,
        private val dataSource: OoiDataSource
) : PagerLiveData<OoiDetailed>(application, pageSize, true, true, arrayOf<IntentFilter>()) {

    override fun onAction(action: PagerAction) {
        /* a data source's contents are not edited here */
    }

    override fun fetchPage(oax: OAX, pageSize: Int, forceRefresh: Boolean, listener: (Pager<OoiDetailed>) -> Unit) {
        val policy = if (forceRefresh) CachingOptions.Policy.UPDATE else CachingOptions.Policy.UPDATE_BACKGROUND
        dataSource.loadOois(oax, pageSize, -1, CachingOptions.builder().policy(policy).build(), ResultListener(listener))
    }
}
