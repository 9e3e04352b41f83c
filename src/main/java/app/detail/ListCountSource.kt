package app.detail

import android.app.Application
import app.nearby.OoiDataSource
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/**
 * The first [count] contents of a data source, loaded in one request once started.
 */
class ListCountSource<T : OoiDetailed>(
    application: Application,
    private val count: Int,
    private val dataSource: OoiDataSource
) : SyncLiveData<ListCountSource.Loaded>(application) {

    /** The loaded contents; null when the load failed. */
    class Loaded(val data: List<OoiDetailed>?)

    override fun requestSync() {
        dataSource.loadOois(api, count, count, CachingOptions.builder().build()) { pager ->
            pager.next()?.async { value = Loaded(it) } ?: run { value = Loaded(emptyList()) }
        }
    }
}
