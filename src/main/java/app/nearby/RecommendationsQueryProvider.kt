/*
 * Turns a recommendations query into server pagers. Each load applies the requested count through
 * withCount and the caching choice through cachingOptions, then passes the query's first pager to
 * the listener within the same call. After the base class's kind ordinal and max count, the parcel
 * holds the three query parameters as strings and the three flags as 0 or 1, read back in the
 * order written.
 */
package app.nearby

import android.os.Parcel
import android.os.Parcelable
import com.zendelix.sdk.OAX
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.community.query.UserRecommendationsQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.paging.Pager

/**
 * The community's recommendations of the [query]'s kind (people to follow, groups, team
 * activities), paged from the server. Without [isCacheEnabled] every load asks the server again.
 * [isRefreshable] (load again after a sync) and [isHiddenWhenEmpty] (no list without
 * recommendations) travel with the source to the list that shows it.
 */
class RecommendationsQueryProvider : OoiDataSource {

    val query: UserRecommendationsQuery

    var isCacheEnabled: Boolean = false
    var isRefreshable: Boolean = false
    var isHiddenWhenEmpty: Boolean = false

    constructor(query: UserRecommendationsQuery) : super() {
        this.query = query
    }

    /**
     * Reached only through CREATOR once the kind ordinal is consumed; super reads the max count. A
     * parameter written as null is left unset on the builder.
     */
    private constructor(inParcel: Parcel) : super(inParcel) {
        val builder = UserRecommendationsQuery.builder()
        PARAMETERS.forEach { name -> inParcel.readString()?.let { builder.set(name, it) } }
        query = builder.build()
        isCacheEnabled = inParcel.readInt() == 1
        isRefreshable = inParcel.readInt() == 1
        isHiddenWhenEmpty = inParcel.readInt() == 1
    }

    override val kind: DataSourceKind get() = DataSourceKind.RECOMMENDATIONS

    override fun loadOois(oa: OAX, pageSize: Int, count: Int, options: CachingOptions, listener: ResultListener<Pager<OoiDetailed>>) {
        // pageSize is not passed on; the pager starts at index 0.
        listener.onResult(oa.community().recommendations().findOois(withCount(count), cachingOptions(options)).pager(0))
    }

    override fun loadSnippets(oa: OAX, pageSize: Int, count: Int, options: CachingOptions, listener: ResultListener<Pager<OoiSnippet>>) {
        listener.onResult(oa.community().recommendations().findOoiSnippets(withCount(count), cachingOptions(options)).pager(0))
    }

    /**
     * Without the cache flag only the policy changes, to UPDATE; the caller's other options are
     * kept.
     */
    private fun cachingOptions(options: CachingOptions): CachingOptions =
        if (isCacheEnabled) options else options.newBuilder().policy(CachingOptions.Policy.UPDATE).build()

    /** A count of -1 keeps the source's max count (-1: the query's own). */
    private fun withCount(count: Int): UserRecommendationsQuery {
        // Count 20 gives 20; count -1 with maxCount 10 gives 10; both -1 keep the query as it is.
        val limit = if (count != -1) count else maxCount
        return if (limit != -1) query.newBuilder().count(limit).build() else query
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        PARAMETERS.forEach { dest.writeString(query.getStringValue(it)) }
        dest.writeInt(if (isCacheEnabled) 1 else 0)
        dest.writeInt(if (isRefreshable) 1 else 0)
        dest.writeInt(if (isHiddenWhenEmpty) 1 else 0)
    }

    companion object {
        /**
         * writeToParcel and the parcel constructor both walk this list, so its order is the
         * parcel's order.
         */
        private val PARAMETERS = listOf("type", "count", "startIndex")

        @JvmField
        val CREATOR: Parcelable.Creator<RecommendationsQueryProvider> = object : Parcelable.Creator<RecommendationsQueryProvider> {
            override fun createFromParcel(source: Parcel): RecommendationsQueryProvider {
                // Skips the kind ordinal written first by OoiDataSource.writeToParcel.
                source.readInt()
                return RecommendationsQueryProvider(source)
            }

            override fun newArray(size: Int): Array<RecommendationsQueryProvider?> = arrayOfNulls(size)
        }
    }
}
