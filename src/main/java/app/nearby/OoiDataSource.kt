package app.nearby

import android.os.Parcel
import android.os.Parcelable
import com.zendelix.sdk.OAX
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.adscampaign.AdsCampaignQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.paging.Pager

/**
 * Where a list screen's contents come from, handed on in its arguments ("ooi_data_source"): each
 * kind gives pagers of its contents, in full or as snippets. The parcel starts with the kind's
 * ordinal, which the kinds' creators skip, and the
 * max count, which this class reads back.
 */
abstract class OoiDataSource : Parcelable {

    enum class DataSourceKind { FILTER, REPOSITORY_QUERY, BASKET, OFFLINE_MAPS, NEARBY_QUERY, ID_LIST, RELATED_QUERY, QUERY, RECOMMENDATIONS }

    constructor()

    constructor(inParcel: Parcel) {
        maxCount = inParcel.readInt()
    }

    abstract val kind: DataSourceKind

    /** At most this many contents are paged (-1: all). */
    var maxCount: Int = -1

    /** The ads campaign shown among the contents; a refined search takes it over from the source before. */
    var adsCampaignQuery: AdsCampaignQuery? = null

    /** The id of the list the contents were first taken from; a refined search takes it over too. */
    var snippetIdSource: String? = null

    /** Gives the pager of the contents; a [count] of -1 keeps the source's own count. */
    abstract fun loadOois(oa: OAX, pageSize: Int, count: Int, options: CachingOptions, listener: ResultListener<Pager<OoiDetailed>>)

    abstract fun loadSnippets(oa: OAX, pageSize: Int, count: Int, options: CachingOptions, listener: ResultListener<Pager<OoiSnippet>>)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(kind.ordinal)
        dest.writeInt(maxCount)
    }

    override fun describeContents(): Int = 0
}
