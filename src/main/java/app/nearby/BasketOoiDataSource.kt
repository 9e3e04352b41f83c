/*
 * Loads a basket by its local id from the local repository, takes its items' ids in basket order,
 * and pages them through a chained pager that loads full contents or snippets for each page. Both
 * load methods share loadItems and differ only in the per-page loader they pass in. The listener
 * gets the pager only once the basket has loaded. The parcel holds the base class's kind ordinal
 * and max count, then the local id.
 */
package app.nearby

import android.os.Parcel
import android.os.Parcelable
import com.zendelix.sdk.OAX
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.NoResultException
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.ResultRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.Identifiable
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.paging.Pager

/**
 * The contents of one of the user's baskets (by its local id), in the basket's order.
 */
class BasketOoiDataSource : OoiDataSource {

    val basketLocalId: String

    constructor(basketLocalId: String) : super() {
        this.basketLocalId = basketLocalId
    }

    private constructor(inParcel: Parcel) : super(inParcel) {
        // A null string in the parcel reads back as an empty id.
        basketLocalId = inParcel.readString().orEmpty()
    }

    override val kind: DataSourceKind get() = DataSourceKind.BASKET

    override fun loadOois(oa: OAX, pageSize: Int, count: Int, options: CachingOptions, listener: ResultListener<Pager<OoiDetailed>>) =
        loadItems(oa, count, listener) { ids -> oa.contents().loadOois(ids, options) }

    override fun loadSnippets(oa: OAX, pageSize: Int, count: Int, options: CachingOptions, listener: ResultListener<Pager<OoiSnippet>>) =
        loadItems(oa, count, listener) { ids -> oa.contents().loadOoiSnippets(ids, options) }

    /** Reads the basket's item ids from the local repository (none while there is no such basket, as My Map's before a first add), then hands on a pager over them. */
    private fun <T : Identifiable> loadItems(oa: OAX, count: Int, listener: ResultListener<Pager<T>>, data: Pager.DataProvider<T>) {
        (RepositoryManager.instance(oa.context).baskets.load(basketLocalId) ?: ResultRequest(NoResultException("No basket $basketLocalId"))).async { basket ->
            val ids = basket?.items.orEmpty().map { it.id }
            // The cap is the count passed in, else maxCount, e.g. count -1 with maxCount 30 gives
            // 30; when both are -1, the -1 is passed on to the pager as it is.
            val request: PageableRequest<T> = RequestFactory.createChainedPagerRequest(if (count != -1) count else maxCount, data, Pager.createIdProvider(ids))
            // Called from the async callback, so the listener hears back only after the repository
            // has answered, never within the load call.
            listener.onResult(request.pager(0))
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(basketLocalId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BasketOoiDataSource> = object : Parcelable.Creator<BasketOoiDataSource> {
            override fun createFromParcel(source: Parcel): BasketOoiDataSource {
                // Skips the kind ordinal written first by OoiDataSource.writeToParcel; the base
                // constructor then reads maxCount.
                source.readInt()
                return BasketOoiDataSource(source)
            }

            override fun newArray(size: Int): Array<BasketOoiDataSource?> = arrayOfNulls(size)
        }
    }
}
