package datasource

import android.os.Parcel
import app.nearby.OoiDataSource
import com.zendelix.sdk.OAX
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.paging.Pager

/**
 * Contents that the list already holds (an image list, one snippet): paged from memory, at most
 * [maxCount] of them (-1: all), without asking the server. The snippet list pages them as snippets;
 * in full, contents that are not already full objects are loaded by id.
 */
abstract class FixedContentsSource : OoiDataSource {

    constructor() : super()

    constructor(inParcel: Parcel) : super(inParcel)

    abstract val contents: List<OoiSnippet>

    override val kind: DataSourceKind get() = DataSourceKind.ID_LIST

    override fun loadOois(oa: OAX, pageSize: Int, count: Int, options: CachingOptions, listener: ResultListener<Pager<OoiDetailed>>) {
        val byId = contents.filterIsInstance<OoiDetailed>().associateBy { it.id }
        listener.onResult(RequestFactory.createChainedPagerRequest(limit(count), { ids ->
            if (ids.all { it in byId }) oa.util().block<List<OoiDetailed>> { ids.mapNotNull { byId[it] } } else oa.contents().loadOois(ids, options)
        }, Pager.createIdProvider(contents.map { it.id })).pager(0))
    }

    override fun loadSnippets(oa: OAX, pageSize: Int, count: Int, options: CachingOptions, listener: ResultListener<Pager<OoiSnippet>>) {
        val byId = contents.associateBy { it.id }
        listener.onResult(RequestFactory.createChainedPagerRequest(limit(count), { ids ->
            oa.util().block<List<OoiSnippet>> { ids.mapNotNull { byId[it] } }
        }, Pager.createIdProvider(contents.map { it.id })).pager(0))
    }

    private fun limit(count: Int): Int = if (count != -1) count else maxCount
}
