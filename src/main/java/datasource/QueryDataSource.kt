package datasource

import android.os.Parcel
import app.nearby.OoiDataSource
import com.zendelix.sdk.OAX
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.GetQuery
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.paging.Pager
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.transform

/**
 * The contents that a server query finds, in its order: the ids come from [findIds], the contents
 * by id from the contents module. The query is parcelled with the source.
 */
abstract class QueryDataSource<Q : GetQuery> : OoiDataSource {

    val query: Q

    constructor(query: Q) : super() {
        this.query = query
    }

    constructor(inParcel: Parcel) : super(inParcel) {
        query = QueryParcels.read(inParcel)
    }

    /** The ids of the contents that the query finds. */
    protected abstract fun findIds(oa: OAX, options: CachingOptions): BaseRequest<List<String>>

    override fun loadOois(oa: OAX, pageSize: Int, count: Int, options: CachingOptions, listener: ResultListener<Pager<OoiDetailed>>) {
        listener.onResult(RequestFactory.createChainedPagerRequest(limited(findIds(oa, options), count)) { ids -> oa.contents().loadOois(ids, options) }.pager(0))
    }

    override fun loadSnippets(oa: OAX, pageSize: Int, count: Int, options: CachingOptions, listener: ResultListener<Pager<OoiSnippet>>) {
        listener.onResult(RequestFactory.createChainedPagerRequest(limited(findIds(oa, options), count)) { ids -> oa.contents().loadOoiSnippets(ids, options) }.pager(0))
    }

    private fun limited(ids: BaseRequest<List<String>>, count: Int): BaseRequest<List<String>> {
        val limit = if (count != -1) count else maxCount
        return if (limit < 0) ids else ids.transform { it.take(limit) }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        QueryParcels.write(dest, query)
    }
}
