package app.nearby

import android.os.Parcel
import android.os.Parcelable
import com.zendelix.sdk.OAX
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.paging.Pager

/**
 * Where a list screen's contents come from, handed on in its arguments ("ooi_data_source"): each
 * kind gives pagers of its contents, in full or as snippets. The parcel starts with the kind's
 * ordinal, which the kinds' creators skip.
 */
abstract class OoiDataSource : Parcelable {

    enum class DataSourceKind { FILTER, REPOSITORY_QUERY, BASKET, OFFLINE_MAPS, NEARBY_QUERY, ID_LIST }

    constructor()

    @Suppress("UNUSED_PARAMETER")
    constructor(inParcel: Parcel)

    abstract val kind: DataSourceKind

    /** Gives the pager of the contents; a [count] of -1 keeps the source's own count. */
    abstract fun loadOois(oa: OAX, pageSize: Int, count: Int, options: CachingOptions, listener: ResultListener<Pager<OoiDetailed>>)

    abstract fun loadSnippets(oa: OAX, pageSize: Int, count: Int, options: CachingOptions, listener: ResultListener<Pager<OoiSnippet>>)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(kind.ordinal)
    }

    override fun describeContents(): Int = 0
}
