/*
 * Copies a filter's parameters into a search and hands the listener the first page (page 0) of its
 * results, as full contents or as snippets, capped by the count passed in or else by maxCount. The
 * listener is called within the load call, not after an async load. The parcel holds the base
 * class's kind ordinal and max count, then the filter's parameters as a count followed by name and
 * value-list pairs. CREATOR skips the ordinal and the private constructor reads the rest back in
 * the order it was written.
 */
package app.nearby

import android.os.Parcel
import android.os.Parcelable
import com.zendelix.sdk.OAX
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.GetQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.filter.FilterQueryX
import com.zendelix.sdk.api.search.SearchQuery
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.paging.Pager

/**
 * The search results of a filter (text, types, categories, area and the other filter settings),
 * among which the list shows the ads of the region.
 */
class AdsSnippetsDataSource : OoiDataSource {

    val filterQuery: FilterQueryX

    constructor(filterQuery: FilterQueryX) : super() {
        this.filterQuery = filterQuery
    }

    private constructor(inParcel: Parcel) : super(inParcel) {
        // A parcel written for a null query (size -1) reads back as an empty filter, so
        // filterQuery is never null.
        filterQuery = readFilterQuery(inParcel) ?: FilterQueryX.builder().build()
    }

    override val kind: DataSourceKind get() = DataSourceKind.FILTER

    override fun loadOois(oa: OAX, pageSize: Int, count: Int, options: CachingOptions, listener: ResultListener<Pager<OoiDetailed>>) =
        listener.onResult(oa.search().findOois(searchQuery(count), options).pager(0))

    override fun loadSnippets(oa: OAX, pageSize: Int, count: Int, options: CachingOptions, listener: ResultListener<Pager<OoiSnippet>>) =
        listener.onResult(oa.search().findOoiSnippets(searchQuery(count), options).pager(0))

    /** The filter's parameters as a search; a [count] of -1 keeps the source's own count. */
    private fun searchQuery(count: Int): SearchQuery {
        val builder = SearchQuery.builder()
        // Each parameter's values are joined into one comma-separated value, e.g. the values a and
        // b become "a,b".
        filterQuery.newBuilder().parameters.forEach { (name, values) -> builder.set(name, values.joinToString(",")) }
        // For example, a count of 20 gives 20, and a count of -1 with a maxCount of 50 gives 50.
        val limit = if (count != -1) count else maxCount
        // When both are -1, no count is set on the builder.
        if (limit != -1) {
            builder.count(limit)
        }
        return builder.build()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        writeFilterQuery(dest, filterQuery)
    }

    companion object {
        /** Writes the query's parameters (or -1 for none), for [readFilterQuery]. */
        fun writeFilterQuery(dest: Parcel, query: GetQuery?) {
            val parameters = query?.newBuilder()?.parameters
            // The size goes first; -1 stands for a null query, and readFilterQuery then returns
            // null.
            dest.writeInt(parameters?.size ?: -1)
            parameters?.forEach { (name, values) ->
                dest.writeString(name)
                dest.writeStringList(values)
            }
        }

        fun readFilterQuery(source: Parcel): FilterQueryX? {
            val size = source.readInt()
            if (size < 0) {
                return null
            }
            val builder = FilterQueryX.builder()
            repeat(size) {
                val name = source.readString().orEmpty()
                // A LinkedHashSet keeps the values in parcel order and drops repeats; a null name
                // reads back as an empty name.
                builder.set(name, LinkedHashSet(source.createStringArrayList().orEmpty()))
            }
            return builder.build()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<AdsSnippetsDataSource> = object : Parcelable.Creator<AdsSnippetsDataSource> {
            override fun createFromParcel(source: Parcel): AdsSnippetsDataSource {
                // Skips the kind ordinal that OoiDataSource.writeToParcel writes first; the base
                // constructor then reads maxCount.
                source.readInt()
                return AdsSnippetsDataSource(source)
            }

            override fun newArray(size: Int): Array<AdsSnippetsDataSource?> = arrayOfNulls(size)
        }
    }
}
