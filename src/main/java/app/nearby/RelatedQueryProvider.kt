package app.nearby

import android.os.Parcel
import android.os.Parcelable
import com.zendelix.sdk.OAX
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.paging.Pager

/**
 * The contents related to one object (its comments, reviews, questions, followers…), paged from
 * the server's related list of the [query]. With [isForceRefresh] the first load asks the server
 * again instead of a stored answer.
 */
class RelatedQueryProvider : OoiDataSource {

    val query: RelatedQuery

    var isForceRefresh: Boolean = false

    constructor(query: RelatedQuery) : super() {
        this.query = query
    }

    private constructor(inParcel: Parcel) : super(inParcel) {
        val builder = RelatedQuery.builder()
        PARAMETERS.forEach { name -> inParcel.readString()?.let { builder.set(name, it) } }
        query = builder.build()
        isForceRefresh = inParcel.readInt() == 1
    }

    override val kind: DataSourceKind get() = DataSourceKind.RELATED_QUERY

    override fun loadOois(oa: OAX, pageSize: Int, count: Int, options: CachingOptions, listener: ResultListener<Pager<OoiDetailed>>) {
        listener.onResult(oa.contents().related().findOois(withCount(count), firstLoadOptions(options)).pager(0))
    }

    override fun loadSnippets(oa: OAX, pageSize: Int, count: Int, options: CachingOptions, listener: ResultListener<Pager<OoiSnippet>>) {
        listener.onResult(oa.contents().related().findOoiSnippets(withCount(count), firstLoadOptions(options)).pager(0))
    }

    /** A forced refresh is used once: later loads take the caller's options again. */
    private fun firstLoadOptions(options: CachingOptions): CachingOptions {
        if (!isForceRefresh) return options
        isForceRefresh = false
        return options.newBuilder().policy(CachingOptions.Policy.UPDATE).build()
    }

    /** A count of -1 keeps the source's max count (-1: the query's own). */
    private fun withCount(count: Int): RelatedQuery {
        val limit = if (count != -1) count else maxCount
        return if (limit != -1) query.newBuilder().count(limit).build() else query
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        PARAMETERS.forEach { dest.writeString(query.getStringValue(it)) }
        dest.writeInt(if (isForceRefresh) 1 else 0)
    }

    companion object {
        private val PARAMETERS = listOf("id", "type", "sortBy", "count", "startIndex")

        @JvmField
        val CREATOR: Parcelable.Creator<RelatedQueryProvider> = object : Parcelable.Creator<RelatedQueryProvider> {
            override fun createFromParcel(source: Parcel): RelatedQueryProvider {
                source.readInt()
                return RelatedQueryProvider(source)
            }

            override fun newArray(size: Int): Array<RelatedQueryProvider?> = arrayOfNulls(size)
        }
    }
}
