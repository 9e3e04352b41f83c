/*
 * Pages a fixed list of ids in their given order through a chained pager that loads full contents
 * or snippets for each page from the contents API. The cap is the count passed in, else maxCount.
 * The listener gets the first page's pager directly within the call. The parcel holds the base
 * class's kind ordinal and max count, then the id list.
 */
package app.nearby

import android.os.Parcel
import android.os.Parcelable
import com.zendelix.sdk.OAX
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.paging.Pager

/**
 * The contents of a fixed list of ids, in the list's order; at most [maxCount] of them (-1: all).
 */
class IdListSource : OoiDataSource {

    private val ids: List<String>

    constructor(ids: List<String>) : super() {
        this.ids = ids
    }

    private constructor(inParcel: Parcel) : super(inParcel) {
        // A null list in the parcel reads back as an empty list.
        ids = inParcel.createStringArrayList().orEmpty()
    }

    override val kind: DataSourceKind get() = DataSourceKind.ID_LIST

    override fun loadOois(oa: OAX, pageSize: Int, count: Int, options: CachingOptions, listener: ResultListener<Pager<OoiDetailed>>) {
        listener.onResult(RequestFactory.createChainedPagerRequest(maxCount(count), { oa.contents().loadOois(it, options) }, Pager.createIdProvider(ids)).pager(0))
    }

    override fun loadSnippets(oa: OAX, pageSize: Int, count: Int, options: CachingOptions, listener: ResultListener<Pager<OoiSnippet>>) {
        listener.onResult(RequestFactory.createChainedPagerRequest(maxCount(count), { oa.contents().loadOoiSnippets(it, options) }, Pager.createIdProvider(ids)).pager(0))
    }

    /**
     * For example, 10 gives 10, and -1 with a maxCount of 25 gives 25.
     */
    private fun maxCount(count: Int): Int = if (count != -1) count else maxCount

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeStringList(ids)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IdListSource> = object : Parcelable.Creator<IdListSource> {
            override fun createFromParcel(source: Parcel): IdListSource {
                // Skips the kind ordinal written first by OoiDataSource.writeToParcel; the base
                // constructor then reads maxCount.
                source.readInt()
                return IdListSource(source)
            }

            override fun newArray(size: Int): Array<IdListSource?> = arrayOfNulls(size)
        }
    }
}
