/*
 * Pages the contents that an ads campaign promotes. findIds asks the ads campaign module for the
 * ad ids that the query finds. The query base then trims that id list to the count and loads the
 * contents for those ids.
 */
package datasource

import android.os.Parcel
import android.os.Parcelable
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.adscampaign.AdsCampaignQuery
import com.zendelix.sdk.transform

/** The contents that an ads campaign promotes. */
class AdsCampaignDataSource : QueryDataSource<AdsCampaignQuery> {

    constructor(query: AdsCampaignQuery) : super(query)

    private constructor(inParcel: Parcel) : super(inParcel)

    override val kind: DataSourceKind get() = DataSourceKind.QUERY

    override fun findIds(oa: OAX, options: CachingOptions): BaseRequest<List<String>> =
        oa.adsCampaign().findAdIds(query, options).transform { it.ids }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AdsCampaignDataSource> = object : Parcelable.Creator<AdsCampaignDataSource> {
            override fun createFromParcel(source: Parcel): AdsCampaignDataSource {
                // The leading int is discarded, so the constructor chain can read the rest of the
                // parcel.
                source.readInt()
                return AdsCampaignDataSource(source)
            }

            override fun newArray(size: Int): Array<AdsCampaignDataSource?> = arrayOfNulls(size)
        }
    }
}
