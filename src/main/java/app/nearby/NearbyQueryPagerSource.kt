/*
 * Supplies pagers of detailed objects or snippets for one fixed nearby query, and lets that query
 * be carried inside a Parcel. Both load methods build the request from the stored query,
 * optionally override its count, ask the nearby API for page 0, and hand the pager to the
 * listener. Parceling writes the superclass fields before the wrapped query, and reading follows
 * the same order.
 */
package app.nearby

import android.os.Parcel
import android.os.Parcelable

import com.zendelix.sdk.OAX
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.nearby.NearbyQuery
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.paging.Pager
import com.zendelix.sdk.utils.parcelable.BaseParcelableWrapper
import com.zendelix.sdk.utils.parcelable.query.NearbyQueryWrapper

class NearbyQueryPagerSource : OoiDataSource {
    private val query: NearbyQuery

    constructor(query: NearbyQuery) : super() {
        this.query = query
    }

    override val kind: OoiDataSource.DataSourceKind get() {
        return OoiDataSource.DataSourceKind.NEARBY_QUERY
    }

    override fun loadOois(
        oa: OAX,
        pageSize: Int,
        count: Int,
        options: CachingOptions,
        listener: ResultListener<Pager<OoiDetailed>>
    ) {
        // The listener is called directly inside this method with the pager for page 0. The
        // pageSize argument plays no part in the request.
        listener.onResult(
            oa.nearby().findOois(query.withCount(count), options).pager(0)
        )
    }

    override fun loadSnippets(
        oa: OAX,
        pageSize: Int,
        count: Int,
        options: CachingOptions,
        listener: ResultListener<Pager<OoiSnippet>>
    ) {
        listener.onResult(
            oa.nearby().findOoiSnippets(query.withCount(count), options).pager(0)
        )
    }

    /**
     * A count of -1 leaves the query as it is. Any other value, such as 20, returns a new query
     * built from this one with count 20.
     */
    fun NearbyQuery.withCount(count: Int): NearbyQuery {
        return if (count != -1) newBuilder().count(count).build() else this
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(
            NearbyQueryWrapper(query),
            flags
        )
    }

    /**
     * Reads must follow the order of writeToParcel: superclass fields first, then the wrapper. If
     * no query can be read, construction fails with IllegalArgumentException.
     */
    constructor(inParcel: Parcel) : super(inParcel) {
        query = ((inParcel.readParcelable<BaseParcelableWrapper<*>>(
            NearbyQueryWrapper::class.java.classLoader) as NearbyQueryWrapper?)?.value() as NearbyQuery?)
            ?: throw IllegalArgumentException()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NearbyQueryPagerSource?> =
            object : Parcelable.Creator<NearbyQueryPagerSource?> {
                override fun createFromParcel(source: Parcel): NearbyQueryPagerSource {
                    // Skip the leading int that precedes the parceled fields
                    source.readInt()
                    return NearbyQueryPagerSource(source)
                }

                override fun newArray(size: Int): Array<NearbyQueryPagerSource?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
